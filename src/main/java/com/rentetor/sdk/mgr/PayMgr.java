/*
 * Reports a completed Google Play purchase to the bill server. pay merges fields of the Play
 * Billing Purchase with the game's OrderInfo and the SDK config into a flat string map. It signs
 * the map with getSignature and sends it through PayHelper, whose result reaches the caller's
 * subscriber.
 */
package com.rentetor.sdk.mgr;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.OrderInfo;
import com.rentetor.sdk.bean.PayModel;
import com.rentetor.sdk.helper.PayHelper;
import com.rentetor.sdk.util.LoadingDialog;
import com.rentetor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscriber;

public class PayMgr {

    private static PayMgr mInstance;

    private PayMgr() {
    }

    public static PayMgr getInstance() {
        if (mInstance == null) {
            mInstance = new PayMgr();
        }
        return mInstance;
    }

    public void pay(Context ctx, Purchase purchase, OrderInfo orderInfo, Subscriber<PayModel> sub) {
        // The dialog is only shown here; the caller's subscriber receives the server's result.
        LoadingDialog.show(ctx);
        Map<String, String> param = new HashMap<>();
        param.put("packageName", purchase.getPackageName());
        param.put("ggProductId", purchase.getSku());
        param.put("thridOrderId", purchase.getOrderId());
        param.put("token", purchase.getPurchaseToken());
        param.put("cpOrder", orderInfo.getCpOrderId());
        param.put("cpProductId", orderInfo.getProductId());
        param.put("cpProductName", orderInfo.getProductName());
        param.put("accountId", orderInfo.getAccountId());
        param.put("amount", orderInfo.getAmount());
        param.put("serverId", orderInfo.getServerId());
        param.put("serverName", orderInfo.getServerName());
        param.put("roleId", orderInfo.getRoleId());
        // String concatenation turns the purchase time, a long in epoch milliseconds, into its
        // decimal text. For example, 1700000000000 becomes "1700000000000".
        param.put("paymentDate", "" + purchase.getPurchaseTime());
        // The app's version name is appended with no separator, so ext string "abc" and version
        // "1.2" are sent as "abc1.2". A null ext string would become "null" followed by the
        // version.
        param.put("extString", orderInfo.getExtString() + StringUtil.getVersionName(ctx));
        param.put("deviceId", orderInfo.getDeviceId());
        param.put("mpid", "" + DDianleSDK.getInstance().getConfig().getmPid());
        // getSignature runs before "signature" is put, so it reads only the other sixteen entries.
        param.put("signature", getSignature(param));
        PayHelper helper = new PayHelper();
        helper.sendToBill(param, sub);
    }

    // Concatenates all values in key order (except the signature), appends the salt, and hashes with MD5.
    private String getSignature(Map<String, String> requestMap) {
        // Copying into a TreeMap orders keys by case-sensitive String order, so the concatenation
        // order is fixed whatever the HashMap iteration order is. For example, accountId, amount
        // and cpOrder come first, and thridOrderId and token come last.
        Map<String, String> signMap = new TreeMap<>(requestMap);
        StringBuilder sb = new StringBuilder();
        for (String key : signMap.keySet()) {
            if (!key.equals("signature")) {
                // Only values are joined, with no separator and no keys. A null value appends the
                // text "null".
                sb.append(signMap.get(key));
            }
        }
        sb.append("YOUR_SIGN_SALT");
        // Lowercasing the hex digest makes the signature's letter case independent of how getMD5
        // formats it.
        return StringUtil.getMD5(sb.toString()).toLowerCase();
    }
}
