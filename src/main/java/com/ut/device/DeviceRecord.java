/*
 * Plain holder of one device's identifiers and two timestamps. The strings start empty and the
 * times at zero until a setter changes them.
 */
package com.ut.device;

public class DeviceRecord {

	private String imei = "";
	private String imsi = "";
	private String deviceId = "";
	private String udid = "";
	private long time = 0;
	/**
	 * DeviceStore keeps whichever of two records has the later value here.
	 */
	private long serverTime = 0;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		this.serverTime = serverTime;
	}
}
