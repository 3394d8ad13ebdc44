/*
 * Hosts a WebView that loads an asset page and lets its script call Java by name, while
 * nativeInvokeJS calls back into the page. A page call is posted to the UI thread, where invoke
 * finds a public @CalledByJS method with the same name and argument count and passes each JSON
 * element as a String. Subclasses supply pageFinished, run whenever the WebView client reports a
 * finished load, and their own @CalledByJS methods.
 */
package com.rentetor.sdk.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.util.CalledByJS;
import com.rentetor.sdk.util.LoadingDialog;
import com.rentetor.sdk.util.SharedPreferencesUtil;
import com.rentetor.sdk.util.StringUtil;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 承载SDK网页的基类: 页面通过 DDianle.call(方法名, 参数JSON数组) 调用标记了@CalledByJS的方法
 */
public abstract class BaseWebViewActivity extends Activity {

    private static final String TAG = "BaseWebViewActivity";
    public static final String JS_NAME = "DDianle";
    protected WebView mWebView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // JavaScript and the DDianle object are set before loadUrl, since an interface added later
        // only appears after the next page load.
        mWebView.addJavascriptInterface(new JSBridge(), JS_NAME);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                pageFinished();
            }
        });
        setContentView(mWebView);
        mWebView.loadUrl("file:///android_asset/" + getIntent().getStringExtra("uri"));
    }

    /**
     * 页面加载完成
     */
    public abstract void pageFinished();

    public class JSBridge {
        @JavascriptInterface
        public void call(final String method, final String args) {
            // Bridge calls arrive on a WebView background thread, so invoke runs later on the UI
            // thread and the page's call returns before it finishes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invoke(method, args);
                }
            });
        }
    }

    private void invoke(String name, String args) {
        try {
            JSONArray ja = new JSONArray(args == null ? "[]" : args);
            // getMethods returns inherited public methods too, in no fixed order, so which of two
            // same-name, same-arity @CalledByJS methods runs is unspecified.
            for (Method m : getClass().getMethods()) {
                if (m.getName().equals(name) && m.isAnnotationPresent(CalledByJS.class)
                        && m.getParameterTypes().length == ja.length()) {
                    Object[] params = new Object[ja.length()];
                    for (int i = 0; i < params.length; i++) {
                        // Elements become Strings, e.g. [5,true] gives "5" and "true"; a target
                        // with non-String parameters makes invoke throw IllegalArgumentException,
                        // which is only logged, like args that is not an array.
                        params[i] = ja.getString(i);
                    }
                    m.invoke(this, params);
                    return;
                }
            }
            Log.e(TAG, "no @CalledByJS method " + name + " for " + args);
        } catch (Exception e) {
            Log.e(TAG, "call " + name + " failed", e);
        }
    }

    /**
     * 调用页面的js方法, 参数都作为字符串传入
     */
    public void nativeInvokeJS(String function, Object... args) {
        // Produces e.g. onLogin("5","null") for nativeInvokeJS("onLogin", 5, null): arguments are
        // quoted by JSONObject.quote, the function name is inserted as given, and the script's
        // result is discarded.
        StringBuilder sb = new StringBuilder(function).append("(");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(JSONObject.quote(String.valueOf(args[i])));
        }
        sb.append(")");
        Log.e(TAG, "nativeInvokeJS: " + sb);
        mWebView.evaluateJavascript(sb.toString(), null);
    }

    /**
     * Gives an empty object with no user and omits null fields; the key here is username, unlike
     * userName in DDianleChannel's login result.
     */
    public JSONObject userInfoToJSON() {
        JSONObject jo = new JSONObject();
        UserInfoModel user = DDianleSDK.getInstance().getUserInfo();
        if (user != null) {
            try {
                jo.put("uid", user.getUId());
                jo.put("username", user.getUserName());
                jo.put("token", user.getToken());
                jo.put("userType", user.getUserType());
                jo.put("changedPassword", user.getChangedPassword());
                jo.put("bindType", user.getBindType());
                jo.put("email", user.getEmail());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jo;
    }

    /**
     * 保存登录账号, 下次自动登录时使用
     */
    public void saveAccountHistory() {
        UserInfoModel user = DDianleSDK.getInstance().getUserInfo();
        if (user == null) {
            return;
        }
        // Four entries are written only when a user exists; sign is StringUtil.getMD5 of the user
        // name followed by the token, and a null part joins as the text null.
        SharedPreferencesUtil.saveValue(this, "username", user.getUserName());
        SharedPreferencesUtil.saveValue(this, "pwMD5", user.getToken());
        SharedPreferencesUtil.saveValue(this, "sign", StringUtil.getMD5(user.getUserName() + user.getToken()));
        SharedPreferencesUtil.saveValue(this, "userType", user.getUserType());
    }

    @CalledByJS
    public void close() {
        finish();
    }

    public String getValue(String key, String defValue) {
        return SharedPreferencesUtil.getValue(this, key, defValue);
    }

    public void showLoading() {
        LoadingDialog.show(this);
    }
}
