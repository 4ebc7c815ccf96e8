package com.ut.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.UUID;

import org.ut.android.utils.StringUtils;

/**
 * Keeps the device record in preferences, so the utdid stays the same across starts.
 * Of two records the one with the later server time is kept.
 */
class DeviceStore {

	static final Object storeLock = new Object();
	private static final String PREFS = "UTDevice";
	private static Context appContext = null;
	private static DeviceRecord current = null;

	static DeviceRecord getDeviceState(Context context) {
		if (context == null) {
			return null;
		}
		synchronized (storeLock) {
			DeviceRecord record = load(context);
			if (record == null) {
				record = BFoundIt.getCurrentInfo();
			}
			if (record == null) {
				record = create(context);
			}
			save(record);
			return current;
		}
	}

	/** the stored record, or null when this device has none yet */
	static DeviceRecord load(Context context) {
		synchronized (storeLock) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			if (current != null) {
				return current;
			}
			SharedPreferences sp = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String u = sp.getString("u", null);
			if (StringUtils.isEmpty(u)) {
				return null;
			}
			DeviceRecord record = new DeviceRecord();
			record.setUdid(u);
			record.setImei(sp.getString("e", ""));
			record.setImsi(sp.getString("s", ""));
			record.setDeviceId(sp.getString("d", ""));
			record.setTime(sp.getLong("t", 0));
			record.setServerTime(sp.getLong("S", 0));
			current = record;
			return record;
		}
	}

	/** keeps the record unless the stored one has a later server time; returns the server time now kept */
	static long save(DeviceRecord record) {
		synchronized (storeLock) {
			if (current != null && current != record && current.getServerTime() > record.getServerTime()) {
				return current.getServerTime();
			}
			current = record;
			if (appContext != null) {
				appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
						.putString("e", record.getImei()).putString("s", record.getImsi())
						.putString("d", record.getDeviceId()).putString("u", record.getUdid())
						.putLong("t", record.getTime()).putLong("S", record.getServerTime()).commit();
			}
			return record.getServerTime();
		}
	}

	static long saveAndNotify(DeviceRecord record, Context context) {
		synchronized (storeLock) {
			load(context);
			return save(record);
		}
	}

	private static DeviceRecord create(Context context) {
		SecureRandom random = new SecureRandom();
		DeviceRecord record = new DeviceRecord();
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		record.setDeviceId(StringUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId);
		// no phone state is read: imei/imsi are numbers made for this device
		record.setImei(digits(random, 15));
		record.setImsi(digits(random, 15));
		byte[] id = new byte[18];
		random.nextBytes(id);
		record.setUdid(Base64.encodeToString(id, Base64.NO_WRAP));
		record.setTime(System.currentTimeMillis());
		return record;
	}

	private static String digits(SecureRandom random, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
