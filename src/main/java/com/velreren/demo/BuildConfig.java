package com.velreren.demo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lz.danjiddz.mi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lzXiaomi2";
  public static final int VERSION_CODE = 1030308;
  public static final String VERSION_NAME = "10.3.3.8";
}
