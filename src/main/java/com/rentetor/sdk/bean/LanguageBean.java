/*
 * Keeps one JSON object of per-language text tables; getLanguage picks the table for DDianleSDK's
 * localeLanguage, falls back to the table under key 6, and finally returns the key itself.
 */
package com.rentetor.sdk.bean;

import android.util.Log;

import com.rentetor.sdk.DDianleSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageBean {
    private static JSONObject languages = new JSONObject();

    public static void initLangeageBean(String json) {
        try {
            // Invalid JSON leaves the previous tables in place, starting from an empty object.
            languages = new JSONObject(json);
        } catch (JSONException e) {
            Log.e("LanguageBean", "globalizationLang.json is not valid: " + e.getMessage());
        }
    }

    public static String getLanguage(String key) {
        JSONObject texts = languages.optJSONObject(DDianleSDK.getInstance().localeLanguage);
        if (texts == null) {
            texts = languages.optJSONObject("6");
        }
        return texts == null ? key : texts.optString(key, key);
    }
}
