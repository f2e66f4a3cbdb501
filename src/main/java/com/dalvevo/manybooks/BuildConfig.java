package com.dalvevo.manybooks;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalvevo.manybooks";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.4";
  public static final String API_BASE_URL = "https://192.168.1.20";
}
