/*
 * addTestDevice ignores its id here, while the real builder records it so that device gets test
 * ads.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK's ad request: it carries nothing, as no ad network is asked.
 */
public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
