/*
 * Ends a sign-in by logging one analytics event built from a flat string array, then closing the
 * calling screen with RESULT_OK. It holds no state.
 */
package app.network;

import android.app.Activity;
import android.content.Context;

import com.testbook.tbapp.analytics.AnalyticsEvent;
import com.testbook.tbapp.analytics.AnalyticsUtils;
import com.testbook.tbapp.models.misc.LoadingInterface;

/**
 * Cache of test states; it also ends a sign-in.
 */
public class TestStateCache {

    /**
     * Logs the sign-in event (its name first, then name/value pairs) and finishes an Activity
     * context with RESULT_OK.
     */
    public void navigate(String source, Context context, LoadingInterface loading, String tokenExpiry, String[] event) {
        StringBuilder pairs = new StringBuilder();
        // Pairs start at index 1. For example, {"login","method","otp","new","true"} gives
        // "method=otp,new=true", and with four elements the last one is dropped. The array needs
        // at least event[0].
        for (int i = 1; i + 1 < event.length; i += 2)
            pairs.append(pairs.length() == 0 ? "" : ",").append(event[i]).append('=').append(event[i + 1]);
        AnalyticsUtils.logEvent(new AnalyticsEvent(event[0], source, pairs.toString(), ""), context);
        if (context instanceof Activity) {
            ((Activity) context).setResult(Activity.RESULT_OK);
            ((Activity) context).finish();
        }
    }
}
