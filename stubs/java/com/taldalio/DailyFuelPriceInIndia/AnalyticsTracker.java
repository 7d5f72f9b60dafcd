/*
 * Stand-in for the analytics service, which can't be reached here: it writes each event to the
 * log instead of sending it.
 */
package com.taldalio.DailyFuelPriceInIndia;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("AnalyticsTracker", name + " " + params);
    }
}
