package com.nortetia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.nortetia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nortetia";
  public static final int VERSION_CODE = 593;
  public static final String VERSION_NAME = "1.2.0.593";

  public final static String AUTHORITY = "com.nortetia.provider";
}
