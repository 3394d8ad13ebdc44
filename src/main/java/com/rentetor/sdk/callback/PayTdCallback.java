/*
 * Single callback for a completed payment, with every detail passed as a string.
 */
package com.rentetor.sdk.callback;

public interface PayTdCallback {
    void payTdCall(String orderId, String productId, String amount, String currency,
                   String productName, String payType, String originalJson);
}
