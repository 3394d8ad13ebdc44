/*
 * Declares a Retrofit login POST that emits the decoded user info as an RxJava Observable.
 */
package com.rentetor.sdk.service;

import com.rentetor.sdk.bean.UserInfoModel;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

/**
 * @Description: 用户管理Service
 */

public interface UserMgrService {

    /**
     * No path here, so the url argument supplies the full address on each call.
     */
    @POST
    Observable<UserInfoModel> login(@Url String url, @Header("Locale") String locale, @Body RequestBody body);
}
