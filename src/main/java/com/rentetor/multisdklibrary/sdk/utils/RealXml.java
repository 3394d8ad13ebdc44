/*
 * Reads the mainActivity setting from assets/uniu_config.xml with a pull parser and returns it
 * trimmed. A missing file, a parse error or a missing element all give an empty string, and
 * failures are logged.
 */
package com.rentetor.multisdklibrary.sdk.utils;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 读取assets/uniu_config.xml中配置的游戏主Activity
 */
public class RealXml {
    public static final String CONFIG_FILE = "uniu_config.xml";

    public static String init(Context context) {
        try {
            InputStream in = context.getAssets().open(CONFIG_FILE);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                    if (eventType == XmlPullParser.START_TAG && "mainActivity".equals(parser.getName())) {
                        // The first mainActivity start tag wins: nextText returns its text
                        // content, and any later matches are never read.
                        return parser.nextText().trim();
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("RealXml", "read " + CONFIG_FILE + " failed: " + e.getMessage());
        }
        return "";
    }
}
