/*
 * Tests SDKManager.share for local images, downloaded images and videos. After each share, the
 * test waits until the SharedCallback messages reach the expected total and compares the whole
 * list, so earlier results must keep their order. Downloads pass through the MockWebServer proxy:
 * queued responses supply the bytes, and recorded requests show what was fetched.
 */
package com.au.velratix.kr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.rentetor.bridge.SDKManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import okio.Buffer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule
    public final MockWebServer proxy = new MockWebServer();
    private Activity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
        TestSupport.proxyTo(proxy.getPort());
        main = TestSupport.initedMainActivity();
    }

    /**
     * results is the total number of SharedCallback messages expected so far, not just those from
     * this call.
     */
    private static List<String> share(int type, String url, int results) throws Exception {
        SDKManager.share((short) type, url);
        TestSupport.waitUntil("SharedCallback", () -> TestSupport.unity("SharedCallback").size() == results);
        return TestSupport.unity("SharedCallback");
    }

    private File png() throws Exception {
        // A 4x4 red PNG in the cache directory; its bytes also serve as the body for the http
        // case.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File png = new File(main.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    @Test
    public void imageFromFileAndFromHttpIsShared() throws Exception {
        File png = png();
        assertEquals(Arrays.asList("success"), share(1, png.getPath(), 1));
        Buffer bytes = new Buffer();
        bytes.write(Files.readAllBytes(png.toPath()));
        proxy.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(bytes));
        // Type 2 fetches the url through the proxy, and the recorded request line carries the
        // absolute URL.
        assertEquals(Arrays.asList("success", "success"), share(2, "http://cdn.example/shot.png", 2));
        assertEquals("GET http://cdn.example/shot.png HTTP/1.1", proxy.takeRequest().getRequestLine());
    }

    @Test
    public void aShareAfterTheGameActivityWasRecreatedShowsFromTheNewOne() throws Exception {
        File png = png();
        assertEquals(Arrays.asList("success"), share(1, png.getPath(), 1));
        // A new main activity replaces the finished one, so the second share must work from the
        // new instance.
        main.finish();
        TestSupport.initedMainActivity();
        assertEquals(Arrays.asList("success", "success"), share(1, png.getPath(), 2));
    }

    @Test
    public void videoNeedsTheFacebookAppThenIsSharedAndAnEmptyOneFails() throws Exception {
        String video = "\0\0\0\u0018ftypmp42 stand-in video";
        proxy.enqueue(new MockResponse().setBody(video));
        // Without com.facebook.katana installed the share fails, although the video is still
        // fetched, as the final count of 3 requests shows.
        assertEquals(Arrays.asList("failed"), share(3, "http://cdn.example/clip.mp4", 1));
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(main.getPackageManager()).installPackage(facebook);
        proxy.enqueue(new MockResponse().setBody(video));
        assertEquals(Arrays.asList("failed", "success"), share(3, "http://cdn.example/clip.mp4", 2));
        proxy.enqueue(new MockResponse().setBody(""));
        // An empty body fails even with the app installed.
        assertEquals(Arrays.asList("failed", "success", "failed"), share(3, "http://cdn.example/empty.mp4", 3));
        assertEquals(3, proxy.getRequestCount());
    }
}
