/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. When
 * the service or an active connected network is missing, isNetworkAvailable gives false and
 * getConnectionInfo gives null.
 */
package org.ut.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	@SuppressWarnings("deprecation")
	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service is treated the same as having no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** {type, subtype} of the current connection, e.g. {"WIFI", ""} or {"MOBILE", "LTE"}; null when not connected */
	@SuppressWarnings("deprecation")
	public static String[] getConnectionInfo(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return null;
		}
		String type = info.getTypeName();
		String subtype = info.getSubtypeName();
		// Null names become empty strings, so neither entry of the returned array is null.
		return new String[] { type == null ? "" : type, subtype == null ? "" : subtype };
	}
}
