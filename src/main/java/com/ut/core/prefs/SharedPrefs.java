/*
 * Wraps one named preferences file. Reads go straight to the loaded SharedPreferences, while
 * putLong and remove gather into one pending editor that only commit writes out. Reload fetches
 * the file again so writes from another process become visible.
 */
package com.ut.core.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Preferences of one resource, shared with the upload service (another start of the app may write them)
 */
public class SharedPrefs {

	private final Context context;
	private final String name;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	public SharedPrefs(Context context, String name) {
		this.context = context;
		this.name = name;
		reload();
	}

	@SuppressWarnings("deprecation")
	public synchronized void reload() {
		prefs = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
	}

	public synchronized Map<String, ?> getAll() {
		// Returns a copy, so callers can iterate it while the preferences change.
		return new HashMap<String, Object>(prefs.getAll());
	}

	public synchronized long getLong(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public synchronized void putLong(String key, long value) {
		edit().putLong(key, value);
	}

	public synchronized void remove(String key) {
		edit().remove(key);
	}

	public synchronized boolean commit() {
		// With nothing pending there is nothing to write, which counts as success.
		if (editor == null) {
			return true;
		}
		boolean ok = editor.commit();
		// Dropping the editor makes the next change start a fresh one on the current prefs.
		editor = null;
		return ok;
	}

	private SharedPreferences.Editor edit() {
		if (editor == null) {
			editor = prefs.edit();
		}
		return editor;
	}
}
