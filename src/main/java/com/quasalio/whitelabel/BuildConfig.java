package com.quasalio.whitelabel;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.quasalio.mobile";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "totaltraffic";
    public static final int VERSION_CODE = 53;
    public static final String VERSION_NAME = "5.0.0";
}
