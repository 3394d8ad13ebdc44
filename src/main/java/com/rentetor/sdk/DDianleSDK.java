/*
 * Process-wide SDK entry point that a host game calls to set up configuration, log in, pay through
 * Google billing, share to Facebook and show or hide a floating window. init must come first: it
 * stores the host Activity and fills the config, and login, payment, logout and the float window
 * show and hide methods return early while inited is false. Login state, the login callback and
 * the current user are kept as fields on the single instance. The floating window itself lives in
 * the static LogicUtil.manager, which several methods here dismiss, show or clear.
 */
package com.rentetor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rentetor.multisdklibrary.sdk.utils.SDKUtils;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.OrderInfo;
import com.rentetor.sdk.bean.UniuConfigBean;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.callback.LoginCallback;
import com.rentetor.sdk.callback.PayTdCallback;
import com.rentetor.sdk.callback.ShareCallback;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.floatwindow.FloatWindowManager;
import com.rentetor.sdk.mgr.LoginMgr;
import com.rentetor.sdk.thrid.facebook.FacebookShare;
import com.rentetor.sdk.thrid.google.GooglePay;
import com.rentetor.sdk.util.LogicUtil;
import com.rentetor.sdk.util.SharedPreferencesUtil;

import java.util.Map;

public class DDianleSDK {
    private Activity mContext = null;
    /**
     * Public and static, so it can be read directly as well. getInstance creates it lazily.
     */
    public static DDianleSDK mInstance = null;
    private UniuConfigBean mConfig = new UniuConfigBean();
    private UserInfoModel userInfo;

    public static String TAG = "DDianleSDK";
    public LoginCallback mLoginCallback;
    public Map<String,String> mSkuDetailMap;
    public boolean clickSwitch = false;
    public boolean dismissFloatCircle = false;
    public String localeLanguage = "6";

    private boolean inited = false;

    public boolean isLogined = false;//true未退出登录，false已退出登录
    public boolean fbUserWantCheck = false;
    public int currentUserType = 1;//当前用户类型

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized DDianleSDK getInstance() {
        if (mInstance == null) {
            mInstance = new DDianleSDK();
        }
        return mInstance;
    }

    /**
     * 初始化sdk
     * @param context
     * @param appId
     * @param appKey
     * @param isDebug 是否是debug模式
     */
    public void init(final Activity context, String appId, String appKey, boolean isDebug) {
        // The Activity is kept for later calls: login, payment, saving preferences and posting to
        // the UI thread all use it.
        this.mContext = context;
        mConfig.setAppId(appId);
        mConfig.setAppKey(appKey);
        mConfig.setIsDebug(isDebug, context);
        inited = true;
        // Loads localized strings from the globalizationLang.json asset. If reading fails,
        // getAssetConfigs returns null, and that null is what gets passed on.
        LanguageBean.initLangeageBean(SDKUtils.getAssetConfigs(context, "globalizationLang.json"));
    }

    /***
     *
     * @param locale  语言
     * @param callback 回调
     */
    public void login(String locale, final LoginCallback callback) {
        if (!inited) {
            return;
        }

        Log.e(TAG, "begin login,locale->"+locale);
        localeLanguage = locale;
        LogicUtil.initFloatWindow(mContext);

        mLoginCallback = callback;
        if (LogicUtil.checkAutoLogin(mContext)) {
            LoginMgr.getInstance().autoLogin(mContext);
        } else {
            LogicUtil.viewLogin(mContext);
        }
    }

    /***
     *
     * @param order
     * @param payTdCall
     */
    public void Pay(OrderInfo order, int pid,PayTdCallback payTdCall ) {
        if (!inited) {
            Log.e(TAG, "begin uniu pay");
            return;
        }

        if (mContext == null) {
            Log.e(TAG, "pay fail,activity is null");
            return;
        }
        mConfig.setmPid(pid);

        order.setGoogleProductId(Constant.googleSGMYPayMap.get(order.getProductId()));
        GooglePay.getInstance().pay(mContext, order, payTdCall);

    }

    /**
     * 退出登录，
     *
     *
     */
    public void logout() {
        if (!inited) {
            return;
        }
        if (LogicUtil.manager != null ){
            LogicUtil.manager.dismiss();
            FloatWindowManager.isHide = false;
            LogicUtil.manager = null;
        }
        setUserInfo(null);
        if (mLoginCallback != null && isLogined) {
            mLoginCallback.logout();
            isLogined = false;
        }
        // Only user type 4 raises fbUserWantCheck, and nothing here clears it.
        if (currentUserType == 4)
            fbUserWantCheck = true;
        SharedPreferencesUtil.saveValue(mContext, "autoLoginChecked",
                "nochecked");
    }

    /** Facebook分享
     * @param shareType 分享类型(3、视频，其他、图片)
     * @param url 分享的内容(图片或视频的路径)
     * @param scallback 分享的回调
     */
    public void facebookShare(short shareType, String url, ShareCallback scallback) {
        // Types 1 and 2 and any unknown value all share an image; only type 3 shares a video. This
        // method does not check inited.
        switch (shareType) {
            case 1:
                FacebookShare.getInstance().shareImage(mContext, url, scallback);
                break;
            case 2:
                FacebookShare.getInstance().shareImage(mContext, url,  scallback);
                break;
            case 3:
                FacebookShare.getInstance().shareVideo(mContext, url, scallback);
                break;
            default:
                FacebookShare.getInstance().shareImage(mContext, url, scallback);
                break;
        }
    }

    /**
     * 隐藏浮窗
     */
    public void hideFloatWindow() {
        if (!inited) {
            return;
        }
        // Posted to the host Activity's UI thread. It does nothing if no float window has been
        // created yet.
        this.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LogicUtil.manager != null) {
                    FloatWindowManager.isHide = true;
                    LogicUtil.manager.dismiss();
                    dismissFloatCircle = false;
                }
            }
        });
    }

    /**
     * 显示浮窗
     */
    public void showFloatWindow() {
        if (!inited) {
            return;
        }
        this.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (LogicUtil.manager != null) {
                    FloatWindowManager.isHide = false;
                    LogicUtil.manager.show();
                }
            }
        });
    }

    /**
     * Returns the existing window, or else a new FloatWindowManager that is not stored in
     * LogicUtil.manager, so repeated calls before one exists each create a separate window.
     * Returns null only if no instance was ever created.
     */
    public FloatWindowManager getFloatWindowManager() {
        if (mInstance != null) {
            if(LogicUtil.manager == null) {
                return new FloatWindowManager(mContext);
            } else {
                return LogicUtil.manager;
            }
        } else {
            return null;
        }
    }

    public Context getContext() {
        return mContext;
    }

    public UniuConfigBean getConfig() {
        return mConfig;
    }

    /**userInfo
     * 用户信息
     */
    public UserInfoModel getUserInfo() {
        return userInfo;
    }

    /**userInfo*/
    public void setUserInfo(UserInfoModel userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 释放资源
     */
    public void onDestory() {
        // Only dismisses the window. Unlike logout, it leaves LogicUtil.manager referenced and the
        // user and login state unchanged.
        if (mInstance != null
                && LogicUtil.manager != null) {
            LogicUtil.manager.dismiss();
        }
    }

    /**
     * 添加ActivityResult方法
     *
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results from the host are passed on only to FacebookShare.
        FacebookShare.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
