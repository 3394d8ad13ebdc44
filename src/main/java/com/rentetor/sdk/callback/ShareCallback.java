/*
 * Share outcome callbacks, reported by DDianleChannel as codes 14 and 15.
 */
package com.rentetor.sdk.callback;

public interface ShareCallback {
    void shareSuccess();

    void shareFailed();
}
