/*
 * Runs without a UI of its own: onCreate starts either the camera or the gallery picker depending
 * on the "type" extra, and onActivityResult reads the chosen image, hands it to savePhoto and
 * finishes in every case. savePhoto scales the image to a square of photoSize pixels, writes it as
 * PNG to folderName/fileName under the app's external files directory, and sends the absolute path
 * to the Unity object and function named in the extras. cameraFile is where the camera writes its
 * photo and where the result is read back from.
 */
package com.rentetor.multisdklibrary.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.rentetor.bridge.SDKManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 拍照或从相册选图, 缩放到photoSize后存到Unity的persistentDataPath下, 再通知Unity
 */
public class PhotoActivity extends Activity {
    private static final String TAG = "PhotoActivity";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recomputed on every create, including recreation, so that onActivityResult in a rebuilt
        // instance reads the same file the camera was told to write.
        cameraFile = new File(getExternalFilesDir(null), "camera_photo.jpg");
        if (savedInstanceState != null) {
            // 重建时相机或相册已打开, 结果会交给这个实例
            return;
        }
        if ("TakePhoto".equals(getIntent().getStringExtra("type"))) {
            // The camera app is given a content URI for cameraFile from the FileProvider, together
            // with read and write grants on the intent, rather than a plain file path.
            Uri uri = FileProvider.getUriForFile(this, "com.zz.fileprovider", cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or photo sends nothing to Unity; the activity still finishes below.
        if (resultCode == RESULT_OK) {
            try {
                // A camera result is already in cameraFile, while a gallery pick arrives as a
                // content URI in data.
                InputStream in = requestCode == REQUEST_CAMERA
                        ? new FileInputStream(cameraFile)
                        : getContentResolver().openInputStream(data.getData());
                Bitmap picked = BitmapFactory.decodeStream(in);
                in.close();
                savePhoto(picked);
            } catch (Exception e) {
                Log.e(TAG, "save photo failed", e);
            }
        }
        finish();
    }

    private void savePhoto(Bitmap picked) throws Exception {
        Intent it = getIntent();
        int size = it.getIntExtra("photoSize", 0);
        // photoSize is used for both sides, so a non-square image is stretched to a square. With
        // no photoSize extra the size is 0, which createScaledBitmap rejects, and the exception is
        // only logged by onActivityResult.
        Bitmap scaled = Bitmap.createScaledBitmap(picked, size, size, true);
        File folder = new File(getExternalFilesDir(null), it.getStringExtra("folderName"));
        folder.mkdirs();
        File file = new File(folder, it.getStringExtra("fileName"));
        FileOutputStream out = new FileOutputStream(file);
        scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        SDKManager.javaSendMessageToUnity(it.getStringExtra("objectName"), it.getStringExtra("funcName"),
                file.getAbsolutePath());
    }
}
