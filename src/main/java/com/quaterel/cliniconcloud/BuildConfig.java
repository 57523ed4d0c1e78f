package com.quaterel.cliniconcloud;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.quaterel.cliniconcloud";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "anzhi";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "2.0.1";
}
