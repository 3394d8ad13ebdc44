/*
 * Wraps Facebook login so that a ThirdCallback receives either status 1 with the user id, the
 * label FACEBOOK, the email and the access token string, or status 0 with empty strings. init must
 * run first: it starts the Facebook SDK and registers one LoginManager callback on a shared
 * CallbackManager. The host must forward activity results through onActivityResult for that
 * callback to fire. login stores the activity and callback in static fields read by that callback,
 * then either opens the login flow or reuses a cached valid token; both paths end in a Graph
 * request for id, name and email.
 */
package com.rentetor.sdk.thrid.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.rentetor.sdk.callback.ThirdCallback;
import com.rentetor.sdk.util.StringUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSDK {

    /**
     * Created by init and null until then; while it is null, onActivityResult does nothing.
     */
    private static CallbackManager manager;
    private static ThirdCallback mCallback;
    private static Activity mActivity;
    /**
     * Cleared on the first login error and never set back, so the logout-and-retry happens at most
     * once per process.
     */
    private static boolean isFirstError = true;

    private static final String TAG = "FacebookSDK";

    public static void init(Context context) {

        FacebookSdk.sdkInitialize(context);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppEventsLogger.activateApp(context);

        manager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(manager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(final LoginResult result) {
                Log.e(TAG, "onSuccess");

                AccessToken token = result.getAccessToken();
                // The registered callback uses the static mCallback, so results go to whoever
                // called login most recently.
                getUserInfo(token, mCallback);
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "onCancel");
                mCallback.onThirdLoginCallback(0, "", "FACEBOOK", "", "");
            }

            @Override
            public void onError(FacebookException exception) {
                Log.e(TAG, "onError, error = " + exception.toString());
                if (isFirstError) {
                    // 第一次出错时注销后重试一次
                    isFirstError = false;
                    LoginManager.getInstance().logOut();
                    // The retry asks for user_friends as well as public_profile, unlike the
                    // permission list used in login.
                    LoginManager.getInstance().logInWithReadPermissions(mActivity,
                            Arrays.asList("public_profile", "user_friends"));
                } else {
                    mCallback.onThirdLoginCallback(0, "", "FACEBOOK", "", "");
                }
            }
        });

    }

    public static void login(Activity activity, boolean isChange, ThirdCallback callback) {
        Log.e(TAG, "login ");

        mActivity = activity;
        mCallback = callback;

        // isChange forces the login flow even when a valid token is cached, so a different account
        // can be chosen.
        if (isChange) {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        }

        else {
            // A missing or expired token leads to interactive login, whose result arrives later
            // through the callback registered in init.
            if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().isExpired()) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    Log.e(TAG, "access token is expire, go to first login");
                } else {
                    Log.e(TAG, "access token is null, go to first login");
                }
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
            }

            else {

                Log.e(TAG, "access token is exist, auto login");

                AccessToken token = AccessToken.getCurrentAccessToken();

                // The callback argument is passed directly here; after the assignment above it is
                // the same object as mCallback.
                getUserInfo(token, callback);

            }
        }


    }

    private static void getUserInfo(final AccessToken token, final ThirdCallback callback) {

        Log.e(TAG, "begin get user info");

        //创建graphrequest，准备向facebook请求数据
        //当然前提是已经得到了登录的token。
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                // A null object means the Graph request returned no user data, which is reported
                // as status 0.
                if (object == null) {

                    Log.e(TAG, "onCompleted, object = null");
                    if (callback != null) {

                        callback.onThirdLoginCallback(0, "", "FACEBOOK", "", "");
                    }
                }

                else {

                    Log.e(TAG, "onCompleted, object = " + object.toString());

                    if (response.getError() == null) {

                        //解析token返回的用户数据
                        String userId = "";
                        String userName = "";
                        String email = "";
                        try {

                            // getString throws if id is missing, which leaves userId empty so the
                            // check below reports failure; optString lets name and email default
                            // to empty.
                            userId = object.getString("id");

                            userName = object.optString("name", "");
                            email = object.optString("email", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The name falls back to the id, so id 1234 with no name gives userName
                        // 1234, and only a missing id fails the check below.
                        if (StringUtil.isEmpty(userName)) {
                            userName = userId;
                        }

                        Log.e(TAG, "onCompleted, id = " + userId + ", name = " + userName + ", email = " + email);

                        if (callback != null) {
                            Log.e(TAG, "callback != null");
                            if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(userName)) {

                                Log.e(TAG, "info success");
                                // Success carries the id rather than the name, plus the email
                                // (possibly empty) and the raw token string.
                                callback.onThirdLoginCallback(1, userId, "FACEBOOK", email, token.getToken());
                            } else {

                                callback.onThirdLoginCallback(0, "", "FACEBOOK", "", "");
                                Log.e(TAG, "info error");
                            }

                        } else {
                            Log.e(TAG, "callback == null");
                        }
                    } else {
                        if (callback != null)
                            callback.onThirdLoginCallback(0, "", "FACEBOOK", "", "");
                    }
                }

            }

        });
        //创建parameter，准备传送get参数
        Bundle parameters = new Bundle();
        //设置请求字段，如果不设置，info里将只包含id的信息，想要更多信息就要写上
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        //开始请求，请求后的回调是刚才创建graphrequest时新建的callback
        request.executeAsync();

    }

    /**
     * Clears the Facebook session, so the next login without isChange finds no cached token and
     * opens the login flow.
     */
    public static void logout() {
        Log.e(TAG, "logout");
        LoginManager.getInstance().logOut();
    }

    /**
     * Must be called from the host Activity's onActivityResult; the login result reaches the
     * registered callback only through this forwarding.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult");
        if (manager != null)
            manager.onActivityResult(requestCode, resultCode, data);
    }
}
