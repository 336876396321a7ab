/*
 * Stand-in for the Google Analytics Tracker: the analytics service is not rebuilt here. It keeps
 * the current screen name and drops every hit.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // No analytics service: the hit is dropped.
    }
}
