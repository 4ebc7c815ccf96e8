/*
 * Static entry points that read the device record from DeviceStore on every call and return that
 * record or one of its fields.
 */
package com.ut.device;

import android.content.Context;

public class UTDevice {

	public static DeviceRecord getDeviceState(Context context){
		return DeviceStore.getDeviceState(context);
	}
	/**
	 * 获取utdid
	 */
	public static String getUtdid(Context context) {
		DeviceRecord record = DeviceStore.getDeviceState(context);
		// When no record exists, the getter returns the placeholder "-" instead of null; the IMEI
		// and IMSI getters do the same.
		return  (record == null) ? "-":record.getUdid();
	}
	/**
	 * 获取imei
	 */
	public static String getUtImei(Context context){
		DeviceRecord record = DeviceStore.getDeviceState(context);
		return  (record == null) ? "-":record.getImei();
	}
	
	/**
	 * 获取imsi
	 */
	public static String getUtImsi(Context context){
		DeviceRecord record = DeviceStore.getDeviceState(context);
		return  (record == null) ? "-":record.getImsi();
	}
}
