/*
 * Drives two login flows: an automatic login from credentials saved in shared preferences, and a
 * third-party login from a caller-supplied map. Both show a loading dialog and call LoginHelper. A
 * reply with a non-empty UId is stored in the DDianleSDK singleton, the floating window is swapped
 * for a visitor or registered-user one, and the welcome view is shown. Failures lead back to the
 * login page or to a network-error toast.
 */
package com.rentetor.sdk.mgr;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.helper.LoginHelper;
import com.rentetor.sdk.page.UserSystemActivity;
import com.rentetor.sdk.util.LoadingDialog;
import com.rentetor.sdk.util.LogicUtil;
import com.rentetor.sdk.util.SharedPreferencesUtil;
import com.rentetor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;

public class LoginMgr {

    private static LoginMgr mInstance;

    private LoginMgr() {
    }

    /**
     * Lazily creates the single instance on the first call and returns that same instance
     * afterwards.
     */
    public static LoginMgr getInstance(){
        if (mInstance == null){
            mInstance = new LoginMgr();
        }
        return mInstance;
    }

    /**
     * 启动SDK自动登录
     * */
    public void autoLogin(final Context ctx){
        LoadingDialog.show(ctx);
        String userName = SharedPreferencesUtil.getValue(ctx,"username","");
        String userPass = SharedPreferencesUtil.getValue(ctx,"pwMD5","");
        String userSign = SharedPreferencesUtil.getValue(ctx,"sign","");
        String userType = SharedPreferencesUtil.getValue(ctx,"userType","");
        // A missing user name or user type means no earlier login was saved, so the login page is
        // opened and no request is sent.
        if (TextUtils.isEmpty(userName)||TextUtils.isEmpty(userType)){
            LogicUtil.viewLogin(ctx);
            return;
        }
        final Map<String,String> data = new HashMap<>();
        String url;
        // Stored type "50" is handled as a guest: the guest endpoint gets the type and the device
        // id. Any other type logs in with the stored name, password hash and sign, plus the
        // configured app id.
        if (userType.equals("50")){
            url = "Guest/GuestLogin";
            data.put("UserType",userType);
            data.put("DeviceId", StringUtil.getDeviceId(ctx));
        }else {
            url = "Login";
            data.put("UserName",userName);
            data.put("Password",userPass);
            data.put("Sign",userSign);
            data.put("AppId", DDianleSDK.getInstance().getConfig().getAppId());
        }
        LoginHelper helper = new LoginHelper();
        helper.login(url, data, new Subscriber<UserInfoModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.hideLoading();
                // Any request failure falls back to the manual login page.
                LogicUtil.viewLogin(ctx);
            }

            @Override
            public void onNext(UserInfoModel userInfoModel) {
                LoadingDialog.hideLoading();
                // A reply without a UId counts as a failed login even though the request itself
                // succeeded.
                if(TextUtils.isEmpty(userInfoModel.getUId())){
                    LogicUtil.viewLogin(ctx);
                }else{
                    DDianleSDK.getInstance().setUserInfo(userInfoModel);
                    // Only the guest branch puts UserType into data, so its presence marks a guest
                    // login. For example, stored type "50" sets currentUserType to 50, while a
                    // name/password login always sets 1.
                    if (data.containsKey("UserType")){
                        DDianleSDK.getInstance().currentUserType = Integer.parseInt(userType);//当前游客
                    }else {
                        DDianleSDK.getInstance().currentUserType = 1;//当前注册用户
                    }
                    // The float window follows the user type returned by the server, not the one
                    // read from preferences.
                    if (userInfoModel.getUserType().equals("50")){
                        LogicUtil.replaceVisitorFloatWindow(ctx);
                    }else {
                        LogicUtil.replaceUserFloatWindow(ctx);
                    }
                    LogicUtil.popupWelcomeView(ctx);
                }
            }
        });
    }


    /**
     * Logs in through the "thirdlogin" endpoint with the caller's map. The map must hold a numeric
     * "UserType" entry, because it is parsed after a successful reply. An optional "email" entry
     * is copied onto the returned user. ctx must be a UserSystemActivity, since it is cast and
     * finished on success.
     */
    public void thirdLogin(final Context ctx, final Map<String,String> req){
        LoadingDialog.show(ctx);
        String url = "thirdlogin";
        LoginHelper helper = new LoginHelper();
        helper.login(url, req, new Subscriber<UserInfoModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.hideLoading();
                String msg = LanguageBean.getLanguage("network_error");
                Toast.makeText(ctx,msg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(UserInfoModel userInfoModel) {
                LoadingDialog.hideLoading();
                if(TextUtils.isEmpty(userInfoModel.getUId())){
                    String msg = LanguageBean.getLanguage("network_error");
                    Toast.makeText(ctx,msg,Toast.LENGTH_SHORT).show();
                }else{
                    String email = req.get("email");
                    if (!TextUtils.isEmpty(email)){
                        userInfoModel.setEmail(email);
                    }
                    DDianleSDK.getInstance().currentUserType = Integer.parseInt(req.get("UserType"));
                    DDianleSDK.getInstance().setUserInfo(userInfoModel);
                    // Saves the name and type, which autoLogin reads back later, together with
                    // ChangedPassword. It also removes the stored password hash.
                    SharedPreferencesUtil.saveValue(ctx,"username",userInfoModel.getUserName());
                    SharedPreferencesUtil.removeValue(ctx,"pwMD5");
                    SharedPreferencesUtil.saveValue(ctx,"userType",userInfoModel.getUserType());
                    SharedPreferencesUtil.saveValue(ctx,"ChangedPassword",userInfoModel.getChangedPassword());
                    // Here type "1" selects the registered-user window and every other type the
                    // visitor window. This is the opposite test to autoLogin, which checks for
                    // "50".
                    if (userInfoModel.getUserType().equals("1")){
                        LogicUtil.replaceUserFloatWindow(ctx);
                    }else {
                        LogicUtil.replaceVisitorFloatWindow(ctx);
                    }
                    // The welcome view is given the SDK's stored context rather than ctx, because
                    // ctx is finished on the next line.
                    LogicUtil.popupWelcomeView(DDianleSDK.getInstance().getContext());
                    ((UserSystemActivity)ctx).finish();
                }
            }
        });
    }


}
