/*
 * Wraps one private preferences file behind static typed get and put overloads. initialize must
 * run before any other call, because pref and editor stay null until then. Reads go straight to
 * pref, while put, remove and clear only stage changes on the shared editor, and nothing is saved
 * until commit.
 */
package com.evlalor.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceManager {

    private static final String PREF_NAME = "app_cache";
    private static SharedPreferences pref;
    private static SharedPreferences.Editor editor;

    public static void initialize(Context ctx) {
        pref = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // One editor is kept for the whole process, so staged changes from every caller pile up
        // until the next commit.
        editor = pref.edit();
    }

    public static synchronized boolean contains(String key) {
        return pref.contains(key);
    }

    /**
     * Each get returns defValue when the key is absent; a key stored under another type makes the
     * platform throw ClassCastException.
     */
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
     * Staged values are not visible to get until commit has run.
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
        // commit writes to disk on the calling thread; its success result is not returned to the
        // caller.
        editor.commit();
    }

    public static synchronized void clear() {
        // The platform applies a staged clear before the puts of the same commit, so values put in
        // the same batch survive it.
        editor.clear();
    }

    public static synchronized void remove(String key) {
        editor.remove(key);
    }
}
