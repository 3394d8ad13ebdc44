/*
 * Retrofit call that POSTs the given map as form fields to the base URL root and emits the parsed
 * PayModel.
 */
package com.rentetor.sdk.service;

import com.rentetor.sdk.bean.PayModel;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * @Description: 支付管理Service
 */

public interface PayMgrService {

    @FormUrlEncoded
    @POST("/")
    Observable<PayModel> pay(@FieldMap Map<String, String> params);
}
