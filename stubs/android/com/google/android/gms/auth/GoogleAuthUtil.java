// Stand-in for Google Play services' GoogleAuthUtil (no network here): the token and the account id are SHA-256
// hex digests of the account name (and the scope, for the token). An account named in askConsent is first asked
// to allow the app (UserRecoverableAuthException); only a test's own call names one.
package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

public final class GoogleAuthUtil {
    public static final Set<String> askConsent = new HashSet<>();

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        // remove makes the prompt one-time; the real service keeps asking until the user allows.
        if (askConsent.remove(accountName)) {
            throw new UserRecoverableAuthException("NeedPermission", new Intent("com.google.android.gms.auth.CONSENT"));
        }
        return digest(accountName, accountName + "|" + scope);
    }

    public static String getAccountId(Context context, String accountName) throws GoogleAuthException, IOException {
        return digest(accountName, accountName);
    }

    private static String digest(String accountName, String text) throws GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("no account name");
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
