/*
 * Keeps a static reference to the running application and lazily builds two Retrofit clients, one
 * for the SDK server and one for the bill server named in BuildConfig, both with Gson conversion
 * and RxJava call adapters. build creates the OkHttpClient on first use, and both Retrofit
 * instances share it.
 */
package com.rentetor.sdk.application;

import android.app.Application;

import com.au.velratix.kr.BuildConfig;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class UniuApplication extends Application {

    public static final String BASEURL = "https://backend.example/api/";
    private static OkHttpClient okHttpClient;
    private static Retrofit retrofit;
    private static Retrofit billRetrofit;
    public static UniuApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        // app stays null until the framework calls onCreate, so any code reading
        // UniuApplication.app must run after the application has been created.
        app = this;
    }

    public static Retrofit SDKServerRetrofitInstance() {
        if (retrofit == null) {
            retrofit = build(BASEURL);
        }
        return retrofit;
    }

    public static Retrofit BillServerRetrofitInstance() {
        if (billRetrofit == null) {
            billRetrofit = build(BuildConfig.BillServerUrl);
        }
        return billRetrofit;
    }

    private static Retrofit build(String baseUrl) {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
