/*
 * Runs a background service that uploads stored records for one resource identifier per start
 * request. handleCommand reads the url and resourceIdentifier extras. While holding the shared
 * uploadLocks table, it starts a new UploadThread for an identifier only if no lock younger than
 * three minutes exists for it. The thread takes packages from UploadManager and packs each with
 * the url; on a valid result it releases the package and removes its record names from the
 * preferences. Failures are retried with growing delays within one minute. On finishing, the
 * thread clears its lock through the callback and lowers runningUploads, and the service stops
 * itself once no uploads remain.
 */
package com.ut.module.data;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ut.android.utils.StringUtils;

import com.ut.protocol.response.Validator;
import com.ut.core.ConfigStore;
import com.ut.core.Logger;
import com.ut.core.prefs.SharedPrefs;
import com.ut.module.upload.UploadManager;
import com.ut.module.upload.UploadManager.UploadPackage;

/**
 * 后台上传服务
 */
public class Yolanda extends Service implements UploadCallback {
	public static final long FIVE_MINUTES = 300000l;
	private static final long ONE_MINUTE = 60000l;
	/**
	 * Age at which an existing lock for the same identifier stops blocking a new upload thread.
	 */
	private static final long THREE_MINUTES = 180000l;
	private static final String LOCK_PREFIX = "Lock_";
	/**
	 * Same value as the platform's sticky restart mode; it is returned from onStartCommand so the
	 * system may recreate the service after killing it.
	 */
	private final int START_STICKY = 1;
	private UploadThread uploadThread = null;
	private boolean logSwitch = false;
	private String logPrefix = "UTEngine:";
	private String localIdentifier = null;
	/**
	 * Upload threads started and not yet finished; only changed while holding uploadLocks, and
	 * stopService will not stop the service while it is above zero.
	 */
	private int runningUploads = 0;
	/**
	 * Static, so locks keyed by "Lock_" plus the resource identifier are shared by every instance
	 * in the process; the table is also the monitor guarding runningUploads.
	 */
	private static Hashtable<String, UploadLock> uploadLocks = new Hashtable<String, UploadLock>();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called after an ignored or refused command and at the end of each upload thread; the check
	 * and stopSelf share the uploadLocks monitor with the thread start, so a newly started thread
	 * is counted before the service can stop.
	 */
	private void stopService() {
		synchronized (uploadLocks) {
			if (runningUploads > 0) {
				return;
			}
			if (logSwitch) {
				Log.i("BackgroundUpload", (new StringBuilder()).append(logPrefix).append("StopSelf").toString());
			}
			stopSelf();
		}
	}

	/**
	 * Reloads the preferences from storage first so the latest keys are read, then returns every
	 * non-empty key; a null store or null preferences yields an empty list, never null.
	 */
	public static ArrayList<String> getServiceUploadPackageList(ConfigStore persistence) {
		ArrayList<String> res = new ArrayList<String>();
		if (persistence != null) {
			SharedPrefs sp = persistence.getSharedPrefs();
			if (sp != null) {
				sp.reload();
				Map<String, Long> mOffset = (HashMap<String, Long>) sp.getAll();
				if (mOffset != null) {
					for (Map.Entry<String, Long> entry : mOffset.entrySet()) {
						String ak = entry.getKey();
						if (!StringUtils.isEmpty(ak)) {
							res.add(ak);
						}
					}
				}
			}
		}
		return res;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		return START_STICKY;
	}

	/**
	 * Legacy start entry point; like onStartCommand, it delegates to handleCommand.
	 */
	public void onStart(Intent intent, int startId) {
		handleCommand(intent);
	}

	/**
	 * Intents without both url and resourceIdentifier, or with an empty url, start nothing and end
	 * in stopService.
	 */
	void handleCommand(Intent intent) {
		if (intent != null && intent.hasExtra("url") && intent.hasExtra("resourceIdentifier")) {
			if (intent.hasExtra("logSwitch")) {
				logSwitch = intent.getBooleanExtra("logSwitch", false);
			}
			if (intent.hasExtra("isDev")) {
				boolean isDev = intent.getBooleanExtra("isDev", false);
				if (isDev) {
					Logger.setDebug(true);
				}
			}
			String url = intent.getStringExtra("url");
			String resourceIdentifier = intent.getStringExtra("resourceIdentifier");
			if (!StringUtils.isEmpty(resourceIdentifier)) {
				logPrefix = String.format("UTEngine(%s):", resourceIdentifier);
			}
			if (logSwitch) {
				Log.i("BackgroundUpload", (new StringBuilder()).append(logPrefix).append("ResourceIdentifier-->").append(resourceIdentifier).toString());
			}
			if (!StringUtils.isEmpty(url)) {
				boolean bStart = false;
				String lockName = LOCK_PREFIX + resourceIdentifier;
				synchronized (uploadLocks) {
					// A thread may start when no lock exists, when the stored lock is null, or
					// when the lock is at least 180000 ms old; for example, a lock stamped 120000
					// ms ago refuses the request, while one stamped 180000 ms ago is replaced.
					if (uploadLocks.containsKey(lockName)) {
						UploadLock uLock = uploadLocks.get(lockName);
						if (uLock != null) {
							long curTime = System.currentTimeMillis();
							if (curTime - uLock.getTimestamp() >= THREE_MINUTES) {
								bStart = true;
								if (curTime - uLock.getTimestamp() >= THREE_MINUTES) {
									uploadLocks.remove(lockName);
								}
							}
						} else {
							bStart = true;
						}
					} else {
						bStart = true;
					}
					if (bStart) {
						if (logSwitch) {
							Log.i("BackgroundUpload", (new StringBuilder()).append(logPrefix).append("StartUploadThread").toString());
						}
						// Keeps only the most recent lock name; the completion callback falls back
						// to it when it is not called from an upload thread.
						localIdentifier = lockName;
						UploadLock uLock = new UploadLock("", System.currentTimeMillis());
						uploadLocks.put(lockName, uLock);
						uploadThread = new UploadThread(url, resourceIdentifier);
						uploadThread.lockName = lockName;
						// Incremented in the same synchronized block as the lock insert, so
						// stopService cannot end the service before this thread is counted.
						runningUploads++;
						uploadThread.setCallback(this);
						uploadThread.setDaemon(true);
						uploadThread.start();
						// Returns without calling stopService, because the thread calls it when it
						// finishes.
						return;
					} else if (logSwitch) {
						Log.i("BackgroundUpload", (new StringBuilder()).append(logPrefix).append("Within three minutes,you can not start the background service multiple times for the same resource identification upload.").toString());
					}
				}
			}
		}
		stopService();
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * One upload session for a resource identifier, with its own ConfigStore and UploadManager;
	 * run releases the store and sets config to null when it ends.
	 */
	private class UploadThread extends Thread {
		/**
		 * Wait before a retry, in milliseconds; it doubles after each wait while it is at most
		 * 2000, so the waits are 1000, 2000 and 4000 ms before the session gives up.
		 */
		private int retryDelay = 1000;
		private String resourceId = "";
		private UploadManager uploadManager = null;
		private ConfigStore config = null;
		private UploadCallback callback = null;
		private String lockName = null;

		public void setCallback(UploadCallback cb) {
			callback = cb;
		}

		public UploadThread(String url, String resourceIdentifier) {
			// The url is kept as resourceId and is what Packer.pack receives together with the
			// data.
			resourceId = url;
			// Store directory is ".UTSystemConfig" followed by this app's package name.
			String uploadDir = ".UTSystemConfig" + File.separator + getPackageName();
			config = new ConfigStore(Yolanda.this, resourceIdentifier, uploadDir);
			uploadManager = new UploadManager(config);
		}

		public void run() {
			long startTime = System.currentTimeMillis();
			SharedPrefs sp = config.getSharedPrefs();
			UploadPackage releasePackage = null;
			int sendState = -1;
			do {
				// No new attempt starts once more than one minute has passed since run began; an
				// attempt already in progress still finishes.
				if (System.currentTimeMillis() - startTime > Yolanda.ONE_MINUTE) {
					break;
				}

				if (uploadManager != null) {
					// A package is fetched only when none is pending, so after a failure the same
					// package is tried again after the wait.
					if (releasePackage == null) {
						releasePackage = uploadManager.getUploadPackage(true, getServiceUploadPackageList(config));
					}
					if (releasePackage != null) {
						byte[] data = releasePackage.getData();
						if (data != null && data.length > 0) {
							if (logSwitch) {
								Log.i("BackgroundUpload", (new StringBuilder()).append(logPrefix).append("UploadSize-->").append(data.length).toString());
								if (releasePackage.getRecordNames() != null) {
									Iterator<String> itKeys = releasePackage.getRecordNames().iterator();
									while (itKeys.hasNext()) {
										String key = itKeys.next();
										Logger.log(2, "BackgroundUpload", (new StringBuilder()).append("Upload:").append(key).toString());
									}
								}
							}
							// Packer.pack's result is decoded as UTF-8; if decoding fails, sData
							// stays null and is passed to Validator as is.
							byte[] tmpData = Packer.pack(resourceId, data);
							if (tmpData != null && tmpData.length > 0) {
								String sData = null;
								try {
									sData = new String(tmpData, 0, tmpData.length, "UTF-8");
									if (logSwitch) {
										Log.i("BackgroundUpload", (new StringBuilder()).append(logPrefix).append(sData).toString());
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								// On a valid result, the package is released and its record names
								// are removed from freshly reloaded preferences; the loop then
								// takes a new package without waiting.
								if (Validator.isValid(sData)) {
									List<String> uploadNames = releasePackage.getRecordNames();
									uploadManager.release(releasePackage);
									if (logSwitch) {
										Log.i("BackgroundUpload", (new StringBuilder()).append(logPrefix).append("ReleaseRecordPackage").toString());
									}
									if (sp != null) {
										if (uploadNames != null && uploadNames.size() > 0) {
											sp.reload();
											Iterator<String> itSp = uploadNames.iterator();
											while (itSp.hasNext()) {
												String KeyName = itSp.next();
												sp.remove(KeyName);
											}
											sp.commit();
										}
									}
									sendState = 1;
									// go on with the next package
									releasePackage = null;
									continue;
								} else if (sendState == 1 || sendState == -1) {
									sendState = 0;
								}
							}
						}
						// Reached when the package is empty, when packing returns nothing, or when
						// the result is invalid.
						try {
							sleep(retryDelay);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// After the 4000 ms wait the delay is above 2000, so control falls through
						// to the break and the session ends.
						if (retryDelay <= 2000) {
							retryDelay *= 2;
							continue;
						}
					}
				}
				// nothing to upload or retries used up
				break;
			} while (true);
			// A fresh editor is taken after the loop so ISYRunning is reset to 0 before config is
			// released.
			sp = config.getEditor();
			if (sp != null) {
				sp.putLong("ISYRunning", 0l);
				sp.commit();
				Logger.log(2, "BackgroundUpload", "set ISYRunning=0l");
			}
			config.release();
			config = null;
			// The callback runs before runningUploads is lowered, so the lock is gone before
			// stopService can end the service.
			if (callback != null) {
				callback.onServiceUploadCompleteCallback();
			}
			synchronized (uploadLocks) {
				runningUploads--;
			}
			stopService();
		}
	}

	/**
	 * Removes the finished thread's lock so the same identifier can be uploaded again at once
	 * instead of waiting three minutes; when called from any other thread, it uses
	 * localIdentifier, the last lock started.
	 */
	public void onServiceUploadCompleteCallback() {
		String lockName = localIdentifier;
		if (Thread.currentThread() instanceof UploadThread) {
			lockName = ((UploadThread) Thread.currentThread()).lockName;
		}
		if (!StringUtils.isEmpty(lockName) && uploadLocks.containsKey(lockName)) {
			uploadLocks.remove(lockName);
			if (logSwitch) {
				Log.i("BackgroundUpload", (new StringBuilder()).append(logPrefix).append("Remove Background Upload Lock:").append(lockName).toString());
			}
		}
	}
}
