// Stands in for AdMob's MobileAds (com.google.android.gms:play-services-ads, not served): contacts no ad server.
package com.google.android.gms.ads;

public class MobileAds {

    /**
     * Does nothing here; AdMob applies this configuration to later ad requests.
     */
    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
    }
}
