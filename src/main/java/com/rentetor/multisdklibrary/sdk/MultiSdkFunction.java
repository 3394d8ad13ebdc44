/*
 * Base channel whose methods do nothing and whose isFunctionSupport answers false, so a subclass
 * overrides only what its channel supports.
 */
package com.rentetor.multisdklibrary.sdk;

import android.app.Activity;

import com.rentetor.bridge.bean.PayParams;
import com.rentetor.bridge.bean.RoleInfoBean;
import com.rentetor.multisdklibrary.sdk.utils.ReflectFactory;

/**
 * 渠道功能的入口: 渠道类继承它, 由ReflectFactory按配置创建
 */
public class MultiSdkFunction {
    private static MultiSdkFunction instance;

    /**
     * The instance comes from ReflectFactory type 1, which needs ReflectFactory.init first; if
     * that returns null, null is returned here and creation is retried on the next call.
     */
    public static MultiSdkFunction getInstance() {
        if (instance == null) {
            instance = (MultiSdkFunction) ReflectFactory.getInstance().initComponent(1);
        }
        return instance;
    }

    public void init() {
    }

    public void login(Activity context, String locale) {
    }

    public void pay(PayParams params) {
    }

    public void logout(Activity context) {
    }

    public void submitData(int event, RoleInfoBean roleInfo, Activity context) {
    }

    public void extFunction(String extStr) {
    }

    public void share(short shareType, String shareUrl) {
    }

    public boolean isFunctionSupport(String functionName) {
        return false;
    }

    public void onKeyBack() {
    }
}
