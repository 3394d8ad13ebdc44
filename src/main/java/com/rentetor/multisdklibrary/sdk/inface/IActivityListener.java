/*
 * Activity lifecycle and result hooks a channel receives, most with the Activity involved;
 * ReflectFactory returns the channel for type 2 only when its class implements this interface.
 */
package com.rentetor.multisdklibrary.sdk.inface;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public interface IActivityListener {
    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent, Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
