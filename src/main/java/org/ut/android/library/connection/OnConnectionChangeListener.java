/*
 * Receives a connection change as a context plus type and subtype names.
 */
package org.ut.android.library.connection;

import android.content.Context;

public interface OnConnectionChangeListener {

	void onConnectionChange(Context context, String type, String subtype);
}
