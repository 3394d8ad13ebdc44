/*
 * Builds the app against a resource apk whose settings asset has an empty mainActivity element,
 * then checks that launching starts BridgeActivity. The custom runner rewrites the apk before
 * Robolectric reads the build properties. The test points requests at the MockWebServer and
 * compares the class name of the intent that LaunchTest.launch returns.
 */
package com.au.velratix.kr;

import static org.junit.Assert.assertEquals;

import com.rentetor.bridge.BridgeActivity;
import com.rentetor.multisdklibrary.sdk.utils.RealXml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** The app built with a settings file that names no main activity: Unity's BridgeActivity opens. */
@RunWith(LaunchWithoutMainActivityTest.NoMainActivityRunner.class)
public class LaunchWithoutMainActivityTest {
    @Rule
    public final MockWebServer proxy = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // The rule starts the server before any @Before method runs, so getPort is already valid
        // here.
        TestSupport.proxyTo(proxy.getPort());
    }

    @Test
    public void settingsNamingNoActivityStartBridgeActivity() throws Exception {
        assertEquals(BridgeActivity.class.getName(), LaunchTest.launch(proxy).getComponent().getClassName());
    }

    /** Runs the test on a copy of the app's resource apk whose settings file names no activity. */
    public static class NoMainActivityRunner extends RobolectricTestRunner {
        public NoMainActivityRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Properties getBuildSystemApiProperties() {
            Properties properties = new Properties();
            // Starts from the build system's own values, so every other property stays as the
            // build wrote it.
            properties.putAll(super.getBuildSystemApiProperties());
            File apk = new File(properties.getProperty("android_resource_apk"));
            File copy = new File(apk.getParentFile(), "resources-no-main-activity.ap_");
            String settings = "assets/" + RealXml.CONFIG_FILE;
            try (ZipFile in = new ZipFile(apk); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(copy))) {
                for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    if (entry.getName().equals(settings)) {
                        out.putNextEntry(new ZipEntry(settings));
                        out.write("<config><mainActivity></mainActivity></config>".getBytes(StandardCharsets.UTF_8));
                        // Skips the copying below, so the written replacement is the only settings
                        // entry in the output.
                        continue;
                    }
                    ZipEntry kept = new ZipEntry(entry);
                    // The copied entry would keep the original's compressed size, which need not
                    // match after recompression; -1 lets ZipOutputStream compute it and avoids a
                    // ZipException.
                    kept.setCompressedSize(-1);
                    out.putNextEntry(kept);
                    try (InputStream data = in.getInputStream(entry)) {
                        data.transferTo(out);
                    }
                }
            } catch (Exception e) {
                // An I/O failure stops runner setup instead of letting the test run against the
                // unmodified apk.
                throw new IllegalStateException(e);
            }
            properties.setProperty("android_resource_apk", copy.getAbsolutePath());
            return properties;
        }
    }
}
