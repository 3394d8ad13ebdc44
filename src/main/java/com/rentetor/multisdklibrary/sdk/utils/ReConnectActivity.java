/*
 * Shows the layout found through ResourceUtil and sends the cancel, yes and back views to one
 * click handler.
 */
package com.rentetor.multisdklibrary.sdk.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import com.rentetor.sdk.util.ResourceUtil;

/**
 * 退出游戏确认界面: 确定退出游戏, 取消或返回回到游戏
 */
public class ReConnectActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "uniu_reconnect"));
        findViewById(ResourceUtil.getId(this, "unium_btn_cancle")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(this, "unium_btn_yes")).setOnClickListener(this);
        findViewById(ResourceUtil.getId(this, "unium_iv_back")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // finish runs for every click; only the yes view then ends the whole process with
        // killProcess on its own pid.
        finish();
        if (v.getId() == ResourceUtil.getId(this, "unium_btn_yes")) {
            Process.killProcess(Process.myPid());
        }
    }
}
