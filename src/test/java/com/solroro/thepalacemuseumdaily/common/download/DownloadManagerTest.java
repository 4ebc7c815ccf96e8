/*
 * Downloads served images to files through DownloadManager and waits on a DownloadHolder subclass
 * that records the outcome. The first test checks the file's path, size and PNG header. It then
 * stops the server and shows that a second request for the same URL returns the same file. The
 * second test checks that removeAllDownload(false) keeps a finished file and that
 * removeAllDownload(true) deletes it.
 */
package com.solroro.thepalacemuseumdaily.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solroro.thepalacemuseumdaily.App;
import com.solroro.thepalacemuseumdaily.AwaitKt;
import com.solroro.thepalacemuseumdaily.BackendTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.common.Callback;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import server.BackendServer;

/** Downloads to files from the backend stand-in, as the pages fetch their images. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest extends BackendTest {

    /**
     * Keeps the last result, error and byte count from the callbacks. await polls until a result
     * or an error arrives and turns an error or cancellation into an AssertionError, so a failed
     * download fails the test.
     */
    static class Holder extends DownloadHolder {
        File result;
        Throwable error;
        long loaded;

        @Override public void onWaiting() { }
        @Override public void onStarted() { }
        /**
         * Only the latest progress value is kept, which is compared with the file's final size.
         */
        @Override public void onLoading(long total, long current) { loaded = current; }
        @Override public void onSuccess(File result) { this.result = result; }
        @Override public void onError(Throwable ex, boolean isOnCallback) { error = ex; }
        @Override public void onCancelled(Callback.CancelledException cex) { error = cex; }

        void await() {
            AwaitKt.await(() -> result != null || error != null);
            if (error != null) throw new AssertionError(error);
        }
    }

    @Test
    public void imageIsSavedUnderItsLocalPath() throws Exception {
        String url = server.base() + "/img/content-1001.png";
        Holder holder = new Holder();
        DownloadManager.getInstance().startDownload(url, true, false, holder);
        holder.await();

        assertEquals(App.getLocalImgPath(url), holder.result.getAbsolutePath());
        byte[] bytes = Files.readAllBytes(holder.result.toPath());
        assertEquals(bytes.length, holder.loaded);
        // The first four bytes of every PNG file are 0x89 followed by "PNG", so this checks that a
        // real image was written.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(bytes, 4));

        // a second start of a saved file answers from the file, the server being gone
        server.stop();
        Holder again = new Holder();
        DownloadManager.getInstance().startDownload(url, true, false, again);
        again.await();
        assertEquals(holder.result, again.result);
        // A new server is started and stored in `server` so the tests that follow have one.
        server = BackendServer.start(0);
    }

    @Test
    public void clearingTheCacheDeletesDownloadsUnlessKept() throws Exception {
        Holder holder = new Holder();
        DownloadManager.getInstance().startDownload(server.base() + "/img/cover-1002.png", true, false, holder);
        holder.await();

        // With false, the finished file survives the call.
        DownloadManager.getInstance().removeAllDownload(false);
        assertTrue(holder.result.exists());
        DownloadManager.getInstance().startDownload(server.base() + "/img/cover-1002.png", true, false, new Holder());
        // With true, the file saved earlier is deleted.
        DownloadManager.getInstance().removeAllDownload(true);
        assertFalse(holder.result.exists());
    }
}
