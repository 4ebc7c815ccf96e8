/*
 * Converts the record from UTDevice.getDeviceState into a Device that keeps only its IMEI, IMSI
 * and udid, or returns null when no record exists.
 */
package com.ut.core;

import android.content.Context;

import com.ut.device.DeviceRecord;
import com.ut.device.UTDevice;

public class DeviceInfo {

	@Deprecated
	public static Device getDevice(Context context) {
		DeviceRecord record = UTDevice.getDeviceState(context);
		if(record != null) {
			Device device = new Device();
			device.setImei(record.getImei());
			device.setImsi(record.getImsi());
			device.setUdid(record.getUdid());
			return device;
		}
		return null;
	}
}
