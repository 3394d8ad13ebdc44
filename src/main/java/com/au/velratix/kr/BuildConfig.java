package com.au.velratix.kr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.au.velratix.kr";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "google";
    public static final int VERSION_CODE = 25;
    public static final String VERSION_NAME = "6.1";
    public static final String BillServerUrl = "https://payments.example:8886";
}
