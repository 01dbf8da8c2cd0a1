// Stand-in for Google Analytics v4's Tracker (play-services-analytics, discontinued): hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    /**
     * Dropped here; the library queues the hit for dispatch.
     */
    public void send(Map<String, String> params) {
    }
}
