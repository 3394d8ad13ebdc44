/*
 * Static helpers that read text and key=value settings from the app's assets, and query the
 * package manager, connectivity and telephony services for manifest meta-data, version code,
 * network state and device id. Each method catches its own failures and falls back to a default
 * (null, empty string, zero or false) instead of throwing, so callers must check what comes back.
 * The methods share no state, and each one opens and closes its own readers.
 */
package com.rentetor.multisdklibrary.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class SDKUtils {

    /**
     * Reads the whole asset at filePath and joins its lines with the line breaks dropped, so lines
     * "{" and "\"a\":1}" become "{\"a\":1}". Returns null when the asset cannot be opened or read,
     * because result is only set after the loop finishes.
     */
    public static String getAssetConfigs(Context context, String filePath) {
        InputStreamReader is = null;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String result = null;
        try {
            is = new InputStreamReader(context.getAssets().open(filePath));
            br = new BufferedReader(is);
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing the buffered reader does not skip
            // the attempt on the wrapped stream reader.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @SuppressLint("NewApi")
    public static Map<String, String> getAssetPropConfig(Context context, String fileName) {
        InputStreamReader is = null;
        BufferedReader br = null;
        Properties pro = null;
        Map<String, String> MapProperties = null;
        try {
            is = new InputStreamReader(context.getAssets().open(fileName));
            br = new BufferedReader(is);
            pro = new Properties();
            pro.load(br);
            String key;
            String value;
            MapProperties = new HashMap<String, String>();
            Iterator<String> iterator = pro.stringPropertyNames().iterator();
            while (iterator.hasNext()) {
                key = iterator.next().toString().trim();
                value = pro.getProperty(key).trim();
                // If two property names trim to the same key, the first one seen is kept and later
                // ones are ignored.
                if (!MapProperties.containsKey(key)) {
                    MapProperties.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MapProperties = null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return MapProperties;
    }

    /**
     * Returns true only when there is an active network that reports itself available. With no
     * active network, info is null, and the exception from the call on it is caught and reported
     * as false.
     */
    public static boolean isNetworkAvailable(Activity activity) {
        boolean netstate = false;
        try {
            ConnectivityManager connectivity = (ConnectivityManager) activity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            netstate = info.isAvailable();
        } catch (Exception e) {
            e.printStackTrace();
            netstate = false;
        }
        return netstate;
    }

    /**
     * Looks up key in the manifest's application meta-data and turns the value into text with
     * String.valueOf, so an integer 5 becomes "5". Returns an empty string when the key is absent,
     * there is no meta-data block, or the lookup throws.
     */
    public static String getMetaData(Context mContext, String key) {
        String metaVal = "";

        try {
            PackageManager packageManager = mContext.getPackageManager();
            String packageName = mContext.getPackageName();
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                if (applicationInfo.metaData.containsKey(key)) {
                    metaVal = String.valueOf(applicationInfo.metaData.get(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaVal;
    }

    /**
     * Reads the versionCode of this app's own package, and returns 0 if the package lookup throws
     * NameNotFoundException.
     */
    public static int getVersionCode(Context cxt) {
        int versionCode = 0;
        PackageManager manager = cxt.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(cxt.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns the telephony device id, or null when the call throws SecurityException. The system
     * service lookup sits outside the try, so only the id read is guarded.
     */
    public static String getDeviceId(Context context) {
        String device_id = null;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            device_id = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return device_id;
    }

    /**
     * Lists the root asset names and opens KEY.INF only if it is among them, so a missing file
     * yields an empty string rather than an exception. Its lines are concatenated with no
     * separators.
     */
    public static String getKey(Context context) {
        String Key = "";
        AssetManager am = context.getAssets();

        BufferedReader br = null;
        try {
            String[] files = am.list("");

            for (int i = 0; i < files.length; i++) {
                if (files[i].equals("KEY.INF")) {
                    br = new BufferedReader(new InputStreamReader(context
                            .getResources().getAssets().open("KEY.INF")));
                    break;
                }
            }

            if (br != null) {
                String line = "";
                while ((line = br.readLine()) != null) {
                    Key += line;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // always hand back what was read so far, whatever went wrong
            return Key;
        }
    }
}
