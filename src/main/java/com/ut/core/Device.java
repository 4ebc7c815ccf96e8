/*
 * Plain holder for udid, IMEI and IMSI strings; each field starts as an empty string, and the
 * setters accept any value, including null.
 */
package com.ut.core;

public class Device {

	private String udid = "";
	private String imei = "";
	private String imsi = "";

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getUdid() {
		return udid;
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}
}
