/*
 * Writes the message at error level to the Android log under the ErrorLogger tag.
 */
package com.testbook.tbapp.libs;

import android.util.Log;

public class ErrorLogger {

    public static void log(String message) {
        Log.e("ErrorLogger", message);
    }
}
