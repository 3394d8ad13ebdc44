/*
 * Hosts the Unity player and relays Android lifecycle callbacks, activity results and permission
 * results to an SDK listener. onCreate initialises ReflectFactory with this activity before asking
 * it for component 2. That component is cast to IActivityListener and stored. Each lifecycle
 * callback forwards to the listener only when it is non-null. Audio focus is requested on resume
 * and abandoned on pause. Results for request code 0x1001 go to Unity through SDKManager rather
 * than to the listener.
 */
package com.rentetor.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.rentetor.multisdklibrary.sdk.MultiSDK;
import com.rentetor.multisdklibrary.sdk.MultiSdkFunction;
import com.rentetor.multisdklibrary.sdk.inface.IActivityListener;
import com.rentetor.multisdklibrary.sdk.utils.ReConnectActivity;
import com.rentetor.multisdklibrary.sdk.utils.ReflectFactory;

public class BridgeActivity extends UnityPlayerActivity {
    private static final String TAG = "BridgeActivity";
    protected UnityPlayer mUnityPlayer;
    /**
     * The listener only logs. The same instance is passed to both the focus request and the
     * abandon call, which abandonAudioFocus needs in order to release the focus that was
     * requested.
     */
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    Log.d(TAG, "onAudioFocusChange focusChange = " + focusChange);
                }
            };
    /**
     * This is set once in onCreate from ReflectFactory component 2. It may be null, and every use
     * checks for that.
     */
    private IActivityListener activityListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the window dismiss a non-secure keyguard and keep the screen on while
        // the activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // ReflectFactory must be initialised with this activity before initComponent is called.
        // MultiSDK also gets its context before SDKManager and MultiSdkFunction initialise.
        ReflectFactory.getInstance().init(this);
        MultiSDK.getInstance().setContext(this);

        activityListener = (IActivityListener) ReflectFactory.getInstance().initComponent(2);

        SDKManager.init(this);
        MultiSdkFunction.getInstance().init();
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
            // A transient gain asks other players to pause briefly. Success means
            // AUDIOFOCUS_REQUEST_GRANTED for both the request and the abandon, so false signals a
            // refused call.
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
        // The SDK listener is notified before UnityPlayerActivity's own handling, here and in the
        // lifecycle callbacks below.
        if (activityListener != null) {
            activityListener.onStart(this);
        }
        super.onStart();
    }

    @Override
    public void onPause() {
        if (activityListener != null) {
            activityListener.onPause(this);
        }
        super.onPause();
        // Focus is released only after the superclass has paused, which undoes the request made in
        // onResume.
        muteAudio(false); // 恢复正在播放的音乐
    }

    @Override
    public void onResume() {
        if (activityListener != null) {
            activityListener.onResume(this);
        }
        super.onResume();
        muteAudio(true); // 挂起正在播放的音乐
    }

    @Override
    public void onStop() {
        if (activityListener != null) {
            activityListener.onStop(this);
        }
        super.onStop();
    }

    @Override
    public void onRestart() {
        if (activityListener != null) {
            activityListener.onRestart(this);
        }
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        if (activityListener != null) {
            activityListener.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (activityListener != null) {
            activityListener.onNewIntent(intent, this);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityListener != null) {
            activityListener.onActivityResult(requestCode, resultCode, data, this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (activityListener != null) {
            // Unlike the other callbacks, this one passes no activity to the listener.
            activityListener.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is intercepted only when an SDK listener exists, and the event is then always
        // consumed. If the SDK reports an "exit" function, its own back flow runs; otherwise
        // ReConnectActivity opens. Other keys, and back without a listener, go to the superclass.
        if (activityListener != null && keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            if (MultiSdkFunction.getInstance().isFunctionSupport("exit")) {
                MultiSdkFunction.getInstance().onKeyBack();
            } else {
                Intent intent = new Intent(this, ReConnectActivity.class);
                startActivity(intent);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unity receives "true" only when the first result was granted. An empty result array, as
        // Android delivers for a cancelled request, reports "false". Any other request code goes
        // to the SDK listener if one is present.
        if (requestCode == 0x1001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SDKManager.javaSendMessageToUnity("getPermissionCallBack", "true");
            } else {
                SDKManager.javaSendMessageToUnity("getPermissionCallBack", "false");
            }
        } else {
            if (activityListener != null) {
                activityListener.onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        }
    }
}
