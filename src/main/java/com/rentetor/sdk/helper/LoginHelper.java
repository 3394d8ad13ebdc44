/*
 * Sends a login request: the caller's parameter map is serialized to a JSON body, a
 * user-management service is built from the SDK server's Retrofit instance, and the parsed
 * UserInfoModel goes to the caller's subscriber.
 */
package com.rentetor.sdk.helper;

import com.google.gson.Gson;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.application.UniuApplication;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.service.UserMgrService;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginHelper {

    public void login(String url, Map<String,String>reqParams, Subscriber<UserInfoModel> sub){
        Gson gson = new Gson();
        String json = gson.toJson(reqParams);
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
        UserMgrService userMgrService = UniuApplication.SDKServerRetrofitInstance().create(UserMgrService.class);
        // The URL and the SDK's current locale language go with the body. Each call runs the
        // request on a fresh thread and delivers results on the Android main thread, so the
        // subscriber may update views directly.
        userMgrService.login(url, DDianleSDK.getInstance().localeLanguage,requestBody)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sub);
    }
}
