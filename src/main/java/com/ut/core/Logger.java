package com.ut.core;

import android.util.Log;

public class Logger {

	private static boolean debug = false;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	/** level: 1 debug, 2 info, 3 warn, 4 error; written only in debug mode */
	public static void log(int level, String tag, String msg) {
		if (!debug) {
			return;
		}
		switch (level) {
		case 1: Log.d(tag, msg); break;
		case 3: Log.w(tag, msg); break;
		case 4: Log.e(tag, msg); break;
		default: Log.i(tag, msg);
		}
	}
}
