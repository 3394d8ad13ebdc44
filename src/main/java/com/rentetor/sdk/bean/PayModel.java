/*
 * Has no setters, so its own methods can't fill it; toString gives e.g. PayModel{result=0,
 * message='null'} for an empty one.
 */
package com.rentetor.sdk.bean;

public class PayModel {
    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PayModel{result=" + result + ", message='" + message + "'}";
    }
}
