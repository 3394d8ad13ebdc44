/*
 * Posts a billing parameter map through the bill server's Retrofit payment service, running the
 * request on a new thread and handing the PayModel result to the caller's subscriber on the
 * Android main thread.
 */
package com.rentetor.sdk.helper;

import com.rentetor.sdk.application.UniuApplication;
import com.rentetor.sdk.bean.PayModel;
import com.rentetor.sdk.service.PayMgrService;

import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayHelper {

    public void sendToBill(Map<String,String> map, Subscriber<PayModel> sub){
        PayMgrService payMgrService = UniuApplication.BillServerRetrofitInstance().create(PayMgrService.class);
        payMgrService.pay(map).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sub);
    }
}
