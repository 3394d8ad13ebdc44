/*
 * Hosts the SDK's web-based user system (login, user centre, account binding) in a landscape web
 * view and links it with native code. When the page finishes loading, pageFinished picks which
 * JavaScript view to open from intent extras. Methods marked @CalledByJS take results from the
 * page, update the shared UserInfoModel held by DDianleSDK, save or clear credentials in
 * SharedPreferences, and swap the floating window. The Facebook and Google logins both end in
 * LoginMgr.thirdLogin. Google either reuses cached preference values or runs EmptyGgActivity under
 * request code 3. The home-key receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.rentetor.sdk.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.callback.ThirdCallback;
import com.rentetor.sdk.mgr.LoginMgr;
import com.rentetor.sdk.thrid.facebook.FacebookSDK;
import com.rentetor.sdk.util.CalledByJS;
import com.rentetor.sdk.util.KeyBoardListener;
import com.rentetor.sdk.util.LogicUtil;
import com.rentetor.sdk.util.SharedPreferencesUtil;
import com.rentetor.sdk.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UserSystemActivity 的描述: 用于承接用户系统(登录、注册、视用界面等)
 */
public class UserSystemActivity extends BaseWebViewActivity {

	private static final String TAG = "UserSystemActivity";
	/**
	 * loginCallBack compares the returned UserType with this value to choose the visitor floating
	 * window over the user one.
	 */
	public static final String USERTYPE_VISITOR = "50";
	private String apiUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KeyBoardListener.getInstance(UserSystemActivity.this).init();
		// Read once and passed to the page's modalInit by each of the three view setups.
		apiUrl = DDianleSDK.getInstance().getConfig().getApiUrl();
		// 设置横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		// 注册home键监听
		registerHomeKeyReceiver(UserSystemActivity.this);
	}

	@Override
	public void pageFinished() {
		// showUserInfo takes precedence over showBindAccount. With neither extra set, the login
		// welcome view is loaded.
		if (getIntent().getBooleanExtra("showUserInfo", false)) {
			showUserCenter();
			Log.e(TAG, "onCreate showUserCenter");
		} else if (getIntent().getBooleanExtra("showBindAccount", false)) {
			showBindAccount();
		} else {
			Log.e(TAG, "onCreate setLastAccess");
			setLastAccess();
		}
	}

	/**
	 * bindSuccessCallback compares both the username and the userType with this value.
	 */
	private final String USERTYPE_DDIANLE = "1";
	private final String USERTYPE_PHONE = "2";

	/**
	 * 加载用户系统欢迎界面
	 */
	private void setLastAccess() {
		String openPhoneOther = "1";
		String inland = "2";
		// The login view gets the literal flags "1" and "2", the device id, 0 and the SDK locale.
		// Unlike the other two views, modalInit is called after the view call here.
		nativeInvokeJS("showLoginView", openPhoneOther, inland,
				StringUtil.getDeviceId(UserSystemActivity.this), 0,DDianleSDK.getInstance().localeLanguage);
		Log.e(TAG, "setLastAccess start");
		nativeInvokeJS("modalInit", apiUrl);
		String userName = SharedPreferencesUtil.getValue(
				UserSystemActivity.this, "username", "");
		String pwMD5 = SharedPreferencesUtil.getValue(UserSystemActivity.this,
				"pwMD5", "");
		// Saved credentials are pushed to the page only when both are non-empty; logout clears
		// both, and updateUserInfo clears pwMD5.
		if (!"".equals(userName) && !"".equals(pwMD5)) {
			// 加载上次登录的账号和密码信息
			nativeInvokeJS("setLastAccessCallback", userName, pwMD5);
		}
		Log.e(TAG, "setLastAccess end");
	}

	/**
	 * 加载用户个人中心
	 */
	private void showUserCenter() {
		String openPhoneOther = "1";
		// The current user info is serialized to a JSON string before it is passed into
		// JavaScript.
		JSONObject userinfo = userInfoToJSON();
		nativeInvokeJS("modalInit", apiUrl);
		nativeInvokeJS("showUserCenter", userinfo.toString(),
				StringUtil.getDeviceId(UserSystemActivity.this),
				openPhoneOther,DDianleSDK.getInstance().localeLanguage);
	}

	/**
	 * 加载绑定账号页面
	 */
	private void showBindAccount() {
		String openPhoneOther = "1";
		JSONObject userinfo = userInfoToJSON();
		nativeInvokeJS("modalInit", apiUrl);
		nativeInvokeJS("showBindAccount", userinfo.toString(),
				StringUtil.getDeviceId(UserSystemActivity.this),
				openPhoneOther, DDianleSDK.getInstance().localeLanguage);
	}

	/**
	 * 绑定成功的回调方法
	 * 
	 * @param username
	 * @param userType
	 */
	@CalledByJS
	public void bindSuccessCallback(String username, String userType) {
		// Logout is signalled only when a login callback is registered and both arguments equal
		// "1". Otherwise the shared user info is updated when present. Account history is saved
		// and the floating window replaced even when no user info exists.
		if (DDianleSDK.getInstance().mLoginCallback != null
				&& USERTYPE_DDIANLE.equals(username)
				&& USERTYPE_DDIANLE.equals(userType)) {
			// 通知登出
			DDianleSDK.getInstance().mLoginCallback.logout();
		} else {
			// 更新userinfo
			UserInfoModel userInfo = DDianleSDK.getInstance().getUserInfo();
			if (userInfo != null) {
				userInfo.setUserName(username);
				userInfo.setUserType(userType);
			}
			saveAccountHistory();
			// 绑定成功后更新当前显示的浮动按钮界面
			LogicUtil.replaceUserFloatWindow(UserSystemActivity.this);
		}
	}

	/**
	 * 用户信息更新接口
	 * 
	 * @param userinfoJson
	 */
	@CalledByJS
	public void updateUserInfo(String userinfoJson) {
		try {
			// The argument is URI-decoded before parsing. The setters run in order, so a missing
			// key throws after pwMD5 has been removed and the earlier fields set. close runs only
			// once all six fields are set.
			JSONObject json = new JSONObject(Uri.decode(userinfoJson));
			UserInfoModel userInfo = DDianleSDK.getInstance().getUserInfo();
			if (userInfo != null) {
				SharedPreferencesUtil.removeValue(UserSystemActivity.this,
						"pwMD5");
				userInfo.setUserName(json.getString("username"));
				userInfo.setUserType(json.getString("userType"));
				userInfo.setUId(json.getString("uid"));
				userInfo.setToken(json.getString("token"));
				userInfo.setChangedPassword(json.getString("changedPassword"));
				userInfo.setBindType(json.getString("bindType"));
				close();
			}
		} catch (JSONException e) {
			Toast.makeText(UserSystemActivity.this,
					LanguageBean.getLanguage("usersys_json_error"),
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	/**
	 * 登录结果回调
	 * 
	 * @param ret
	 *            回传的JSON串
	 */
	@CalledByJS
	public void loginCallBack(String ret) {
		try {
			// 解码
			ret = URLDecoder.decode(ret, "utf-8");
			JSONObject json = new JSONObject(ret);
			// The presence of "UId" marks a successful login; without it only loginFailed is
			// signalled, if a callback is registered.
			if (json.has("UId")) {
				// 清除显示的浮动按钮
				LogicUtil.clearShowFloatIcon();
				UserInfoModel userInfo = new UserInfoModel();
				userInfo.setUId(json.getString("UId"));
				userInfo.setUserName(json.getString("UserName"));
				userInfo.setToken(json.getString("Token"));
				userInfo.setChangedPassword(json.getString("ChangedPassword"));
				userInfo.setBindType(json.getString("BindType"));
				// 添加用户类型参数
				userInfo.setUserType(json.getString("UserType"));
				// 登录成功后更新userinfo
				DDianleSDK.getInstance().setUserInfo(userInfo);
				// 如果是游客用户则弹出游客模块，否则弹出用户模块
				if (userInfo.getUserType().equals(USERTYPE_VISITOR)) {// 游客
					// 显示游客悬浮按钮
					LogicUtil.replaceVisitorFloatWindow(UserSystemActivity.this);
					// 将用户信息回传给页面
					nativeInvokeJS("thirdLoginCallback", userInfoToJSON().toString());
				} else {// 普通用户
					// 显示普通用户悬浮按钮
					LogicUtil.replaceUserFloatWindow(UserSystemActivity.this);
					// 保存账户历史
					saveAccountHistory();
				}

				// The page closes only when ChangedPassword and BindType both differ from "0". For
				// example, "1" and "0" keeps it open so the page can continue. The welcome popup
				// is shown either way.
				if (!"0".equals(userInfo.getChangedPassword())
						&& !"0".equals(userInfo.getBindType())) {
					close();// 如果是已修改过密码的并且已绑定过的用户，则登录成功后，直接关闭掉
				}
				LogicUtil.popupWelcomeView(DDianleSDK.getInstance()
						.getContext());
				// 如果登陆失败
			} else {
				if (DDianleSDK.getInstance().mLoginCallback != null) {
					DDianleSDK.getInstance().mLoginCallback.loginFailed();
				}
			}
		} catch (JSONException e) {
			// A JSON error reopens the login view and shows a toast; an encoding error reopens it
			// without a toast.
			LogicUtil.viewLogin(UserSystemActivity.this);
			e.printStackTrace();
			Toast.makeText(UserSystemActivity.this,
					LanguageBean.getLanguage("usersys_json_error"),
					Toast.LENGTH_SHORT).show();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			LogicUtil.viewLogin(UserSystemActivity.this);
		}
	}

	/**
	 * 界面登出:用户登出时的方法
	 */
	@CalledByJS
	public void logout() {
		// Clearing the auto-login flag and saved credentials before the SDK logout means the next
		// setLastAccess finds nothing to prefill.
		SharedPreferencesUtil.saveValue(UserSystemActivity.this,
				"autoLoginChecked", "false");
		SharedPreferencesUtil.removeValue(UserSystemActivity.this,
				"username");
		SharedPreferencesUtil.removeValue(UserSystemActivity.this,
				"pwMD5");
		SharedPreferencesUtil.removeValue(UserSystemActivity.this,
				"sign");
		DDianleSDK.getInstance().logout();
		finish();
	}

	/**
	 * 注册Home键的监听
	 * 
	 * @param context
	 */
	private void registerHomeKeyReceiver(Context context) {
		Log.e(TAG, "registerHomeKeyReceiver");
		IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Home and recent-apps presses arrive as ACTION_CLOSE_SYSTEM_DIALOGS broadcasts, with the
		// cause in the "reason" extra.
		context.registerReceiver(homePressReceiver, homeFilter);
	}

	/**
	 * 取消Home键的监听
	 * 
	 * @param context
	 */
	private void unregisterHomeKeyReceiver(Context context) {
		Log.e(TAG, "unregisterHomeKeyReceiver");
		if (null != homePressReceiver) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, so this must pair with the registration in onCreate.
			context.unregisterReceiver(homePressReceiver);
		}
	}

	private BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
		private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				// The reason is only printed to standard output.
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				System.out.println("reason : " + reason);
				if (reason != null) {
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
					}
				}
			}
		}
	};

	/**
	 * 浏览器加载login页面后获取自动登录的checkbox的状态
	 */
	@CalledByJS
	public void setAutoLoginCheckbox() {
		// An empty string is sent when the flag was never saved.
		String checked = getValue("autoLoginChecked", "");
		nativeInvokeJS("setAutoLoginCheckboxCallback", checked);
	}

	// ***********************FACEBOOK
	/**
	 * 当用户点击FACEBOOK登录的逻辑
	 */
	@CalledByJS
	public void ThirdFacebookLogin() {
		// A returnCode of 1 means authorization succeeded. This path fixes UserType "4" and AppId
		// "118", while the Google path reads AppId from the SDK config.
		StringUtil.getLogKeyHash(UserSystemActivity.this);
		FacebookSDK.login(this, DDianleSDK.getInstance().fbUserWantCheck,
				new ThirdCallback() {

					@Override
					public void onThirdLoginCallback(int returnCode,
							String userId, String platform, String userEmail,
							String accessToken) {
						Log.e(TAG, "onThirdLoginCallback, code: = "
								+ returnCode);
						if (returnCode == 1) {
							// 授权成功后，调用联机功能，获取用户登录帐号信息
							Map<String, String> data = new HashMap<String, String>();
							data.put("UId", userId);
							data.put("AccessToken", accessToken);
							data.put("UserType", "4");
							data.put("AppId", "118");
							data.put("Email", userEmail);
							LoginMgr.getInstance().thirdLogin(
									UserSystemActivity.this, data);
						} else {
							String errorTos = LanguageBean
									.getLanguage("usersys_auth_fail");
							Toast.makeText(UserSystemActivity.this, errorTos,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * 当用户点击Google登录的逻辑
	 */
	@CalledByJS
	public void ThirdGoogleLogin() {

		// With auto-login on and a cached token and id, the Google picker is skipped and the
		// cached values go straight to login; the cached email may be empty. Any other case starts
		// EmptyGgActivity with request code 3.
		if (LogicUtil.checkAutoLogin(UserSystemActivity.this)) {
			String email = SharedPreferencesUtil.getValue(
					UserSystemActivity.this, "gg_email", "");
			String token = SharedPreferencesUtil.getValue(
					UserSystemActivity.this, "gg_token", "");

			String id = SharedPreferencesUtil.getValue(UserSystemActivity.this,
					"gg_id", "");

			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(id)) {
				Map<String, String> data = new HashMap<String, String>();
				data.put("UId", id);
				data.put("AccessToken", token);
				data.put("AppId",
						DDianleSDK.getInstance().getConfig().getAppId());
				data.put("UserType", "5");
				data.put("Email", email);
				ggResult(data);
			} else {
				Intent i = new Intent(UserSystemActivity.this,
						EmptyGgActivity.class);
				startActivityForResult(i, 3);
			}
		} else {
			Intent i = new Intent(UserSystemActivity.this,
					EmptyGgActivity.class);
			startActivityForResult(i, 3);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 results come from EmptyGgActivity. Only the isSuc extra is checked, not
		// resultCode. Null data, as when that activity finishes without calling show, gives the
		// failure toast. All other request codes are forwarded to FacebookSDK.
		if (requestCode == 3) {

			String errorTos = LanguageBean
					.getLanguage("usersys_auth_fail");
			if (data != null) {
				Bundle b = data.getExtras();

				if (b.getBoolean("isSuc")) {
					Map<String, String> req = new HashMap<String, String>();
					req.put("UId", data.getExtras().getString("id"));
					req.put("AccessToken",
							data.getExtras().getString("accessToken"));
					req.put("AppId",
							DDianleSDK.getInstance().getConfig().getAppId());
					req.put("UserType", "5");
					req.put("Email", data.getExtras().getString("userEmail"));
					ggResult(req);

				} else {
					Toast.makeText(UserSystemActivity.this, errorTos,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(UserSystemActivity.this, errorTos,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			FacebookSDK.onActivityResult(requestCode, resultCode, data);
		}

	}

	private void ggResult(Map<String, String> req) {
		// The loading indicator is shown before the request; nothing here hides it.
		showLoading();
		LoginMgr.getInstance().thirdLogin(this, req);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The floating window is hidden while this page is in front; any exception from the
			// manager is only printed.
			DDianleSDK.getInstance().getFloatWindowManager().dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消home键的监听
		unregisterHomeKeyReceiver(UserSystemActivity.this);
		// 销毁该界面的时候，判断是否需要显示浮点
		if (DDianleSDK.getInstance().getUserInfo() != null
				&& DDianleSDK.getInstance().dismissFloatCircle) {
			// 如果已经登录成功,并且有权限显示浮点
			LogicUtil.manager.show();
		}

	}

}
