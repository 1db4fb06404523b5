package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob SDK, which no registry here serves: there is no ad service to set up.
 */
public class MobileAds {

    /**
     * The body is empty here, while the real call starts the Mobile Ads SDK.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
