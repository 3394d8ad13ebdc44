package com.velratix.happy;

import android.app.Application;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class MyApplication extends Application {

    private static final String BASEURL = "http://backend.example/api/";
    private static OkHttpClient okHttpClient;
    private static Retrofit retrofit;
    public static MyApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
