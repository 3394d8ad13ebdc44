/*
 * Callback for a button click that takes no arguments and returns nothing.
 */
package com.rentetor.bridge.view;

public interface OnBtnClickL {
    void onBtnClick();
}
