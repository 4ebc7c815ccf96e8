// Stand-in for the gallery3d image viewer (org.mariotaku.gallery3d.app, the app's modified fork): the
// base of a fragment that shows one image with bars over it. Here the subclass draws the image itself;
// this base checks the image can be read, reports when it is loaded, toggles the bars and forwards the
// notch hook.
package org.mariotaku.gallery3d.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.io.InputStream;

public class ImageViewerGLFragment extends Fragment {

    /** Whether the bars are shown; toggleBars flips between showControls and hideControls by it. */
    protected boolean mShowBars = true;

    /** Whether the subclass acts on touches; setTouchEnable switches it. */
    protected boolean mTouchEnable = true;

    /** Called when the host finds the screen has a notch. */
    public void onNotchCreate(Activity activity) {
    }

    /** The host tells the fragment about a notch; true calls onNotchCreate with the host activity. */
    public void setNotchCreate(Boolean notch) {
        if (Boolean.TRUE.equals(notch) && getActivity() != null) {
            onNotchCreate(getActivity());
        }
    }

    /** Reads the image at uri off the main thread, then calls onLoadFinished if it decodes. */
    public void startViewAction(final Uri uri) {
        final Context context = requireContext().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            if (readsAsImage(context, uri)) {
                main.post(() -> {
                    if (isAdded()) {
                        onLoadFinished();
                    }
                });
            }
        }).start();
    }

    static boolean readsAsImage(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return false;
        }
        return options.outWidth > 0;
    }

    public void onLoadFinished() {
    }

    public void showControls() {
    }

    public void hideControls() {
    }

    public void toggleBars() {
        if (mShowBars) {
            hideControls();
        } else {
            showControls();
        }
    }

    /** Shows the bars unless they are shown already. */
    public void showBars() {
        if (!mShowBars) {
            showControls();
        }
    }

    /** Lets the subclass's views act on touches or not (read from mTouchEnable). */
    public void setTouchEnable(boolean enable) {
        mTouchEnable = enable;
    }
}
