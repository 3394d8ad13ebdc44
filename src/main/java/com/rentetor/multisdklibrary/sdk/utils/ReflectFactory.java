/*
 * init must run first to load the config map; initComponent then builds the channel once and
 * returns that same object for every type it fits.
 */
package com.rentetor.multisdklibrary.sdk.utils;

import android.app.Activity;
import android.util.Log;

import com.rentetor.multisdklibrary.sdk.MultiSdkFunction;
import com.rentetor.multisdklibrary.sdk.inface.IActivityListener;

import java.util.Map;

/**
 * 按assets/uniu_sdk.properties里的渠道类名反射创建渠道的各部分: 1 功能, 2 IActivityListener
 */
public class ReflectFactory {
    public static final String CONFIG_FILE = "uniu_sdk.properties";
    private static ReflectFactory instance;
    private Map<String, String> config;
    /**
     * Cached after the first successful creation; a failed attempt leaves it null, so the next
     * call tries again.
     */
    private Object channel;

    public static ReflectFactory getInstance() {
        if (instance == null) {
            instance = new ReflectFactory();
        }
        return instance;
    }

    public void init(Activity activity) {
        config = SDKUtils.getAssetPropConfig(activity, CONFIG_FILE);
    }

    public Map<String, String> getConfig() {
        return config;
    }

    public Object initComponent(int type) {
        if (channel == null) {
            try {
                // Needs a public no-argument constructor; a missing config map, key or class all
                // end in the catch, as config.get on null and Class.forName(null) both throw.
                channel = Class.forName(config.get("channelClass")).newInstance();
            } catch (Exception e) {
                Log.e("ReflectFactory", "can not create channel from " + CONFIG_FILE, e);
                return null;
            }
        }
        if (type == 1 && channel instanceof MultiSdkFunction) {
            return channel;
        }
        if (type == 2 && channel instanceof IActivityListener) {
            return channel;
        }
        return null;
    }
}
