/*
 * Receives the outcome of a third-party login: result code, user id, platform, email and access
 * token.
 */
package com.rentetor.sdk.callback;

public interface ThirdCallback {
    void onThirdLoginCallback(int returnCode, String userId, String platform, String userEmail, String accessToken);
}
