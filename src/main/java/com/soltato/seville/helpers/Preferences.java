/*
 * Static wrappers over the application's default SharedPreferences, looked up through the
 * MyApplication instance on every call. Int and long reads fall back to 0 when the key is missing,
 * while string and boolean reads take the caller's default; each setter opens its own editor and
 * saves with apply(), which updates memory at once and writes to disk in the background.
 */
package com.soltato.seville.helpers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soltato.seville.MyApplication;

public final class Preferences {
    public static long getLong2(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        return prefs.getLong(key, 0);
    }
    public static int getInt2(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        return prefs.getInt(key, 0);
    }

    /**
     * A new editor is created per call, so each setter stores exactly one key.
     */
    private static SharedPreferences.Editor getEditor() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance()).edit();
    }

    public static String getString2(String key, String defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        return prefs.getString(key, defValue);
    }

    public static void setInt(String key, int value) {
        getEditor().putInt(key, value).apply();
    }

    public static void setLong(String key, long value) {
        getEditor().putLong(key, value).apply();
    }

    public static void setString(String key, String value) {
        getEditor().putString(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public static boolean getBoolean2(String key, boolean defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
        return prefs.getBoolean(key, defValue);
    }

}
