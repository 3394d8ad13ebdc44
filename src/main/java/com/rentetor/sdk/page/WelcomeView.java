/*
 * Builds a welcome banner that slides in at the top of the host Activity, greets the player and
 * holds a button whose text comes from usersys_switch_account, over a full-screen transparent
 * cover that swallows taps while the banner is shown. The constructor creates and attaches all
 * views hidden, setPlayerName fills the greeting, and starAnimation runs the sequence. The banner
 * slides down and waits 2.5 seconds. If the SDK's clickSwitch flag is set it is simply hidden;
 * otherwise it slides up and, once gone, reports a completed login for the SDK's stored user.
 */
package com.rentetor.sdk.page;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.util.LogicUtil;
import com.rentetor.sdk.util.ResourceUtil;

/**
 * 进入游戏时显示欢迎界面
 */

public class WelcomeView {

    /**
     * Must be an Activity: the constructor casts the given Context, and views are attached with
     * addContentView.
     */
    private Activity context;
    private RelativeLayout layout;
    private TextView textName;
    private ImageView imageText;
    private Animation animation;
    private RelativeLayout.LayoutParams layparams;
    private int height;
    private Button switchAccountBtn;
    private Animation endAnimation;
    private TextView mCoverTextView;

    public WelcomeView(Context context){
        // The cast throws ClassCastException if a Context that is not an Activity is passed.
        this.context = (Activity) context;
        // setInitView must run first, because it creates layout and layparams, which setLayout
        // fills and attaches.
        setInitView();
        setLayout();
    }

    public void setPlayerName(String playerName){
        // The localized prefix and the name are joined directly, with no separator added here.
        textName.setText(LanguageBean.getLanguage("usersys_welcome_back")+playerName);
    }

    /**
     * Call only after construction; each call starts a new slide-in and a new delayed check.
     */
    public void starAnimation(){
        setAnimation();
    }

    private void setInitView() {

        // The cover is attached before the banner, so the banner sits above it and its button
        // still receives taps.
        setCoverView();

        layout = new RelativeLayout(context);
        //动态获取屏幕高度
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Banner height is one eighth of the screen height; for example, a 1920-pixel-high display
        // gives 240 pixels.
        height = dm.heightPixels/8;
        layparams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);

        layout.setBackgroundColor(Color.parseColor("#ffffff"));
        layout.setLayoutParams(layparams);
        // Alpha 180 of 255 leaves the white background about 70% opaque.
        layout.getBackground().setAlpha(180);//透明度在0到255之间，0表示完全透明，255表示完全不透明

    }

    private void setLayout() {

        //欢迎
        textName = new TextView(context);
        textName.setTextColor(Color.parseColor("#000000"));
        textName.setTextSize(18);
        // Id 1 lets the image be placed with the LEFT_OF rule below, so the two values must stay
        // in step.
        textName.setId(1);
        RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParms.addRule(RelativeLayout.CENTER_IN_PARENT);
        textName.setLayoutParams(layoutParms);
        layout.addView(textName);

        //欢迎后面的图片
        imageText = new ImageView(context);
        imageText.setImageResource(ResourceUtil.getMipmapId(context, "ddl_float_window_foreign"));
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageLayoutParams.addRule(RelativeLayout.LEFT_OF, 1);
        imageText.setLayoutParams(imageLayoutParams);
        layout.addView(imageText);

        //切换账号按钮
        switchAccountBtn = new Button(this.context);
        switchAccountBtn.setText(LanguageBean.getLanguage("usersys_switch_account"));
        switchAccountBtn.setTextColor(Color.parseColor("#337AB7"));
        switchAccountBtn.setBackgroundDrawable(null);
        // The button stays hidden until the slide-in starts; the start callback in setAnimation
        // reveals it.
        switchAccountBtn.setVisibility(View.GONE);
        RelativeLayout.LayoutParams switchABtnLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        switchABtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        switchABtnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        switchAccountBtn.setLayoutParams(switchABtnLayoutParams);
        layout.addView(switchAccountBtn);

        // Both views are attached now but stay GONE until setAnimation makes them visible.
        layout.setVisibility(View.GONE);
        context.addContentView(layout, layparams);

    }

    /**
     * Can be called at any time after construction; it replaces any earlier listener on the
     * button.
     */
    public void setOnClickListener(View.OnClickListener clickListener){
        if(switchAccountBtn != null){
            switchAccountBtn.setOnClickListener(clickListener);
        }
    }

    private void endAnimation(){
        //欢迎动画结束，向上滑动
        endAnimation = new TranslateAnimation(0, 0, 0, -300);
        endAnimation.setDuration(500);
        endAnimation.setFillAfter(true); // true:图片停在动画结束位置
        layout.startAnimation(endAnimation);
        layout.setVisibility(View.GONE);
        // startAnimation only schedules the run for the next frame, so a listener set here is
        // still called when the run ends.
        endAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout.setVisibility(View.GONE);
                switchAccountBtn.setVisibility(View.GONE);
                mCoverTextView.setVisibility(View.GONE);
                // Login success is reported only after the banner is gone, and only if the SDK
                // holds user info; otherwise nothing is signalled here.
                UserInfoModel userInfo = DDianleSDK.getInstance().getUserInfo();
                if (userInfo != null) {
                    Log.e("WelcomeView", "onAnimationEnd loginSuccess()");
                    DDianleSDK.getInstance().mLoginCallback.loginSuccess(userInfo);
                    DDianleSDK.getInstance().isLogined = true;
                    LogicUtil.manager.show();
                }
            }
        });
    }

    /**
     * 设置遮罩层,阻挡遮罩动画显示欢迎界面时用户没有进行切换
     */
    private void setCoverView(){
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mCoverTextView = new TextView(context);
        mCoverTextView.setTextSize(20);
        mCoverTextView.setBackgroundColor(Color.TRANSPARENT);// 设置透明
        mCoverTextView.setGravity(Gravity.CENTER);
        // These params are replaced by mLayoutParams, which addContentView applies when it adds
        // the view.
        mCoverTextView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        context.addContentView(mCoverTextView, mLayoutParams);
        // The empty listener makes the full-screen view clickable, so taps are consumed instead of
        // reaching the views beneath it.
        mCoverTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    private void setAnimation() {
        layout.setVisibility(View.VISIBLE);
        mCoverTextView.setVisibility(View.VISIBLE);
        // Slides from 220 pixels above its resting place down to it in 500 ms; the slide-out uses
        // a 300-pixel distance.
        animation = new TranslateAnimation(0, 0, -220, 0);
        animation.setDuration(500);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                switchAccountBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The banner stays 2500 ms after the slide-in; the Handler is created on the
                // thread running this callback, so the delayed check runs there as well.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When the SDK's clickSwitch flag is set, the views are hidden at once,
                        // and endAnimation and its login report are skipped.
                        if(DDianleSDK.getInstance().clickSwitch){
                            layout.setVisibility(View.GONE);
                            switchAccountBtn.setVisibility(View.GONE);
                            mCoverTextView.setVisibility(View.GONE);
                        }else{
                            endAnimation();
                        }
                    }

                }, 2500);
            }
        });
        layout.startAnimation(animation);
    }

}
