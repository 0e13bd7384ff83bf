/* Stand-in for the usage-analytics service's tracker: the members the app calls, sending
 * nothing anywhere. */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, Context context) {
    }

    public void trackPageView(String page) {
    }

    public boolean dispatch() {
        return false;
    }
}
