/*
 * Bridge-level calls taking plain strings or numbers; pay gets its parameters as one string rather
 * than a PayParams.
 */
package com.rentetor.bridge.inface;

public interface SDKInterface {
    void init();

    void login(String locale);

    void pay(String param);

    void logout();

    void setUserInfo(int event, String info);

    void extFunction(String extStr);

    void share(short shareType, String shareUrl);
}
