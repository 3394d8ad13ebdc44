/*
 * Looks up resource ids by name at run time in the app's own package, with one helper per resource
 * type, all routed through getIdentifier.
 */
package com.rentetor.sdk.util;

import android.content.Context;

public class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource matches the name and type in this package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getMipmapId(Context context, String name) {
        return getIdentifier(context, name, "mipmap");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }
}
