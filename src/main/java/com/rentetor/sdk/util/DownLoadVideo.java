/*
 * Downloads a video on a new background thread into share_video.mp4 in the activity's cache
 * directory, then posts the file's absolute path on the default EventBus. The path is posted after
 * a failure as well as after success, so subscribers must check whether the file exists.
 */
package com.rentetor.sdk.util;

import android.app.Activity;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载要分享的视频, 完成后通过EventBus发出本地文件路径; 下载失败时删掉文件再发出路径, 分享因此失败
 */
public class DownLoadVideo {
    private static final String TAG = "DownLoadVideo";

    public static void download(final Activity act, final String link) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every call writes to the same file name, so each download replaces the file left
                // by the one before it.
                File file = new File(act.getCacheDir(), "share_video.mp4");
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(link).openConnection();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "download " + link + " failed: " + e.getMessage());
                    // Deletes the partly written file, so a failed download leaves no file at the
                    // path that is posted.
                    file.delete();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                EventBus.getDefault().post(file.getAbsolutePath());
            }
        }).start();
    }
}
