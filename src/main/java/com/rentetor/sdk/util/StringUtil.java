/*
 * Static string and package helpers: a device id with fallbacks, the installed version name, an
 * MD5 hex digest, an empty check, and a logged key hash of the app's signing certificates.
 */
package com.rentetor.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.rentetor.multisdklibrary.sdk.utils.SDKUtils;

import java.security.MessageDigest;
import java.util.UUID;

public class StringUtil {
    private static final String TAG = "StringUtil";

    /**
     * 设备id: IMEI, Android 10起不再开放时用ANDROID_ID, 都没有时用本机保存的随机id
     */
    public static String getDeviceId(Context ctx) {
        // Each source is tried only when the one before gave null or "". BridgeTest shows
        // SDKUtils.getDeviceId returning null without the phone permission, which leads here to
        // ANDROID_ID.
        String deviceId = SDKUtils.getDeviceId(ctx);
        if (isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (isEmpty(deviceId)) {
            deviceId = SharedPreferencesUtil.getValue(ctx, "deviceId", "");
            if (isEmpty(deviceId)) {
                // A random UUID without hyphens is 32 hex characters. It is saved under
                // "deviceId", so later calls return the same id instead of generating a new one.
                deviceId = UUID.randomUUID().toString().replace("-", "");
                SharedPreferencesUtil.saveValue(ctx, "deviceId", deviceId);
            }
        }
        return deviceId;
    }

    public static String getVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives "" rather than an exception, so callers comparing against
            // update settings see an empty version.
            return "";
        }
    }

    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes positive, so byte -1 prints as "ff"; the
                // result is always 32 lowercase hex characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions from an unavailable algorithm or charset become an unchecked one,
            // so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * 打印Facebook后台需要填写的key hash
     */
    public static void getLogKeyHash(Activity act) {
        try {
            Signature[] signatures = act.getPackageManager()
                    .getPackageInfo(act.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                // "SHA" selects SHA-1. Its 20-byte digest is Base64 encoded without line breaks,
                // giving one log line per signing certificate.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e(TAG, "KeyHash: " + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            Log.e(TAG, "getLogKeyHash: " + e.getMessage());
        }
    }
}
