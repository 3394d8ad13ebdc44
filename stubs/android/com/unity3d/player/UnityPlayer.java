// Stand-in for Unity's UnityPlayer (the engine is not rebuilt here): the game's view, and the
// message channel to Unity scripts, which writes each message to logcat.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String objectName, String methodName, String message) {
        Log.i("UnityPlayer", objectName + "." + methodName + ": " + message);
    }
}
