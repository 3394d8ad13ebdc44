/*
 * Singleton created on first getInstance; setContext must run before a channel's init, which reads
 * the Activity through getContext.
 */
package com.rentetor.multisdklibrary.sdk;

import android.app.Activity;
import android.util.Log;

import com.rentetor.multisdklibrary.sdk.inface.ISdkResultListener;

/**
 * 多渠道层: 持有游戏的Activity, 把渠道的结果交给桥接层的监听
 */
public class MultiSDK {
    private static MultiSDK instance;
    private Activity context;
    private ISdkResultListener listener;

    public static MultiSDK getInstance() {
        if (instance == null) {
            instance = new MultiSDK();
        }
        return instance;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public Activity getContext() {
        return context;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setSDKListener(ISdkResultListener listener) {
        this.listener = listener;
    }

    /**
     * Every result is logged first; with no listener set it goes no further, so results reported
     * before setSDKListener are lost.
     */
    public void onResult(int resultCode, String message) {
        Log.e("MultiSDK", "onResult " + resultCode + ": " + message);
        if (listener != null) {
            listener.onResult(resultCode, message);
        }
    }
}
