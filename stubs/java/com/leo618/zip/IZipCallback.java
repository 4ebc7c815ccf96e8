// Stand-in for the leo618 zip library (com.leo618.zip): progress of ZipManager.unzip, on the main thread.
package com.leo618.zip;

public interface IZipCallback {
    void onStart();

    /** percentDone from 0 to 100. */
    void onProgress(int percentDone);

    void onFinish(boolean success);
}
