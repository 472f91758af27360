/*
 * Creates one analytics tracker on the first call, then sends one screen-view hit per call under
 * the given name. The lock keeps concurrent first calls from each building a tracker.
 */
package com.obvevo.europeandatingsite;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    Tracker mTracker;

    synchronized public void sendAnalytics(String screenName) {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(SimpleConstants.ANALYTICS_PROPERTY_ID);
        }
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
