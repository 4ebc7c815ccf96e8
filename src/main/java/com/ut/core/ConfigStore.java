package com.ut.core;

import android.content.Context;

import java.io.File;

import com.ut.core.prefs.SharedPrefs;

/**
 * Store of one resource: its preferences (record name -> time it was written) and the folder
 * holding the records to upload, one file each under the record's name.
 */
public class ConfigStore {

	private Context context;
	private final File dir;
	private SharedPrefs prefs;

	public ConfigStore(Context context, String resourceIdentifier, String dirName) {
		this.context = context;
		this.dir = new File(context.getFilesDir(), dirName);
		this.prefs = new SharedPrefs(context, "UT_" + resourceIdentifier);
	}

	public SharedPrefs getSharedPrefs() {
		return prefs;
	}

	public SharedPrefs getEditor() {
		return prefs;
	}

	public File getDir() {
		return dir;
	}

	public void release() {
		if (prefs != null) {
			prefs.commit();
		}
		prefs = null;
		context = null;
	}
}
