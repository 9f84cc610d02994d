/*
 * Logs each event at info level under the tag Analytics, formatted by AnalyticsEvent.toString.
 */
package com.testbook.tbapp.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: events are written to the log.
 */
public class AnalyticsUtils {

    public static void logEvent(AnalyticsEvent event, Context context) {
        Log.i("Analytics", event.toString());
    }
}
