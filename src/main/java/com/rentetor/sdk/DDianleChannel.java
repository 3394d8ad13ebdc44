/*
 * Connects the multi-channel calls to DDianleSDK and reports outcomes through MultiSDK.onResult as
 * numeric codes: 3 login success, 4 login failure, 11 logout, 7 payment, 14 and 15 share success
 * and failure. When channelClass names this class, ReflectFactory returns this one object for both
 * type 1 and type 2, since it extends MultiSdkFunction and implements IActivityListener. init must
 * follow ReflectFactory.init and MultiSDK.setContext because it reads their config map and
 * Activity, and pay uses the pid init parsed, 0 before that. isFunctionSupport is not overridden
 * and returns false.
 */
package com.rentetor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.rentetor.bridge.bean.PayParams;
import com.rentetor.bridge.bean.RoleInfoBean;
import com.rentetor.multisdklibrary.sdk.MultiSDK;
import com.rentetor.multisdklibrary.sdk.MultiSdkFunction;
import com.rentetor.multisdklibrary.sdk.inface.IActivityListener;
import com.rentetor.multisdklibrary.sdk.utils.ReflectFactory;
import com.rentetor.sdk.bean.OrderInfo;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.callback.LoginCallback;
import com.rentetor.sdk.callback.PayTdCallback;
import com.rentetor.sdk.callback.ShareCallback;
import com.rentetor.sdk.thrid.facebook.FacebookSDK;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点乐SDK渠道: 把多渠道层的调用接到DDianleSDK, 结果通过MultiSDK回传
 */
public class DDianleChannel extends MultiSdkFunction implements IActivityListener {
    private static final String TAG = "DDianleChannel";
    private int pid;

    @Override
    public void init() {
        Activity activity = MultiSDK.getInstance().getContext();
        Map<String, String> config = ReflectFactory.getInstance().getConfig();
        // parseInt throws NumberFormatException when pid is missing or not an integer, so init
        // stops before DDianleSDK is set up, whereas a missing isDebug just reads as false.
        pid = Integer.parseInt(config.get("pid"));
        DDianleSDK.getInstance().init(activity, config.get("appId"), config.get("appKey"),
                Boolean.parseBoolean(config.get("isDebug")));
        FacebookSDK.init(activity);
    }

    @Override
    public void login(Activity context, String locale) {
        DDianleSDK.getInstance().login(locale, new LoginCallback() {
            @Override
            public void loginSuccess(UserInfoModel userInfo) {
                // JSONObject.put removes a key whose value is null, so a user with no token gives
                // JSON without a token key.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("result", "success");
                    jo.put("uid", userInfo.getUId());
                    jo.put("userName", userInfo.getUserName());
                    jo.put("token", userInfo.getToken());
                    jo.put("userType", userInfo.getUserType());
                } catch (JSONException e) {
                    // A failed put is only printed; the partly filled object is still sent as code
                    // 3.
                    e.printStackTrace();
                }
                MultiSDK.getInstance().onResult(3, jo.toString());
            }

            @Override
            public void loginFailed() {
                // Failure sends fixed JSON holding only result, while logout below sends the bare
                // text success, not JSON.
                MultiSDK.getInstance().onResult(4, "{\"result\":\"failed\"}");
            }

            @Override
            public void logout() {
                MultiSDK.getInstance().onResult(11, "success");
            }
        });
    }

    @Override
    public void pay(PayParams params) {
        // Ten fields are copied, money into amount and orderId into cpOrderId; googleProductId
        // stays null, and role name, role level, gems and VIP level are not carried over.
        OrderInfo order = new OrderInfo();
        order.setCpOrderId(params.getOrderId());
        order.setProductId(params.getProductId());
        order.setProductName(params.getProductName());
        order.setAccountId(params.getAccountId());
        order.setAmount(params.getMoney());
        order.setServerId(params.getServerId());
        order.setServerName(params.getServerName());
        order.setRoleId(params.getRoleId());
        order.setExtString(params.getExtString());
        order.setDeviceId(params.getDeviceId());
        // PayTdCallback has one method, so every call of it is reported as code 7 with result
        // success.
        DDianleSDK.getInstance().Pay(order, pid, new PayTdCallback() {
            @Override
            public void payTdCall(String orderId, String productId, String amount, String currency,
                                  String productName, String payType, String originalJson) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("result", "success");
                    jo.put("orderId", orderId);
                    jo.put("productId", productId);
                    jo.put("amount", amount);
                    jo.put("currency", currency);
                    jo.put("productName", productName);
                    jo.put("payType", payType);
                    // originalJson is stored as a string value, so it arrives escaped inside the
                    // message rather than as a nested object.
                    jo.put("originalJson", originalJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MultiSDK.getInstance().onResult(7, jo.toString());
            }
        });
    }

    @Override
    public void logout(Activity context) {
        DDianleSDK.getInstance().logout();
    }

    @Override
    public void submitData(int event, RoleInfoBean roleInfo, Activity context) {
        // Only logs; roleInfo must be non-null since getRoleId is read, and event is not checked.
        Log.e(TAG, "submitData event=" + event + " roleId=" + roleInfo.getRoleId());
    }

    @Override
    public void extFunction(String extStr) {
        // Commands match exactly and case-sensitively; null or any other text only reaches the log
        // line.
        if ("showFloatWindow".equals(extStr)) {
            DDianleSDK.getInstance().showFloatWindow();
        } else if ("hideFloatWindow".equals(extStr)) {
            DDianleSDK.getInstance().hideFloatWindow();
        } else {
            Log.e(TAG, "extFunction not supported: " + extStr);
        }
    }

    @Override
    public void share(short shareType, String shareUrl) {
        DDianleSDK.getInstance().facebookShare(shareType, shareUrl, new ShareCallback() {
            @Override
            public void shareSuccess() {
                MultiSDK.getInstance().onResult(14, "success");
            }

            @Override
            public void shareFailed() {
                MultiSDK.getInstance().onResult(15, "failed");
            }
        });
    }

    /**
     * Among the lifecycle hooks only onDestroy and onActivityResult reach DDianleSDK; the others
     * are empty.
     */
    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        DDianleSDK.getInstance().onDestory();
    }

    @Override
    public void onNewIntent(Intent intent, Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        DDianleSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
