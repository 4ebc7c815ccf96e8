package com.ut;

import com.ut.core.Logger;

/**
 * 统计入口: 页面点击、分享等事件
 */
public class UT {

	private static volatile boolean initialized = true;

	public static void uninit() {
		initialized = false;
	}

	public static class Page {
		public static void ctrlClicked(String controlName) {
			if (initialized) {
				Logger.log(2, "UT.Page", "ctrlClicked:" + controlName);
			}
		}
	}

	public static class Network {
		public static void share(String content, String platform) {
			if (initialized) {
				Logger.log(2, "UT.Network", "share:" + content + " to " + platform);
			}
		}
	}
}
