/*
 * Foreground token fetch that asks GoogleAuthUtil for a token for the stored email and scope, and
 * passes the exception to the activity when the user must grant consent.
 */
package com.rentetor.sdk.thrid.google.utils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.rentetor.sdk.page.EmptyGgActivity;

import java.io.IOException;

/**
 * 前台取token: 需要用户授权时由EmptyGgActivity引导用户
 */
public class GetNameInForeground extends AbstractGetNameTask {

    public GetNameInForeground(EmptyGgActivity activity, String email, String scope) {
        super(activity, email, scope);
    }

    @Override
    protected String fetchToken() throws IOException, GoogleAuthException {
        try {
            return GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
        } catch (UserRecoverableAuthException e) {
            mActivity.handleException(e);
        }
        // Reached only after a recoverable error, and null tells doInBackground not to call show.
        return null;
    }
}
