/*
 * Holds the process-wide application object and sets up logging, app info and shared preferences
 * at start-up. Its static helpers all read the instance stored in onCreate, so they must only run
 * after it. A map of named listeners lets other code be told when user info changes. getCacheDir
 * picks an external or internal cache folder and creates it.
 */
package com.evlalor.common;

import android.app.Application;
import android.os.Environment;
import android.util.Log;

import com.evlalor.common.manager.SharePreferenceManager;
import com.evlalor.common.utils.AppInfo;
import com.evlalor.common.utils.MSLog;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class BaseApp extends Application {
    protected static BaseApp INSTANCE;

    public static BaseApp getInstance() {
        return INSTANCE;
    }

    protected static boolean mIsDebug = true;

    @Override
    public void onCreate() {
        super.onCreate();
        this.INSTANCE = this;
        configMSLog();
        AppInfo.init(this);
        SharePreferenceManager.initialize(this);
    }

    /**
     * 配置日志管理器
     */
    private void configMSLog() {
        // mIsDebug starts true, so the verbose level is used unless a subclass clears the flag
        // before onCreate.
        if (mIsDebug)
            MSLog.setLogLevel(Log.VERBOSE);
        else
            MSLog.setLogLevel(8);
    }


    /**
     * Keys are held weakly, so an entry can vanish once nothing else refers to its name string.
     * The map is created on the first registration.
     */
    private static WeakHashMap<String, IUserChanged> iUserChangeds;

    public interface IUserChanged {
        public void userInfoChanged();
    }

    /**
     * Holds the class lock, so add and remove from other threads wait. A callback must not add or
     * remove listeners itself, because the entry iterator is still open.
     */
    public static synchronized void onUserChangeds() {
        if (INSTANCE.iUserChangeds != null
                && !INSTANCE.iUserChangeds.isEmpty()) {
            Iterator<Map.Entry<String, IUserChanged>> it = INSTANCE.iUserChangeds.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, IUserChanged> entry = it.next();
                entry.getValue().userInfoChanged();
            }
        }
    }

    public static synchronized void removeChangeListener(String name) {
        if (INSTANCE.iUserChangeds != null && !INSTANCE.iUserChangeds.isEmpty()) {
            if (INSTANCE.iUserChangeds.containsKey(name)) {
                INSTANCE.iUserChangeds.remove(name);
            }
        }
    }

    public static synchronized void addChangeListener(IUserChanged iUserChanged, String name) {
        if (INSTANCE.iUserChangeds == null)
            INSTANCE.iUserChangeds = new WeakHashMap<>();
        // A second registration under an existing name is ignored, and the first listener stays.
        if (INSTANCE.iUserChangeds.containsKey(name)) {
            return;
        }
        INSTANCE.iUserChangeds.put(name, iUserChanged);
    }

    /**
     * 获取缓存文件
     *
     * @param type
     */
    public static File getCacheDir(String type) {
        File dir;
        // The order is: external app cache, then a path built under external storage, then
        // internal cache. For example, type "img" with no external cache dir gives <external
        // root>/Android/data/<package>/cache/img.
        if (existsSdcard()) {
            File sdDir = INSTANCE.getExternalCacheDir();
            if (sdDir == null) {
                String cacheDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/Android/data/"
                        + INSTANCE.getPackageName()
                        + "/cache/"
                        + type;
                dir = new File(cacheDirPath);
            } else {
                dir = new File(sdDir, type);
            }
        } else {
            dir = new File(INSTANCE.getCacheDir(), type);
        }

        if (!dir.exists()) {
            // Returns null when the folder cannot be created, so callers must check the result.
            if (!dir.mkdirs()) {
                return null;
            }
        }
        return dir;
    }

    /**
     * 判断是否存在外部存储，即sd卡
     */
    public static Boolean existsSdcard() {
        // Media that is read-only or absent counts as false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
