/*
 * Holds the app's custom permission name strings as constants in a nested class, so code can refer
 * to each permission by field instead of retyping the string.
 */
package com.velreren.demo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String ACCESS_DOWNLOAD_MANAGER="com.lz.danjiddz.mi.permission.ACCESS_DOWNLOAD_MANAGER";
    public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED="com.lz.danjiddz.mi.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
    public static final String SEND_DOWNLOAD_COMPLETED_INTENTS="com.lz.danjiddz.mi.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
  }
}
