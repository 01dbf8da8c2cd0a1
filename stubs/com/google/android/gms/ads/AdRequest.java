// Stands in for AdMob's AdRequest (com.google.android.gms:play-services-ads, not served): an empty ad request.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
