/*
 * Tests SplashActivity's update path. The proxy answers the update check with a manifest listing
 * only 6.0 for one channel, and the test confirms the dialog. The Downloads shadow keeps the
 * enqueued DownloadManager request, so the test can set its sizes and watch the progress text and
 * the installer intent. Other tests cover a denied storage permission leading to the app settings,
 * and an unreachable server that only shows a toast. Downloads.last is static, so setUp clears it
 * before each test.
 */
package com.au.velratix.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.rentetor.bridge.SplashActivity;
import com.rentetor.bridge.view.MaterialDialog;

import java.util.ArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SplashUpdateTest.Downloads.class)
public class SplashUpdateTest {
    private static final String APK = "http://backend.example/update/velratix.apk";
    @Rule
    public final MockWebServer proxy = new MockWebServer();
    private SplashActivity splash;

    /** DownloadManager as Android answers it: a real cursor, size -1 until known, set on the request's shadow. */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        /**
         * Static so the test can reach the request the activity enqueued; it stays null until
         * enqueue runs.
         */
        static DownloadManager.Request last;

        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            last = request;
            ((ShadowRequest) Shadow.extract(request)).setTotalSize(-1);
            return super.enqueue(request);
        }

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // Each call builds a fresh cursor with one row per queried id and reads each value
            // from that request's shadow, so sizes set by downloaded appear on the next query.
            MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID,
                DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_TITLE,
                DownloadManager.COLUMN_DESCRIPTION, DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR,
                DownloadManager.COLUMN_TOTAL_SIZE_BYTES, DownloadManager.COLUMN_STATUS});
            for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
                ShadowRequest r = Shadow.extract(getRequest(id));
                cursor.addRow(new Object[] {id, r.getUri(), r.getDestination(), r.getTitle(), r.getDescription(),
                    r.getBytesSoFar(), r.getTotalSize(), r.getStatus()});
            }
            return cursor;
        }
    }

    @Before
    public void setUp() throws Exception {
        Downloads.last = null;
        TestSupport.resetSdk();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // public folders (Download/) under the storage root, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        TestSupport.proxyTo(proxy.getPort());
    }

    /** Launches the splash against a manifest listing only 6.0 for this channel; confirms the update dialog. */
    private void outdated(String channel) throws Exception {
        // The update manifest enables the SDK check and lists only version 6.0 and the APK url for
        // the given channel.
        proxy.enqueue(new MockResponse().setBody("{\"issdkcheckupdate\":true,\"androidupdate\":[{\"channel\":\""
                + channel + "\",\"url\":\"" + APK + "\",\"version\":[\"6.0\"]}]}"));
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserts that the dialog's message text appears exactly once; the returned view is not
        // used.
        view(dialog.getWindow().getDecorView(), "当前版本过低，点击确定前往更新。");
        view(dialog.getWindow().getDecorView(), "确定").performClick();
    }

    private static View view(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // FIND_VIEWS_WITH_TEXT matches substrings regardless of case, so views whose whole text
        // differs are removed, and exactly one exact match must remain.
        found.removeIf(v -> !text.equals(((TextView) v).getText().toString()));
        assertEquals(text, 1, found.size());
        return found.get(0);
    }

    private void downloaded(long bytes) throws Exception {
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(Downloads.last);
        // With a total of 1000, bytes / 10 is the percentage: 500 shows 50% and 1000 shows 100%.
        request.setTotalSize(1000);
        request.setBytesSoFar(bytes);
        String shown = bytes / 10 + "%";
        TestSupport.waitUntil(shown, () -> shown.equals(((TextView) splash.findViewById(R.id.progress)).getText()));
    }

    @Test
    public void outdatedConfirmedWithPermissionDownloadsShowsProgressAndOpensTheInstaller() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        outdated("com.au.velratix.kr");
        assertEquals(APK, ((ShadowDownloadManager.ShadowRequest) Shadow.extract(Downloads.last)).getUri().toString());
        downloaded(500);
        // The content layout is visible while the download is in progress.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_content).getVisibility());
        downloaded(1000);
        // At 100%, the installer starts: a VIEW of the downloaded apk through the FileProvider,
        // with the package-archive type.
        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.zz.fileprovider/download/xinwu.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void outdatedForSelfWithoutPermissionAsksAndDenialLeadsToTheAppSettings() throws Exception {
        outdated("self");
        // Without the permission, nothing is enqueued.
        assertNull(Downloads.last);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Popping this start lets the next getNextStartedActivity return the settings intent.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_DENIED});
        // The positive button of the alert shown after the denial; the idle then runs the work
        // posted by the click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.au.velratix.kr", settings.getDataString());
    }

    @Test
    public void serverDownShowsTheNetworkToastAndStartsNothing() throws Exception {
        proxy.shutdown();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The toast text is compared exactly as written.
        TestSupport.waitUntil("the toast", () -> "网络异常，请重启游戏".equals(ShadowToast.getTextOfLatestToast()));
        // With the server down, the splash starts no activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
