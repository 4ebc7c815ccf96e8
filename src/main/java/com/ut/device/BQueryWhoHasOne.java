/*
 * Answers device-information queries from other utdid instances. onReceive loads the stored record
 * and goes on only if it has a non-zero server time and DeviceStore.save returns that same time.
 * It then aborts the ordered broadcast so lower-priority receivers do not also answer.
 * sendDeviceInfo sends the record to the querying package named by "src" as an ordered
 * "UT.FoundIT" broadcast that requires the DEVICE_STATE permission.
 */
package com.ut.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.ut.android.utils.StringUtils;

/**
 * 当其他的UtDID的版本启动的时候，它会发送一个广播来询问设备的信息
 * 此广播将接收这个询问的广播，并发送当前的设备信息
 */
public class BQueryWhoHasOne extends BroadcastReceiver {

	/**
	 * Sends nothing unless context, record and src are present and all four identifiers are
	 * non-empty; the intent is built while holding DeviceStore.storeLock.
	 */
	static void sendDeviceInfo(Context context, String src, DeviceRecord info) {
		if (context != null) {
			if (info != null) {
				if (!StringUtils.isEmpty(src)) {
					synchronized (DeviceStore.storeLock) {
						Intent intent = new Intent();
						intent.setPackage(src);
						intent.setAction("UT.FoundIT");
						try {
							String e = info.getImei();
							String s = info.getImsi();
							String d = info.getDeviceId();
							String u = info.getUdid();
							if (!StringUtils.isEmpty(e) && !StringUtils.isEmpty(s) && !StringUtils.isEmpty(d) && !StringUtils.isEmpty(u)) {
								intent.putExtra("e", e); // IMEI
								intent.putExtra("s", s); // IMSI
								intent.putExtra("d", d); // device id
								intent.putExtra("u", u); // UDID
								// Time and server time are sent as longs to match the getLongExtra
								// reads on the receiving side.
								intent.putExtra("t", info.getTime()); // timestamp
								intent.putExtra("S", info.getServerTime());
								context.sendOrderedBroadcast(intent, "com.ut.permission.DEVICE_STATE");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context != null) {
			if (intent.hasExtra("src")) {
				DeviceRecord tmpInfo = DeviceStore.load(context);
				if (tmpInfo != null && tmpInfo.getServerTime() != 0) {
					long newServerTime = tmpInfo.getServerTime();
					long record = DeviceStore.save(tmpInfo);
					if (newServerTime == record) {
						this.abortBroadcast();
						String src = intent.getStringExtra("src");
						sendDeviceInfo(context, src, tmpInfo);
					}
				}
			}
		}
	}
}
