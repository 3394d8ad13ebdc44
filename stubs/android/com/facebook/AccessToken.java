// Stand-in for the Facebook SDK's AccessToken (no Facebook here): a signed-in user's token; the current one is
// set only by a test's or run's own setCurrentAccessToken call.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Always false here; the SDK checks the token's expiry.
     */
    public boolean isExpired() {
        return false;
    }
}
