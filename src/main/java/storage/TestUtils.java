/*
 * Reads test ids kept on this device in private preferences, reached through the application that
 * VolleyModule holds. Every call reads the preferences afresh; nothing is cached here.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.testbook.tbapp.models.vault.SavedTest;

import java.util.ArrayList;
import java.util.Collections;

import app.network.VolleyModule;

/**
 * Reads the tests stored on this device: "savedTestIds" and "purchasedTestIds" in the "tests"
 * preferences.
 */
public class TestUtils {

    private static SharedPreferences prefs() {
        return VolleyModule.INSTANCE.getApplication().getSharedPreferences("tests", Context.MODE_PRIVATE);
    }

    public static ArrayList<String> getSavedTestIds() {
        // A missing set gives an empty list; the ArrayList is a copy, so editing it leaves the
        // stored set alone.
        return new ArrayList<>(prefs().getStringSet("savedTestIds", Collections.emptySet()));
    }

    public static boolean isDownloaded(SavedTest savedTest) {
        return savedTest != null && savedTest.downloaded;
    }

    /**
     * Test ids are the server's 24-digit hexadecimal object ids.
     */
    public static boolean isValidTestId(String testId) {
        // Lowercase only: an id with uppercase A to F, or with 23 characters, fails.
        return testId != null && testId.matches("[0-9a-f]{24}");
    }

    public static boolean isPurchased(String testId) {
        return prefs().getStringSet("purchasedTestIds", Collections.emptySet()).contains(testId);
    }
}
