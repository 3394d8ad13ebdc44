/*
 * Test screen that drives the SDK bridge from four buttons, without a Unity player activity. The
 * init button repeats the setup that BridgeActivity does in onCreate, but in a different order:
 * SDKManager first, then ReflectFactory, MultiSDK's context and MultiSdkFunction. The pay button
 * builds a sample order containing all the keys that SDKInterfaceImpl.pay requires. Most lifecycle
 * methods only call the superclass. Audio focus follows pause and resume, activity results go to
 * DDianleSDK, and back always opens ReConnectActivity.
 */
package com.velratix.happy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.au.velratix.kr.R;
import com.rentetor.bridge.SDKManager;
import com.rentetor.multisdklibrary.sdk.MultiSDK;
import com.rentetor.multisdklibrary.sdk.MultiSdkFunction;
import com.rentetor.multisdklibrary.sdk.utils.ReConnectActivity;
import com.rentetor.multisdklibrary.sdk.utils.ReflectFactory;
import com.rentetor.sdk.DDianleSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * initViews assigns these buttons, and each one sends its clicks to onClick.
     */
    private Button init;
    private Button login;
    private Button logout;
    private Button pay;
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    Log.d(TAG, "onAudioFocusChange focusChange = " + focusChange);
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and ids come from com.au.velratix.kr.R, not from the bridge package's R.
        setContentView(R.layout.activity_main);
        // This has to follow setContentView, because findViewById searches the layout inflated
        // there.
        initViews();
    }

    private void initViews() {
        init = findViewById(R.id.init);
        init.setOnClickListener(this);
        login = findViewById(R.id.login);
        login.setOnClickListener(this);
        logout = findViewById(R.id.logout);
        logout.setOnClickListener(this);
        pay = findViewById(R.id.pay);
        pay.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Switching on resource ids works because they are static final int constants in this R
        // class.
        switch (view.getId()) {
            case R.id.init:
                // BridgeActivity.onCreate initialises ReflectFactory and MultiSDK before
                // SDKManager, whereas this order puts SDKManager first.
                SDKManager.init(this);
                ReflectFactory.getInstance().init(this);
                MultiSDK.getInstance().setContext(this);
                MultiSdkFunction.getInstance().init();
                break;
            case R.id.login:
                SDKManager.login("1");
                break;
            case R.id.logout:
                SDKManager.logout();
                break;
            case R.id.pay:
                // This builds a test order whose keys match what SDKInterfaceImpl.pay reads.
                // GemsCount and vipLevel are ints and the rest are strings. The order id is the
                // current time in milliseconds, so each press gets a new id.
                JSONObject jo = new JSONObject();
                try {
                    jo.put("openGooglePay", "1");//是否开启谷歌支付,1代表开启
                    jo.put("openMolPay", "1");//是否开启MolPay支付,1代表开启
                    jo.put("money", "99");//支付金额
                    jo.put("productId", "1001");//商品id
                    jo.put("productName", "30钻石");//商品名称
                    jo.put("orderId", "" + System.currentTimeMillis());//订单号
                    jo.put("accountId", "114");//account ID
                    jo.put("roleId", "1101201301");//角色ID
                    jo.put("roleName", "player01");//角色名称
                    jo.put("roleLevel", "15");//角色等级
                    jo.put("serverId", "181");//服务器ID
                    jo.put("serverName", "深圳一区，红树林");//服务器名称
                    jo.put("danceClubName", "");//舞团
                    jo.put("GemsCount", 60);//钻石余额
                    jo.put("vipLevel", 1);//VIP等级
                    jo.put("deviceId", "a6ffacafbed8cad3df679ae64ab443c1");//设备ID
                    jo.put("extString", "");//扩展字段
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The payload is sent even when the catch above has run.
                SDKManager.pay(jo.toString());
                break;
            default:
                break;
        }
    }

    /**
     * 音频焦点管理：挂起正在播放的音乐
     *
     * @param bMute 静音
     * @return true 操作成功，false 操作失败
     */
    public boolean muteAudio(boolean bMute) {
        boolean isSuccess;
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (bMute) {
            // This is the same transient request as BridgeActivity.muteAudio. onResume requests
            // focus and onPause abandons it, so focus is held while the screen is resumed.
            int result = am.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            isSuccess = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            int result = am.abandonAudioFocus(mOnAudioFocusChangeListener);
            isSuccess = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        Log.d(TAG, "pauseMusic bMute=" + bMute + " result=" + isSuccess);
        return isSuccess;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        muteAudio(false); // 恢复正在播放的音乐
    }

    @Override
    public void onResume() {
        super.onResume();
        muteAudio(true); // 挂起正在播放的音乐
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // DDianleSDK sees the result before the superclass does. No IActivityListener is involved
        // in this activity.
        DDianleSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back always opens ReConnectActivity and is consumed. Unlike BridgeActivity, there is no
        // listener condition and no SDK exit check.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, ReConnectActivity.class);
            startActivity(intent);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 0x1001 is handled as in BridgeActivity. Other request codes reach only the
        // superclass call above.
        if (requestCode == 0x1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SDKManager.javaSendMessageToUnity("getPermissionCallBack", "true");
            } else {
                SDKManager.javaSendMessageToUnity("getPermissionCallBack", "false");
            }
        }
    }
}
