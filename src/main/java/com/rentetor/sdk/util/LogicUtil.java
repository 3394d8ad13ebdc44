/*
 * Opens the SDK's user-system pages and builds the floating-window menu. Every navigation starts
 * UserSystemActivity with uri ddlUserManager.html, and most add one boolean extra that chooses the
 * view: showUserInfo, showBindAccount or isSwitchAccount. Several of them first set the DDianleSDK
 * flags dismissFloatCircle or clickSwitch. initFloatWindow stores the SDK's FloatWindowManager in
 * the static manager and adds two entries. The replace methods later swap entry 0 between bind and
 * account, and they and clearShowFloatIcon do nothing while manager is still null.
 */
package com.rentetor.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.floatwindow.FloatWindowManager;
import com.rentetor.sdk.page.UserSystemActivity;
import com.rentetor.sdk.page.WelcomeView;

public class LogicUtil {

    /**
     * Set only by initFloatWindow; null until then.
     */
    public static FloatWindowManager manager;

    public static void viewLogin(Context ctx) {
        // Login opens with no view extra and with dismissFloatCircle false, while the menu actions
        // that navigate set it to true.
        DDianleSDK.getInstance().dismissFloatCircle = false;
        Log.e("DDianLeSDK", "viewLogin start");
        Intent intent = new Intent();
        intent.setClass(ctx, UserSystemActivity.class);
        intent.putExtra("uri", "ddlUserManager.html");
        ctx.startActivity(intent);
    }
    
    public static boolean checkAutoLogin(Context ctx) {
	// The value defaults to "checked" when nothing is stored, so auto-login is on unless another
	// value was saved; a stored "unchecked" returns false.
	String autoLoginState = SharedPreferencesUtil.getValue(ctx, "autoLoginChecked", "checked");
	return "checked".equals(autoLoginState);
    }
    
    public static void initFloatWindow(final Context ctx) {

        manager = DDianleSDK.getInstance().getFloatWindowManager();
        String accountLabel = LanguageBean.getLanguage("usersys_account");
        int accountIconId = ResourceUtil.getMipmapId(ctx, "ddl_float_zh");
        // The account entry is added first, making it index 0, the entry that both replace methods
        // overwrite.
        manager.addMeun(accountLabel, accountIconId, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DDianleSDK.getInstance().dismissFloatCircle = true;
                Intent intent = new Intent();
                intent.setClass(ctx,
                        UserSystemActivity.class);
                intent.putExtra("uri", "ddlUserManager.html");
                intent.putExtra("showUserInfo", true);
                ctx.startActivity(intent);
            }
        });

        String hideLabel = LanguageBean.getLanguage("usersys_hide");
        int hideIconId = ResourceUtil.getMipmapId(ctx, "ddl_float_gonglue");
        manager.addMeun(hideLabel, hideIconId, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The hide entry shows a toast, sets the static FloatWindowManager.isHide flag and
                // dismisses the window.
                Toast.makeText(ctx, LanguageBean.getLanguage("usersys_hide_toast"), Toast.LENGTH_SHORT).show();
                FloatWindowManager.isHide = true;
                manager.dismiss();
            }
        });
    }

    public static void clearShowFloatIcon() {
        if (manager != null) {
            manager.clearMenus();
        }
    }

    /**
     * 替换悬浮窗游客状态登录项为绑定
     *
     * @param ctx
     */
    public static void replaceVisitorFloatWindow(final Context ctx) {
        if (manager != null) {
            String desStr = LanguageBean.getLanguage("usersys_bind");
            int id = ResourceUtil.getMipmapId(ctx, "ddl_float_zh");
            manager.replaceMeun(0, desStr, id,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Login is checked when the entry is tapped, so tapping before login
                            // shows a toast and opens nothing.
                            if (DDianleSDK.getInstance().getUserInfo() == null) {
                                Toast.makeText(ctx, LanguageBean.getLanguage("usersys_no_login"),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                DDianleSDK.getInstance().dismissFloatCircle = true;
                                Intent intent = new Intent();
                                intent.setClass(ctx,
                                        UserSystemActivity.class);
                                intent.putExtra("uri", "ddlUserManager.html");
                                intent.putExtra("showBindAccount", true);
                                ctx.startActivity(intent);
                            }
                        }
                    });
        }
    }

    public static void replaceUserFloatWindow(final Context ctx) {
        if (manager != null) {
            String desStr = LanguageBean.getLanguage("usersys_account");
            int id = ResourceUtil.getMipmapId(ctx, "ddl_float_zh");
            // Puts the account entry back at index 0. Unlike the entry built in initFloatWindow,
            // this click does not set dismissFloatCircle.
            manager.replaceMeun(0, desStr, id,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(ctx,
                                    UserSystemActivity.class);
                            intent.putExtra("uri", "ddlUserManager.html");
                            intent.putExtra("showUserInfo", true);
                            ctx.startActivity(intent);
                        }
                    });
        }
    }

    /**
     * 显示切换账号
     *
     * @param ctx
     */
    public static void showSwitchAccount(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, UserSystemActivity.class);
        intent.putExtra("uri", "ddlUserManager.html");
        intent.putExtra("isSwitchAccount", true);
        ctx.startActivity(intent);
    }

    /**
     * 弹出欢迎界面
     *
     * @param ctx
     */
    public static void popupWelcomeView(final Context ctx) {
        UserInfoModel user = DDianleSDK.getInstance().getUserInfo();
        // The welcome view appears only for a logged-in user, and its name is always the visitor
        // label, whatever the user is.
        if (user != null) {
            WelcomeView wv = new WelcomeView(ctx);
            String playerName = LanguageBean.getLanguage("usersys_visitor");
            wv.setPlayerName(playerName);
            wv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSwitchAccount(ctx);
                    DDianleSDK.getInstance().clickSwitch = true;
                }
            });
            // clickSwitch is reset to false on each display and becomes true only when the welcome
            // view is tapped.
            DDianleSDK.getInstance().clickSwitch = false;
            wv.starAnimation();
        }
    }
}
