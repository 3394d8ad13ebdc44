/*
 * Both maps are filled once at class load; chaining them, game id "1001" looks up to a product id
 * whose amount is "0.99".
 */
package com.rentetor.sdk.constants;

import java.util.HashMap;
import java.util.Map;

public class Constant {
    // 游戏商品id -> Google商品id
    public static final Map<String, String> googleSGMYPayMap = new HashMap<>();
    // Google商品id -> 金额
    public static final Map<String, String> googleSGMYAmountMap = new HashMap<>();

    static {
        googleSGMYPayMap.put("1001", "com.au.velratix.kr.gems30");
        googleSGMYAmountMap.put("com.au.velratix.kr.gems30", "0.99");
    }
}
