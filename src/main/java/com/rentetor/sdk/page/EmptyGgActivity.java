/*
 * Runs a full-screen Google sign-in step with no visible content and hands the outcome back to the
 * activity that started it. onCreate checks Google Play services, then getUsername either opens
 * the account picker or, once mEmail holds an account name, starts a GetNameInForeground task with
 * the profile scope. Picker and recovery results return through onActivityResult, which calls
 * getUsername again or retries through handleAuthorizeResult. show packs the outcome into result
 * code 3 and finishes. show and handleException post their work with runOnUiThread, so they can be
 * called from outside the main thread.
 */
package com.rentetor.sdk.page;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.thrid.google.utils.AbstractGetNameTask;
import com.rentetor.sdk.thrid.google.utils.GetNameInForeground;
import com.rentetor.sdk.util.StringUtil;

public class EmptyGgActivity extends Activity {

    // Logging
    private static final String TAG = "EmptyGoogleActivity";
	/**
	 * Request codes that tell apart the sub-activity results handled in onActivityResult.
	 */
	static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
	static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	public enum Type {
		FOREGROUND, BACKGROUND, BACKGROUND_WITH_SYNC
	}
	public static String TYPE_KEY = "type_key";
	private String mEmail; // Received from newChooseAccountIntent(); passed to
							// the name task
	private Type requestType;
	/**
	 * Scope string given to the name task; the "oauth2:" prefix followed by a scope URL is the
	 * form the Google auth token API takes.
	 */
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";

	public static final String EXTRA_ACCOUNTNAME = "extra_accountname";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, so it comes straight after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Log.e(TAG, "-----------begin-----------");
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // Only SUCCESS moves on to account selection. The other two branches toast and finish
        // without setting a result, so the caller gets no data back.
        if (statusCode == ConnectionResult.SUCCESS) {
			getUsername();
        } else if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
			Toast.makeText(this,"GooglePlay Services are not Available", Toast.LENGTH_SHORT).show();

            finish();
        } else {
			Toast.makeText(this,LanguageBean.getLanguage("google_error"), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
			// Receiving a result from the AccountPicker
			if (resultCode == RESULT_OK) {
				// Storing the account name makes the next getUsername call skip the picker and
				// start the name task.
				mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);

				// With the account name acquired, go get the auth token
                getUsername();


			} else if (resultCode == RESULT_CANCELED) {
				// The account picker dialog closed without selecting an
				// account.
				// Notify users that they must pick an account to proceed.
				Toast.makeText(this, "You must pick an account", Toast.LENGTH_SHORT).show();
                // Result codes other than OK and CANCELED fall through to super.onActivityResult.
                finish();
			}
		} else if (requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR ||
					requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
			// Receiving a result that follows a GoogleAuthException, try
			// auth again
			handleAuthorizeResult(resultCode, data);
            // Returning here keeps recovery results away from super.onActivityResult.
            return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Null data and unknown result codes end the activity as a failure, because show is given an
	 * empty token. RESULT_OK runs the task again with the same mEmail.
	 */
	private void handleAuthorizeResult(int resultCode, Intent data) {
		if (data == null) {
			// An empty token makes show report isSuc false, with this text passed back as errMsg.
			show("Unknown error, click the button again", "", "");
			return;
		}
		if (resultCode == RESULT_OK) {
			Log.i(TAG, "Retrying");
			getTask(EmptyGgActivity.this, mEmail, SCOPE)
					.execute();
			return;
		}
		if (resultCode == RESULT_CANCELED) {
			show("User rejected authorization.", "", "");
			return;
		}
		show("Unknown error, click the button again", "", "");
	}

    private void getUsername() {
		// A null mEmail means no account has been picked yet in this activity instance.
		if (mEmail == null) {
			pickUserAccount();
		} else {
			if (isDeviceOnline()) {
				getTask(EmptyGgActivity.this, mEmail, SCOPE)
						.execute();
			} else {
				Toast.makeText(this, "No network connection available", Toast.LENGTH_SHORT).show();
				// Without a connection the activity finishes without setting a result.
				finish();
			}
		}
    }

	private void pickUserAccount() {
		// The picker is restricted to Google accounts; the false argument means the picker is not
		// forced when only one account fits.
		String[] accountTypes = new String[] { "com.google" };
		Intent intent = AccountPicker.newChooseAccountIntent(null, null,
				accountTypes, false, null, null, null, null);
		startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
	}

	private boolean isDeviceOnline() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}


	/**
	 * Success needs non-empty name, token and mEmail; id is not checked. Result code 3 matches the
	 * request code UserSystemActivity uses. Example: show("User rejected authorization.", "", "")
	 * sends isSuc false with errMsg "User rejected authorization.".
	 */
	public void show(String name,String token ,String id) {
		final String name1 = name;
		final String token1 = token;
		final String id1 = id;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG,name1+"--###--"+mEmail);
				 Intent intent =new Intent();
				if(StringUtil.isEmpty(name1) || StringUtil.isEmpty(mEmail) || StringUtil.isEmpty(token1)){
					intent.putExtra("isSuc", false);
					intent.putExtra("errMsg", name1);
				}else{
					intent.putExtra("isSuc", true);
					intent.putExtra("userName", name1);
					intent.putExtra("userEmail",mEmail);
					intent.putExtra("accessToken", token1);
					intent.putExtra("id", id1);
				}
				setResult(3, intent);
				finish();
			}
		});

	}


	public void handleException(final Exception e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both recovery branches use REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR, so
				// their results reach handleAuthorizeResult through onActivityResult.
				if (e instanceof GooglePlayServicesAvailabilityException) {
					// The Google Play services APK is old, disabled, or not
					// present.
					// Show a dialog created by Google Play services that allows
					// the user to update the APK
					int statusCode = ((GooglePlayServicesAvailabilityException) e)
							.getConnectionStatusCode();
					Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
							statusCode, EmptyGgActivity.this,
							REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
					dialog.show();
				} else if (e instanceof UserRecoverableAuthException) {
					// Unable to authenticate, such as when the user has not yet
					// granted
					// the app access to the account, but the user can fix this.
					// Forward the user to an activity in Google Play services.
					Intent intent = ((UserRecoverableAuthException) e)
							.getIntent();
					startActivityForResult(intent,
							REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
				}
			}
		});
	}

	/**
	 * Builds a GetNameInForeground task bound to this activity whatever the request type.
	 */
	private AbstractGetNameTask getTask(
			EmptyGgActivity activity, String email, String scope) {
			return new GetNameInForeground(activity, email,
					scope);
	}
}
