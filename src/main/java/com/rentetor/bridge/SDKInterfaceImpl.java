/*
 * Implements SDKInterface by translating between the game's JSON strings and MultiSdkFunction
 * calls. init has to run first. It captures UnityPlayer.currentActivity as the context used by
 * login, logout and setUserInfo. It also registers a listener that turns SDK result codes into
 * named Unity callbacks sent through SDKManager. pay and setUserInfo parse JSON into bean objects.
 * When a required key is missing or mistyped, they print the stack trace and drop the request.
 */
package com.rentetor.bridge;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.rentetor.bridge.bean.PayParams;
import com.rentetor.bridge.bean.RoleInfoBean;
import com.rentetor.bridge.inface.SDKInterface;
import com.rentetor.multisdklibrary.sdk.MultiSDK;
import com.rentetor.multisdklibrary.sdk.MultiSdkFunction;
import com.rentetor.multisdklibrary.sdk.inface.ISdkResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKInterfaceImpl implements SDKInterface {
    /**
     * This is null until init runs.
     */
    private Activity mContext;

    @Override
    public void init() {
        Log.e("BridgeLayer", "==初始化==");
        // The activity is captured once here, so a later change of UnityPlayer.currentActivity is
        // not picked up.
        mContext = UnityPlayer.currentActivity;
        MultiSDK.getInstance().setSDKListener(new ISdkResultListener() {
            @Override
            public void onResult(int resultCode, String message) {
                JSONObject jo = null;
                // Codes 3 and 4 become LoginCallback, codes 7 to 9 PayCallback, and codes 11 and
                // 12 LogoutCallback. Code 13 becomes sdkGetADID, and codes 14 and 15 become
                // SharedCallback with "success" or "failed". Any other code is ignored. Apart from
                // code 10 and the share codes, the message is forwarded unchanged.
                switch (resultCode) {
                    case 4:
                    case 3:
                        SDKManager.javaSendMessageToUnity("LoginCallback", message);
                        break;
                    case 7:
                    case 8:
                    case 9:
                        SDKManager.javaSendMessageToUnity("PayCallback", message);
                        break;
                    case 10:
                        try {
                            // Code 10 adds a "state":"paying" entry to the message object. If the
                            // message does not parse as a JSON object, an empty object "{}" is
                            // sent to PayCallback instead.
                            jo = new JSONObject(String.valueOf(message));
                            jo.put("state", "paying");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            jo = new JSONObject();
                        }
                        SDKManager.javaSendMessageToUnity("PayCallback", jo.toString());
                        break;
                    case 12:
                    case 11:
                        SDKManager.javaSendMessageToUnity("LogoutCallback", message);
                        break;
                    case 13:
                        SDKManager.javaSendMessageToUnity("sdkGetADID", message);
                        break;
                    case 14:
                        SDKManager.javaSendMessageToUnity("SharedCallback", "success");
                        break;
                    case 15:
                        SDKManager.javaSendMessageToUnity("SharedCallback", "failed");
                        break;
                }
            }
        });
    }

    @Override
    public void login(String locale) {
        Log.e("BridgeLayer", "==登陆==");
        MultiSdkFunction.getInstance().login(mContext, locale);
    }

    @Override
    public void pay(String param) {
        Log.e("BridgeLayer", "==支付==");
        PayParams payParams = new PayParams();
        try {
            // Every key is required, because getString and getInt throw on a missing key. A
            // payload lacking extString, for example, never reaches the SDK. GemsCount and
            // vipLevel must be numbers or numeric strings.
            JSONObject jo = new JSONObject(param);
            payParams.setOpenGooglePay(jo.getString("openGooglePay"));
            payParams.setOpenMolPay(jo.getString("openMolPay"));
            payParams.setMoney(jo.getString("money"));
            payParams.setProductId(jo.getString("productId"));
            payParams.setProductName(jo.getString("productName"));
            payParams.setOrderId(jo.getString("orderId"));
            payParams.setAccountId(jo.getString("accountId"));
            payParams.setRoleId(jo.getString("roleId"));
            payParams.setRoleName(jo.getString("roleName"));
            payParams.setRoleLevel(jo.getString("roleLevel"));
            payParams.setServerId(jo.getString("serverId"));
            payParams.setServerName(jo.getString("serverName"));
            payParams.setDanceClubName(jo.getString("danceClubName"));
            payParams.setGemsCount(jo.getInt("GemsCount"));
            payParams.setVipLevel(jo.getInt("vipLevel"));
            payParams.setDeviceId(jo.getString("deviceId"));
            payParams.setExtString(jo.getString("extString"));
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning here skips the SDK call entirely, and no failure is reported to Unity.
            return;
        }

        MultiSdkFunction.getInstance().pay(payParams);
    }

    @Override
    public void logout() {
        Log.e("BridgeLayer", "==退出==");
        MultiSdkFunction.getInstance().logout(mContext);
    }

    @Override
    public void setUserInfo(int event, String info) {
        Log.e("BridgeLayer", "==用户信息==" + info + "---" + event);
        RoleInfoBean rib = new RoleInfoBean();
        JSONObject jo;
        // Event 4 stores the raw info string without parsing, and every other bean field stays
        // unset. All other events need the full role JSON.
        if (event == 4) {
            rib.setExcString(info);
        } else {
            try {
                jo = new JSONObject(info);
                // Here serverId, roleId and roleLevel are read as ints, whereas pay reads the same
                // keys as strings.
                rib.setServerId(jo.getInt("serverId"));
                rib.setServerName(jo.getString("serverName"));
                rib.setRoleId(jo.getInt("roleId"));
                rib.setRoleName(jo.getString("roleName"));
                rib.setRoleLevel(jo.getInt("roleLevel"));
                // The profession and balance id and name are fixed values, not read from the JSON.
                rib.setProfessionId("0");
                rib.setPorfessionName("无");
                rib.setGender(jo.getString("roleSex"));
                rib.setPower(jo.getInt("rolePower"));
                rib.setVipLevel(jo.getInt("vipLevel"));
                rib.setBalanceId(1);
                rib.setBalanceName("钻石");
                rib.setBalanceNum(jo.getInt("mGems"));
                rib.setPartyId(jo.getInt("dgId"));
                rib.setPartyName(jo.getString("dgName"));
                rib.setPartyRoleId(jo.getInt("partyRoleId"));
                rib.setPartyRoleName(jo.getString("partyRoleName"));
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        // This is reached with the raw-string bean for event 4, or with a fully parsed bean
        // otherwise. A parse failure returns before this call.
        MultiSdkFunction.getInstance().submitData(event,  rib, mContext);
    }

    @Override
    public void extFunction(String extStr) {
        // extFunction and share pass their arguments straight to MultiSdkFunction without parsing.
        MultiSdkFunction.getInstance().extFunction(extStr);
    }

    @Override
    public void share(short shareType, String shareUrl) {
        MultiSdkFunction.getInstance().share(shareType, shareUrl);
    }
}
