/*
 * Checks the launch path. SplashActivity requests the update settings, receives the CURRENT reply
 * from a MockWebServer acting as HTTP proxy, and then starts the main activity named in the
 * settings. launch queues that reply, builds the splash screen, waits for its request, and
 * advances the main looper until an activity start is recorded, returning its intent.
 */
package com.au.velratix.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.rentetor.bridge.SplashActivity;
import com.velratix.happy.MainActivity;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static final String CURRENT = "{\"issdkcheckupdate\":true,\"androidupdate\":[{\"channel\":"
            + "\"com.au.velratix.kr\",\"url\":\"http://backend.example/v.apk\",\"version\":[\"6.0\",\"6.1\"]}]}";
    @Rule
    public final MockWebServer proxy = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Routes HTTP traffic through the mock server as a proxy, so the recorded request line
        // carries the full URL that the test compares.
        TestSupport.proxyTo(proxy.getPort());
    }

    static Intent launch(MockWebServer proxy) throws Exception {
        proxy.enqueue(new MockResponse().setBody(CURRENT));
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Blocks until the splash screen's request reaches the server; if no request arrives, the
        // test hangs here instead of failing.
        RecordedRequest request = proxy.takeRequest();
        assertEquals("GET http://backend.example/update/version.json HTTP/1.1", request.getRequestLine());
        // A one-element array lets the lambda hand the intent out, since a lambda can only capture
        // effectively final locals.
        final Intent[] next = new Intent[1];
        TestSupport.waitUntil("the main activity", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    @Test
    public void currentVersionStartsTheMainActivityNamedInTheSettings() throws Exception {
        Intent next = launch(proxy);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building MainActivity from the started intent and finding R.id.pay shows that the intent
        // leads to a working screen.
        assertNotNull(Robolectric.buildActivity(MainActivity.class, next).setup().get().findViewById(R.id.pay));
    }
}
