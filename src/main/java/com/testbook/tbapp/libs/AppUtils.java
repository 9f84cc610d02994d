/*
 * Small helpers: a user-agent string built from the app label, version name and OS release, and a
 * debug log line under the AppUtils tag.
 */
package com.testbook.tbapp.libs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class AppUtils {

    /**
     * The app's name and version and the Android release, e.g. "tbapp/1.0 (Android 15)".
     */
    public static String getUserAgent(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found still yields a user agent, with version "unknown"; a
            // null versionName is printed as null.
            version = "unknown";
        }
        return context.getApplicationInfo().loadLabel(context.getPackageManager()) + "/" + version
                + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public static void logMessage(String message) {
        Log.d("AppUtils", message);
    }
}
