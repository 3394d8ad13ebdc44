/*
 * Holds app id, key, debug flag and pid; appKey and the debug flag can only be set, and setIsDebug
 * ignores its context argument.
 */
package com.rentetor.sdk.bean;

import android.content.Context;

import com.rentetor.sdk.application.UniuApplication;

public class UniuConfigBean {
    private String appId;
    private String appKey;
    private boolean isDebug;
    private int mPid;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setIsDebug(boolean isDebug, Context context) {
        this.isDebug = isDebug;
    }

    public int getmPid() {
        return mPid;
    }

    public void setmPid(int mPid) {
        this.mPid = mPid;
    }

    /**
     * Returns UniuApplication.BASEURL rather than a field, so every instance reports the same URL.
     */
    public String getApiUrl() {
        return UniuApplication.BASEURL;
    }
}
