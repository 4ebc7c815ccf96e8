// Stand-in for the gallery3d image viewer (org.mariotaku.gallery3d.app, the app's modified fork): the
// base of the old activities that show one image. This base checks the image can be read and reports
// progress and the end of loading; it has no GL view of its own.
package org.mariotaku.gallery3d.app;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

public class ImageViewerGLActivity extends FragmentActivity {

    /** Calls showProgress, reads the image at uri off the main thread, then calls onLoadFinished if it decodes. */
    public void startViewAction(final Uri uri) {
        showProgress();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            if (ImageViewerGLFragment.readsAsImage(getApplicationContext(), uri)) {
                main.post(() -> {
                    if (!isFinishing()) {
                        onLoadFinished();
                    }
                });
            }
        }).start();
    }

    public void showProgress() {
    }

    public void onLoadFinished() {
    }

    public void showControls() {
    }

    public void hideControls() {
    }

    /** Where the fork's GL view put the pin over the zoomed image; without that view it is never called. */
    public void setPinLocation(float x, float y, float scale) {
    }
}
