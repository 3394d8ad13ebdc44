// Stand-in for the Facebook SDK's FacebookSdk (no Facebook here): logs its setup.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }

    public static void setIsDebugEnabled(boolean enabled) {
        Log.i("FacebookSdk", "setIsDebugEnabled " + enabled);
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Log.i("FacebookSdk", "addLoggingBehavior " + behavior);
    }
}
