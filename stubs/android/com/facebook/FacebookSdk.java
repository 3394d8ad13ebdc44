// Stand-in for the Facebook SDK's FacebookSdk (no Facebook here): logs its setup and keeps the app's context.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
    }

    /**
     * Null before sdkInitialize here; the SDK throws instead.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        Log.i("FacebookSdk", "setIsDebugEnabled " + enabled);
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Log.i("FacebookSdk", "addLoggingBehavior " + behavior);
    }
}
