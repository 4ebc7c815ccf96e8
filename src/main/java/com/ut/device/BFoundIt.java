/*
 * Receives device records broadcast by other utdid instances, keeps the latest as currentInfo, and
 * wakes threads that registered a CountDownLatch to wait for one. onReceive accepts only intents
 * whose four string extras are all non-empty, then saves the record through DeviceStore and
 * publishes it. It releases the waiting latches only when save returns the same value as the
 * broadcast's "S" extra; otherwise the latches stay registered. With no latches waiting, it hands
 * the record to DeviceStore.saveAndNotify.
 */
package com.ut.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.ut.android.utils.StringUtils;

/**
 * 当其他版本的UtDID来发现最新的utdid的时候，发现者会发送此广播通知有最新的utdid已经产生
 */
public class BFoundIt extends BroadcastReceiver {

	/**
	 * Latches added by registerLatch; they are all counted down and the list is cleared in one
	 * step while holding the list's own monitor.
	 */
	private static List<CountDownLatch> pendingLatches = new Vector<CountDownLatch>();

	private static volatile DeviceRecord currentInfo = null;

	private static Object lock = new Object();

	public static synchronized void registerLatch(CountDownLatch latch) {
		if (latch != null) {
			pendingLatches.add(latch);
		}
	}

	public static DeviceRecord getCurrentInfo() {
		synchronized (lock) {
			return currentInfo;
		}
	}

	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		if (context != null && intent != null) {
			String e = intent.getStringExtra("e"); // IMEI
			String s = intent.getStringExtra("s"); // IMSI
			String d = intent.getStringExtra("d"); // device id
			String u = intent.getStringExtra("u"); // UDID
			long serverTime = intent.getLongExtra("S", 0L);

			if (!StringUtils.isEmpty(e) && !StringUtils.isEmpty(s) && !StringUtils.isEmpty(d) && !StringUtils.isEmpty(u)) {
				synchronized (lock) {
					DeviceRecord tmpInfo = new DeviceRecord();
					tmpInfo.setImei(e);
					tmpInfo.setImsi(s);
					tmpInfo.setDeviceId(d);
					tmpInfo.setUdid(u);
					tmpInfo.setServerTime(serverTime);
					// A missing or non-positive "t" extra leaves the record's time at its default.
					long t = intent.getLongExtra("t", 0);
					if (t > 0) {
						tmpInfo.setTime(t);
					}
					long record = DeviceStore.save(tmpInfo);
					// currentInfo is replaced even when the server-time check below returns early.
					currentInfo = tmpInfo;
					if (record != serverTime) {
						return;
					}
					if (pendingLatches.size() > 0) {
						currentInfo = tmpInfo;
						synchronized (pendingLatches) {
							for (CountDownLatch cdl : pendingLatches) {
								cdl.countDown();
							}
							pendingLatches.clear();
						}
					} else {
						DeviceStore.saveAndNotify(tmpInfo, context);
					}
				}
			}
		}
	}
}
