/*
 * Static bridge that Unity calls to reach a native SDK implementation and a few Android services.
 * init must run first with an Activity: it stores that Activity as Unity's current activity,
 * builds the single SDKManager and its SDKInterfaceImpl, and initialises the SDK. Most later calls
 * read the static sdkManager without a null check, so they need init to have run. Results go back
 * to Unity through javaSendMessageToUnity, which posts UnitySendMessage onto the UI thread, so
 * callbacks arrive after the calling method has returned.
 */
package com.rentetor.bridge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.rentetor.bridge.constants.U3DPermissionEnum;
import com.rentetor.bridge.inface.SDKInterface;
import com.rentetor.multisdklibrary.sdk.utils.PhotoActivity;

public class SDKManager {
    private SDKInterface sdk;
    private Context mContext;
    private static SDKManager sdkManager;

    private SDKManager() {

    }

    public static SDKInterface getSDKInterface() {
        // Unlike the other entry points, this one tolerates being called before init and returns
        // null instead of throwing.
        if (sdkManager == null) return null;
        return sdkManager.sdk;
    }

    public static void init(Context context) {
        // The context is cast to Activity, so passing a plain application Context fails here with
        // a ClassCastException before any state is set.
        UnityPlayer.currentActivity = (Activity) context;
        // Each init call replaces the previous singleton and SDK instance rather than reusing
        // them.
        sdkManager = new SDKManager();
        sdkManager.mContext = context;
        sdkManager.sdk = new SDKInterfaceImpl();
        if (sdkManager.sdk != null) {
            sdkManager.sdk.init();
        }
    }

    public static void login(java.lang.String loginType) {
        if (sdkManager.sdk != null) {
            sdkManager.sdk.login(loginType);
        }
    }

    public static void pay(java.lang.String param) {
        if (sdkManager.sdk != null) {
            sdkManager.sdk.pay(param);
        }
    }

    public static void logout() {
        if (sdkManager.sdk != null) {
            sdkManager.sdk.logout();
        }
    }

    public static void setUserInfo(int dataType, java.lang.String info) {
        if (sdkManager.sdk != null) {
            sdkManager.sdk.setUserInfo(dataType, info);
        }
    }

    /**
     * Does not touch the SDK and works without init, but it needs UnityPlayer.currentActivity to
     * be set. The Unity target object and method names, the folder and file names and the photo
     * size are passed as extras for PhotoActivity to read, with type "TakePhoto".
     */
    public static void SettingAvaterFromCamera(String strObjectName, String strFuncName,
                                               String folderName, String strFileName, int photoSize) {
        Activity activity = UnityPlayer.currentActivity;
        Intent mIntent = new Intent(activity, PhotoActivity.class);
        mIntent.putExtra("type", "TakePhoto");
        mIntent.putExtra("packageName", activity.getPackageName());
        mIntent.putExtra("objectName", strObjectName);
        mIntent.putExtra("funcName", strFuncName);
        mIntent.putExtra("folderName", folderName);
        mIntent.putExtra("fileName", strFileName);
        mIntent.putExtra("photoSize", photoSize);
        activity.startActivity(mIntent);
    }

    /**
     * Same intent as SettingAvaterFromCamera except that the type extra is "OpenAlbum".
     */
    public static void SettingAvaterFromPhotoLibrary(String strObjectName, String strFuncName,
                                                     String folderName, String strFileName, int photoSize) {
        Activity activity = UnityPlayer.currentActivity;
        Intent mIntent = new Intent(activity, PhotoActivity.class);
        mIntent.putExtra("type", "OpenAlbum");
        mIntent.putExtra("packageName", activity.getPackageName());
        mIntent.putExtra("objectName", strObjectName);
        mIntent.putExtra("funcName", strFuncName);
        mIntent.putExtra("folderName", folderName);
        mIntent.putExtra("fileName", strFileName);
        mIntent.putExtra("photoSize", photoSize);
        activity.startActivity(mIntent);
    }

    public static void share(short shareType, java.lang.String shareUrl) {
        Log.e("Unity", "shareType-->" + shareType + ";shareUrl-->" + shareUrl);
        if (sdkManager.sdk != null) {
            sdkManager.sdk.share(shareType, shareUrl);
        }
    }

    public static void extFunction(java.lang.String extStr) {
        if (sdkManager.sdk != null) {
            sdkManager.sdk.extFunction(extStr);
        }
    }

    /**
     * Answers through the checkPermissionCallBack Unity method with the string "true" or "false"
     * rather than a return value. When no SDK is present it always reports "true". Otherwise the
     * short code is mapped to a permission name via U3DPermissionEnum.permissionMap and checked
     * against the current activity.
     */
    public static void checkPermission(short permissionCode) {
        Log.e("Unity", "checkPermission-->" + permissionCode);
        Activity mActivity = UnityPlayer.currentActivity;
        if (sdkManager.sdk == null) {
            javaSendMessageToUnity("checkPermissionCallBack", "true");
        } else {
            String permissionName = U3DPermissionEnum.permissionMap.get(permissionCode);
            Log.e("Unity", "checkPermission-->" + permissionName);
            int permissionCheck = ContextCompat.checkSelfPermission(mActivity, permissionName);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                javaSendMessageToUnity("checkPermissionCallBack", "true");
            } else {
                javaSendMessageToUnity("checkPermissionCallBack", "false");
            }
        }
    }

    /**
     * Only the no-SDK case sends getPermissionCallBack ("true"). In the other case the system
     * shows the request, and its outcome is delivered to the activity's onRequestPermissionsResult
     * with request code 0x1001, not to this class.
     */
    public static void getPermission(short permissionCode) {
        Log.e("Unity", "getPermission-->" + permissionCode);
        final Activity mActivity = UnityPlayer.currentActivity;
        if (sdkManager.sdk == null) {
            javaSendMessageToUnity("getPermissionCallBack", "true");
        } else {
            String permissionName = U3DPermissionEnum.permissionMap.get(permissionCode);
            Log.e("Unity", "getPermission-->" + permissionName);
            ActivityCompat.requestPermissions(mActivity, new String[]{
                    permissionName
            }, 0x1001);
        }
    }


    /**
     * The clipboard is written on the UI thread. The clip carries the label "Au2" and the given
     * text as plain text.
     */
    public static void copyToClipboard(String text) {
        Log.e("Unity", "copyToClipboard-->" + text);
        final Activity mActivity = UnityPlayer.currentActivity;
        final Context context = mActivity.getBaseContext();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager mClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Au2", text);
                mClipboard.setPrimaryClip(clip);
            }
        });
    }

    /**
     * Always targets the Unity GameObject named "UniuSDK". Because the send is posted to the UI
     * thread, a caller on another thread continues before the message is delivered.
     */
    public static void javaSendMessageToUnity(final String callbackName, final String messageContent) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("SDKManager", "##########callbackName = "
                        + callbackName + "#########messageContent= " + messageContent);
                UnityPlayer.UnitySendMessage("UniuSDK", callbackName, messageContent);
                Log.e("SDKManager", "SendOver");
            }
        });

    }

    /**
     * Overload for callers that choose their own target GameObject, for example a Unity object
     * other than "UniuSDK".
     */
    public static void javaSendMessageToUnity(final String ObjectName, final String callbackName, final String messageContent) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("SDKManager", "##ObjectName-->" + ObjectName + "##callbackName-->"
                        + callbackName + "##messageContent-->" + messageContent);
                UnityPlayer.UnitySendMessage(ObjectName, callbackName, messageContent);
                Log.e("SDKManager", "SendOver-->FullParam");
            }
        });
    }
}
