/*
 * Every call reopens the named SharedPreferences file through VolleyModule's application, so these
 * methods work only once getApplication returns it. Writes use apply: they reach disk
 * asynchronously but are seen by the next read in the same process.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.testbook.tbapp.models.passes.TBPass;

import app.network.VolleyModule;
import json.JsonParser;

/**
 * Static getters over the app's SharedPreferences: "session" holds the token, "user" the signed-in
 * student's data, "settings" what belongs to the device.
 */
public class UserPrefs {

    /**
     * The instance exists only for the two non-static getters, which are reached through
     * AppBase.settings().
     */
    private static final UserPrefs INSTANCE = new UserPrefs();

    public static UserPrefs getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(String name) {
        return VolleyModule.INSTANCE.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getToken() {
        return prefs("session").getString("token", null);
    }

    public static String getTokenExpiry() {
        return prefs("session").getString("tokenExpiry", null);
    }

    public static void saveToken(String token, String expiry) {
        // Token and expiry are written in one edit, so they are saved together.
        prefs("session").edit().putString("token", token).putString("tokenExpiry", expiry).apply();
    }

    public static void clearToken() {
        // Clearing wipes the whole session file, so the expiry goes along with the token.
        prefs("session").edit().clear().apply();
    }

    public static void clearUserData() {
        prefs("user").edit().clear().apply();
    }

    public static String getUserId() {
        return prefs("user").getString("userId", null);
    }

    /**
     * The key stored for that id, else the id.
     */
    public static String getUserKey(String userId) {
        // Keys are stored as userKey_ followed by the id. For example, with no "userKey_42" entry,
        // getUserKey("42") returns "42".
        return prefs("user").getString("userKey_" + userId, userId);
    }

    public static TBPass getPass() {
        // With no pass stored, Gson receives null and returns null, so callers must check for null
        // before calling isUnderValidity.
        return JsonParser.INSTANCE.getGson().fromJson(prefs("user").getString("pass", null), TBPass.class);
    }

    public static String getAaid() {
        return prefs("settings").getString("aaid", "");
    }

    public static String getDeviceId() {
        return prefs("settings").getString("deviceId", "");
    }

    public static String getSelectedLanguage() {
        return prefs("settings").getString("selectedLanguage", "english");
    }

    public String languageCode() {
        return prefs("settings").getString("languageCode", "en");
    }

    public String userId() {
        return getUserId();
    }
}
