/*
 * Static helpers used around update checks: an HTTP GET that returns the body or null, a cleanup
 * that turns that body into parseable JSON text, the installed version name, and an external
 * storage check.
 */
package com.rentetor.multisdklibrary.sdk.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.rentetor.sdk.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Tools {
    private static final String TAG = "Tools";

    /**
     * GET请求, 返回内容; 请求失败时返回null
     */
    public static String doGET(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 10 seconds: connecting can take at most 10 seconds, and each blocking
            // read waits at most 10 seconds before doGET gives up and returns null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "doGET " + url + " -> " + conn.getResponseCode());
                return null;
            }
            StringBuilder sb = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = br.readLine()) != null) {
                    // readLine drops line breaks, so a body made of the two lines "{" and "}"
                    // comes back as "{}". JSON still parses, but the line structure is lost.
                    sb.append(line);
                }
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "doGET " + url + " failed: " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 去掉服务器返回内容的BOM和首尾空白, 得到标准JSON
     */
    public static String convertStandardJSONString(String text) {
        // Only a single leading byte order mark is removed. The text must not be null, because
        // startsWith is called on it directly.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        return text.trim();
    }

    /**
     * 当前安装的版本名, 与更新配置中的version对应
     */
    public static String getVersion(Context context) {
        return StringUtil.getVersionName(context);
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
