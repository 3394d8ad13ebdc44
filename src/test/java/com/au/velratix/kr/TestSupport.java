package com.au.velratix.kr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.facebook.AccessToken;
import com.rentetor.multisdklibrary.sdk.MultiSdkFunction;
import com.rentetor.multisdklibrary.sdk.utils.ReflectFactory;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.application.UniuApplication;
import com.rentetor.sdk.floatwindow.FloatWindowManager;
import com.rentetor.sdk.thrid.facebook.FacebookShare;
import com.rentetor.sdk.util.LoadingDialog;
import com.rentetor.sdk.util.LogicUtil;
import com.velratix.happy.MainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: the stand-in server behind the JVM proxy, what Unity received, waiting for the app. */
public final class TestSupport {
    private static int server;

    private TestSupport() {
    }

    /** Static state outlives a test in this JVM: start each test as a new process would. */
    public static void resetSdk() throws Exception {
        // FileProvider keeps its roots in a static cache; each test has new folders
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        DDianleSDK.mInstance = null;
        LogicUtil.manager = null;
        FloatWindowManager.isHide = false;
        AccessToken.setCurrentAccessToken(null);
        set(ReflectFactory.class, null, "instance", null);
        set(MultiSdkFunction.class, null, "instance", null);
        set(LoadingDialog.class, null, "m_dialog", null);
        // FacebookShare listens on EventBus with the share dialog of an earlier test's activity
        EventBus.getDefault().unregister(FacebookShare.getInstance());
        set(FacebookShare.class, null, "mInstance", null);
        // the app's client keeps connections to an earlier test's proxy: start with none, as a new process does
        set(UniuApplication.class, null, "okHttpClient", null);
        set(UniuApplication.class, null, "retrofit", null);
        set(UniuApplication.class, null, "billRetrofit", null);
    }

    /** MainActivity as the user opens it, with "init" pressed: SDKManager, ReflectFactory, MultiSDK, the channel. */
    public static MainActivity initedMainActivity() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // click below reaches a laid-out button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.init).performClick();
        return main;
    }

    /**
     * Writes a field declared on c itself, private or not, but never an inherited one; target is
     * null for a static field. An unknown name throws NoSuchFieldException.
     */
    public static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Starts the stand-in server once and points the app's servers at it. */
    public static void useStandInServer() throws Exception {
        if (server == 0) {
            // StandInServer lives in the default package (stubs/server), so it is reached by name
            server = (Integer) Class.forName("StandInServer").getMethod("start", int.class).invoke(null, 0);
        }
        // Set again on every call, because a test may have pointed the proxy elsewhere through
        // proxyTo.
        proxyTo(server);
    }

    /** Points the app's http and https servers at this proxy. */
    public static void proxyTo(int port) {
        // JVM-wide: these reach every client that uses the default proxy selector, in this test
        // and all later ones.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    /** https behind the proxy with the stand-in's certificate: answers the CONNECT, then the queued responses. */
    public static MockWebServer tlsFront() {
        MockWebServer tls = new MockWebServer();
        try {
            tls.useHttps(((SSLContext) Class.forName("StandInServer").getMethod("tls").invoke(null)).getSocketFactory(), true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        tls.setDispatcher(new QueueDispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // A CONNECT never takes a queued response, so every enqueued response is left for
                // the requests sent through the tunnel.
                return request.getMethod().equals("CONNECT") ? peek() : super.dispatch(request);
            }

            // peek never reveals a queued response; it always describes the CONNECT reply, whose
            // policy switches the socket to TLS after it is sent.
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        return tls;
    }

    /** The Host (HTTP/1.1) or :authority (HTTP/2) of a request that came through a TLS front. */
    public static String host(RecordedRequest request) {
        // HTTP/2 requests carry no Host header; the result is null if neither header is there.
        return request.getHeader("Host") != null ? request.getHeader("Host") : request.getHeader(":authority");
    }

    /** Messages the Unity stand-in received for object UniuSDK and this method, oldest first. */
    public static List<String> unity(String method) {
        List<String> messages = new ArrayList<>();
        // Example: unity("X") turns a log entry "UniuSDK.X: ok" into "ok"; entries for other
        // methods are skipped.
        String prefix = "UniuSDK." + method + ": ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length()));
            }
        }
        return messages;
    }

    /** Runs the main looper until the condition holds (background work included), or fails after 10 s. */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // The condition is checked before the deadline, so a condition that becomes true in the
        // last round still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what background threads have posted to the main looper; the sleep below gives
            // those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, which ends the loop.
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
