/*
 * Runs a Google token fetch on an AsyncTask background thread, then looks up the account id and
 * passes email, token and id to the activity's show. Subclasses supply fetchToken. An IOException
 * reaches show as an error message with empty token and id, and a GoogleAuthException goes to
 * handleException.
 */
package com.rentetor.sdk.thrid.google.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.rentetor.sdk.page.EmptyGgActivity;

import java.io.IOException;

/**
 * 后台取得Google账号的token和id, 再交给EmptyGgActivity.show
 */
public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "TokenInfoTask";
    protected EmptyGgActivity mActivity;
    protected String mScope;
    protected String mEmail;

    AbstractGetNameTask(EmptyGgActivity activity, String email, String scope) {
        this.mActivity = activity;
        this.mScope = scope;
        this.mEmail = email;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String token = fetchToken();
            // A null token means fetchToken already handed the failure to the activity, so
            // skipping here avoids reporting it twice.
            if (token != null) {
                String id = GoogleAuthUtil.getAccountId(mActivity, mEmail);
                mActivity.show(mEmail, token, id);
            }
        } catch (IOException e) {
            Log.e(TAG, "fetch token failed: " + e.getMessage());
            mActivity.show("Following Error occured, please try again. " + e.getMessage(), "", "");
        } catch (GoogleAuthException e) {
            mActivity.handleException(e);
        }
        return null;
    }

    /**
     * 取得token, 出错时交给activity处理并返回null
     */
    protected abstract String fetchToken() throws IOException, GoogleAuthException;
}
