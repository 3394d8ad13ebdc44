/*
 * Reports whether an app is installed by asking PackageManager for its ApplicationInfo;
 * checkFacebookExist applies the same check to the fixed package name in facebookPkgName.
 */
package com.rentetor.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 检测app是否安装
 *
 */
public class CheckApkExist {
    private static String facebookPkgName = "com.facebook.katana";

    /**
     * 检测apk是否存在
     *
     * @param context
     * @param packageName 应用包名
     * @return 是否安装该软件
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // An empty or null name returns false without any lookup.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 检测是否有facebook app
     */
    public static boolean checkFacebookExist(Context context) {
        return checkApkExist(context, facebookPkgName);

    }
}
