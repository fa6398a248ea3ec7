/*
 * Wraps one private SharedPreferences file in a singleton. getInstance must run once before any
 * other method, because the static getters and setters read the static preferences and appContext
 * fields that the constructor fills in. Every setter writes with commit(), so the value is on disk
 * when the setter returns. A few options are fixed values rather than stored ones.
 */
package mobi.obvirix.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import mobi.obvirix.api.ApiResponse;

/**
 * The app's settings in one SharedPreferences file: conversion table version, default and chosen
 * output formats, the login (cookie, API key, level, state) and the service options.
 */
public final class Settings {
    private static final String LOG_TAG = "Settings";
    /**
     * Set once by getInstance; resetCounters needs it to be non-null.
     */
    private static Settings instance;
    private static SharedPreferences preferences;
    private static Context appContext;

    /**
     * Keeps the application context rather than the caller's, so the static fields never refer to
     * an activity that was passed in.
     */
    private Settings(final Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences("ObviRix", Context.MODE_PRIVATE);
    }

    /**
     * Loads the preferences on the first call; later calls return the same settings.
     */
    public static synchronized Settings getInstance(final Context context) {
        if (instance == null) {
            Log.d(LOG_TAG, "Load settings");
            // Later calls ignore their context argument and return this same instance.
            instance = new Settings(context);
        }
        return instance;
    }

    public static int getLastVersion() {
        // 0 until a version has been saved.
        return preferences.getInt("last_version", 0);
    }

    public static void setLastVersion(final int version) {
        preferences.edit().putInt("last_version", version).commit();
    }

    public static void setDefaultFormat(final String group, final String format) {
        // One key per group; for example, group "audio" is stored under default_format_audio.
        preferences.edit().putString("default_format_" + group, format).commit();
    }

    public static void saveOutputSettings(final String inputFormat, final String outputFormat) {
        // Keyed by input format: saving "3gp" to "wma" writes output_format_3gp = wma and replaces
        // any earlier choice for 3gp.
        preferences.edit().putString("output_format_" + inputFormat, outputFormat).commit();
    }

    public static String getCookie() {
        return preferences.getString("cookie", null);
    }

    public static void setCookie(final String cookie) {
        preferences.edit().putString("cookie", cookie).commit();
    }

    /**
     * Stores the user's API key and level; null forgets both.
     */
    public final void saveUser(final ApiResponse user) {
        if (user == null) {
            // Both keys go in one commit, so a level never outlives its key.
            preferences.edit().remove("api_key").remove("account_level").commit();
        } else {
            preferences.edit().putString("api_key", user.getApiKey()).putInt("account_level", user.getLevel()).commit();
        }
    }

    public final String getApiKey() {
        return preferences.getString("api_key", null);
    }

    public final int getAccountLevel() {
        return preferences.getInt("account_level", 0);
    }

    public final int getLoginState() {
        // 0 when no state has been saved.
        return preferences.getInt("login_state", 0);
    }

    public final void setStatus(final int state) {
        preferences.edit().putInt("login_state", state).commit();
    }

    public final boolean isWifiOnly() {
        return preferences.getBoolean("wifi_only", false);
    }

    public final void setWifiOnly(final boolean wifiOnly) {
        preferences.edit().putBoolean("wifi_only", wifiOnly).commit();
    }

    public static boolean isAutoDownloadEnabled() {
        // Defaults to true until it is turned off.
        return preferences.getBoolean("auto_download", true);
    }

    public static void setAutoDownloadEnabled(final boolean enabled) {
        preferences.edit().putBoolean("auto_download", enabled).commit();
    }

    public final void setExpireMinutes(final int minutes) {
        preferences.edit().putInt("expire_minutes", minutes).commit();
    }

    public static void resetCounters() {
        // Goes through the instance, so getInstance must have run first.
        instance.setExpireMinutes(0);
    }

    public static boolean isRetryEnabled() {
        return true;
    }

    public static int getMaxRetries() {
        return 3;
    }

    /** Milliseconds between two status polls. */
    public static int getPollInterval() {
        return 3000;
    }

    public static boolean isCustomDownloadPath() {
        return false;
    }

    public static String getCustomDownloadPath() {
        return "ObviRix";
    }

    public static boolean isAvailable() {
        // True only while external storage is mounted with read and write access.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getDefaultPath() {
        // The app's private internal files folder; it does not depend on mounted storage.
        return appContext.getFilesDir().getPath();
    }
}
