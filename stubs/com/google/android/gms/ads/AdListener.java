/*
 * Only two callbacks exist here, while the real AdListener also has onAdOpened and onAdClosed.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's ad listener: the app overrides both events.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
