/*
 * Maps the short permission codes that Unity sends to Android manifest permission names. Each
 * constant pairs a code with a permission, and the static block copies every pair into
 * permissionMap once all constants exist, so callers look up names by code alone.
 */
package com.rentetor.bridge.constants;

import android.Manifest;

import java.util.HashMap;
import java.util.Map;

/**
 * Unity传来的权限编号 -> Android权限名
 */
public enum U3DPermissionEnum {
    INTERNET((short) 1, Manifest.permission.INTERNET),
    ACCESS_NETWORK_STATE((short) 2, Manifest.permission.ACCESS_NETWORK_STATE),
    READ_PHONE_STATE((short) 3, Manifest.permission.READ_PHONE_STATE),
    WRITE_EXTERNAL_STORAGE((short) 4, Manifest.permission.WRITE_EXTERNAL_STORAGE),
    READ_EXTERNAL_STORAGE((short) 5, Manifest.permission.READ_EXTERNAL_STORAGE),
    CAMERA((short) 6, Manifest.permission.CAMERA),
    REQUEST_INSTALL_PACKAGES((short) 7, Manifest.permission.REQUEST_INSTALL_PACKAGES);

    /**
     * Keys are boxed Short, so a lookup must pass a short: get((short) 6) finds CAMERA, while
     * get(6) boxes an Integer and returns null, as does any code outside 1 to 7.
     */
    public static final Map<Short, String> permissionMap = new HashMap<>();

    static {
        for (U3DPermissionEnum p : values()) {
            permissionMap.put(p.code, p.permission);
        }
    }

    private final short code;
    private final String permission;

    U3DPermissionEnum(short code, String permission) {
        this.code = code;
        this.permission = permission;
    }
}
