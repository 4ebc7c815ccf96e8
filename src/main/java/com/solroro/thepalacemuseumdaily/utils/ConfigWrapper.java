/*
 * Static wrapper around one private SharedPreferences file with synchronized typed getters and
 * setters; initialize must run before any other method, since each of them uses the pref or editor
 * it sets.
 */
package com.solroro.thepalacemuseumdaily.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigWrapper {
    private static final String PREF_NAME = "gg_config";
    private static SharedPreferences pref;
    private static SharedPreferences.Editor editor;

    public static void initialize(Context context) {
        pref = context.getSharedPreferences(ConfigWrapper.PREF_NAME, Context.MODE_PRIVATE);
        // A single editor is kept, so every put, remove and clear accumulates in it until commit.
        editor = pref.edit();
    }

    public static synchronized boolean contains(String key) {
        return pref.contains(key);
    }

    public static synchronized boolean get(String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    public static synchronized float get(String key, float defValue) {
        return pref.getFloat(key, defValue);
    }

    public static synchronized int get(String key, int defValue) {
        return pref.getInt(key, defValue);
    }

    public static synchronized long get(String key, long defValue) {
        return pref.getLong(key, defValue);
    }

    public static synchronized String get(String key, String defValue) {
        return pref.getString(key, defValue);
    }

    /**
     * Only stages the value; get keeps returning the stored value until commit writes it.
     */
    public static synchronized void put(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public static synchronized void put(String key, float value) {
        editor.putFloat(key, value);
    }

    public static synchronized void put(String key, int value) {
        editor.putInt(key, value);
    }

    public static synchronized void put(String key, long value) {
        editor.putLong(key, value);
    }

    public static synchronized void put(String key, String value) {
        editor.putString(key, value);
    }

    public static synchronized void commit() {
        // Writes all staged changes synchronously; a clear staged in the same batch empties the
        // file before the puts apply.
        editor.commit();
    }

    public static synchronized void clear() {
        editor.clear();
    }

    public static synchronized void remove(String key) {
        editor.remove(key);
    }
}
