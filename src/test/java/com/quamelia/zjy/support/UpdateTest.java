/*
 * Saves a VersionInfo in AppPrefs, builds MainActivity, runs the main looper for four seconds and
 * looks for the fragment tagged "update". A saved versionCode of 2 brings the offer and 1 does
 * not, as the installed version is not offered. Confirm must enqueue the download URL with
 * DownloadManager and block further offers, while cancel must enqueue nothing.
 */
package com.quamelia.zjy.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.quamelia.zjy.R;
import com.quamelia.zjy.TestSupport;
import com.quamelia.zjy.activity.MainActivity;
import com.quamelia.zjy.bean.VersionInfo;
import com.quamelia.zjy.helper.AppPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 6: the update offer that MainActivity shows 4 s after it resumes. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private static void saveVersion(int versionCode) {
        VersionInfo version = new VersionInfo();
        version.versionCode = versionCode;
        version.description = "更快的分享";
        version.downloadUrl = "http://app.example/download/zjy.apk";
        version.needDownload = true;
        AppPrefs.saveVersionInfo(version);
    }

    private static DialogFragment offer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four seconds of looper time covers the delay before MainActivity shows the offer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("update");
    }

    @Test
    public void newerVersionIsOfferedOnceAndConfirmDownloadsIt() {
        saveVersion(2);
        DialogFragment dialog = offer();
        assertEquals("更快的分享", ((TextView) dialog.getView().findViewById(R.id.description)).getText().toString());
        dialog.getView().findViewById(R.id.confirm).performClick();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("http://app.example/download/zjy.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // After a confirm, no further update dialog may show.
        assertFalse(AppForegroundChecker.canShowUpdateDialog());
    }

    @Test
    public void cancelOnlyCloses() {
        saveVersion(2);
        offer().getView().findViewById(R.id.cancel).performClick();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Cancel leaves DownloadManager with no request.
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void installedVersionIsNotOffered() {
        saveVersion(1);
        // No fragment tagged "update" exists at all.
        assertNull(offer());
    }
}
