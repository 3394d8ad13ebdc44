/*
 * Receives each channel result as a numeric code plus a message string from MultiSDK.onResult.
 */
package com.rentetor.multisdklibrary.sdk.inface;

public interface ISdkResultListener {
    void onResult(int resultCode, String message);
}
