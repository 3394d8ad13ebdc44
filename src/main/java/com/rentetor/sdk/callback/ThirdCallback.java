package com.rentetor.sdk.callback;

public interface ThirdCallback {
    void onThirdLoginCallback(int returnCode, String userId, String userName, String userEmail, String accessToken);
}
