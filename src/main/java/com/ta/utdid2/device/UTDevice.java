/*
 * Forwards utdid lookups to com.ut.device.UTDevice unchanged and returns its result as is.
 */
package com.ta.utdid2.device;

import android.content.Context;

public class UTDevice {

	/**
	 * 获取utdid
	 */
	public static String getUtdid(Context context) {
		return com.ut.device.UTDevice.getUtdid(context);
	}
}
