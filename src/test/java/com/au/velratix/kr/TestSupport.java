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
import com.sun.net.httpserver.HttpServer;
import com.velratix.happy.MainActivity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** What the tests share: the stand-in server behind the JVM proxy, what Unity received, waiting for the app. */
public final class TestSupport {
    private static final HeldCertificate CERT = new HeldCertificate.Builder()
            .addSubjectAlternativeName("backend.example").addSubjectAlternativeName("payments.example").build();
    private static final HandshakeCertificates TRUST = new HandshakeCertificates.Builder()
            .addTrustedCertificate(CERT.certificate()).build();
    private static final OkHttpClient PLAIN = new OkHttpClient.Builder().proxy(Proxy.NO_PROXY).build();
    private static HttpServer server;
    static MockWebServer front;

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
        set(UniuApplication.class, null, "okHttpClient", client());
        set(UniuApplication.class, null, "retrofit", null);
        set(UniuApplication.class, null, "billRetrofit", null);
    }

    /** A client that trusts the test certificate of the https servers. */
    public static OkHttpClient client() {
        return new OkHttpClient.Builder().sslSocketFactory(TRUST.sslSocketFactory(), TRUST.trustManager()).build();
    }

    /** MainActivity as the user opens it, with "init" pressed: SDKManager, ReflectFactory, MultiSDK, the channel. */
    public static MainActivity initedMainActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.init).performClick();
        return main;
    }

    public static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Starts the stand-in server and its TLS front once and points the app's servers at them. */
    public static void useStandInServer() throws Exception {
        if (server == null) {
            // StandInServer lives in the default package (stubs/server), so it is reached by name
            server = (HttpServer) Class.forName("StandInServer").getMethod("start", int.class).invoke(null, 0);
            front = tlsFront(server.getAddress().getPort());
            front.start();
        }
        proxyTo(server.getAddress().getPort());
        System.setProperty("https.proxyPort", String.valueOf(front.getPort()));
    }

    /** Points the app's http and https servers at this proxy. */
    public static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    /** https behind the proxy: answers the CONNECT, then the queued responses (standIn 0) or the stand-in's. */
    public static MockWebServer tlsFront(int standIn) {
        MockWebServer tls = new MockWebServer();
        tls.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERT).build().sslSocketFactory(), true);
        tls.setDispatcher(new QueueDispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getMethod().equals("CONNECT")) {
                    return peek();
                }
                return standIn == 0 ? super.dispatch(request) : forward(request, standIn);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        return tls;
    }

    /** The Host (HTTP/1.1) or :authority (HTTP/2) of a request that came through a TLS front. */
    public static String host(RecordedRequest request) {
        return request.getHeader("Host") != null ? request.getHeader("Host") : request.getHeader(":authority");
    }

    /** Hands a tunnelled request to the stand-in server over plain http, and its answer back. */
    private static MockResponse forward(RecordedRequest request, int port) {
        String method = request.getMethod();
        RequestBody body = method.equals("GET") ? null : RequestBody.create(null, request.getBody().readByteArray());
        Request out = new Request.Builder().url("http://127.0.0.1:" + port + request.getPath()).method(method, body)
                .headers(request.getHeaders()).removeHeader(":authority").removeHeader(":scheme")
                .header("Host", host(request)).build();
        try (Response response = PLAIN.newCall(out).execute()) {
            return new MockResponse().setResponseCode(response.code()).setHeaders(response.headers())
                    .setBody(new Buffer().write(response.body().bytes()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Messages the Unity stand-in received for object UniuSDK and this method, oldest first. */
    public static List<String> unity(String method) {
        List<String> messages = new ArrayList<>();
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
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
