package com.au.velratix.kr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLog;

/** What the tests share: the stand-in server behind the JVM proxy, what Unity received, waiting for the app. */
public final class TestSupport {
    private static HttpServer server;

    private TestSupport() {
    }

    /** Starts the stand-in server once and points the app's servers at it, as the README's start does. */
    public static void useStandInServer() throws Exception {
        if (server == null) {
            // StandInServer lives in the default package (stubs/server), so it is reached by name
            server = (HttpServer) Class.forName("StandInServer").getMethod("start", int.class).invoke(null, 0);
        }
        proxyTo(server.getAddress().getPort());
    }

    public static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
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
