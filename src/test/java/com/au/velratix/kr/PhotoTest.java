/*
 * Tests the avatar flow. SDKManager's avatar calls, made while a BridgeActivity runs, start
 * PhotoActivity, which sends a gallery pick or a camera capture for a result. The test writes a
 * 300x200 PNG where that intent expects it and delivers the result. It then checks for a 64x64
 * head/me.png under the external files directory, a UnityPlayer log naming the object, method and
 * path, and a finishing PhotoActivity. open sets photo and ask, so every test calls it first.
 */
package com.au.velratix.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.rentetor.bridge.BridgeActivity;
import com.rentetor.bridge.SDKManager;
import com.rentetor.multisdklibrary.sdk.utils.PhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    private PhotoActivity photo;
    private Intent ask;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSdk();
    }

    /** Unity asks for an avatar; returns the intent PhotoActivity sent to the gallery or the camera. */
    private Intent open(boolean camera) {
        // The SDK starts PhotoActivity from this activity, so its next started intent is used to
        // build PhotoActivity.
        Activity game = Robolectric.buildActivity(BridgeActivity.class).setup().get();
        if (camera) {
            // The assertions read these arguments back: Avatar.OnPhoto in the log, head/me.png as
            // the saved path and 64 as both sides of the saved bitmap.
            SDKManager.SettingAvaterFromCamera("Avatar", "OnPhoto", "head", "me.png", 64);
        } else {
            SDKManager.SettingAvaterFromPhotoLibrary("Avatar", "OnPhoto", "head", "me.png", 64);
        }
        photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ask = shadowOf(photo).getNextStartedActivityForResult().intent;
        return ask;
    }

    private static void writePng(OutputStream out) throws Exception {
        // Closes the given stream even if compress throws.
        try (OutputStream png = out) {
            // The source is 300x200, so a 64x64 file shows the image was resized to the requested
            // size and not copied.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private File saved() {
        return new File(photo.getExternalFilesDir(null), "head/me.png");
    }

    private void assertSavedAndUnityTold() {
        Bitmap bitmap = BitmapFactory.decodeFile(saved().getPath());
        assertEquals(64, bitmap.getWidth());
        assertEquals(64, bitmap.getHeight());
        assertEquals("Avatar.OnPhoto: " + saved().getAbsolutePath(),
                ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
        assertTrue(photo.isFinishing());
    }

    @Test
    public void libraryPickIsSavedAtPhotoSizeAndUnityTold() throws Exception {
        assertEquals(Intent.ACTION_PICK, open(false).getAction());
        File picked = new File(photo.getCacheDir(), "gallery.png");
        writePng(new FileOutputStream(picked));
        shadowOf(photo).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertSavedAndUnityTold();
    }

    @Test
    public void cameraPictureWrittenThroughTheFileProviderIsSavedAndUnityTold() throws Exception {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, open(true).getAction());
        Uri out = ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture writes through the com.zz.fileprovider authority. The test writes the
        // picture to that uri itself and returns no data intent.
        assertEquals("com.zz.fileprovider", out.getAuthority());
        writePng(photo.getContentResolver().openOutputStream(out));
        shadowOf(photo).receiveResult(ask, Activity.RESULT_OK, null);
        assertSavedAndUnityTold();
    }

    @Test
    public void cancelFinishesWithoutFileOrMessage() {
        open(false);
        shadowOf(photo).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(photo.isFinishing());
        // A cancel leaves no saved file and logs nothing for Unity.
        assertFalse(saved().exists());
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
    }
}
