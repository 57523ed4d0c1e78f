/*
 * Holds this app's custom JPush message permission name as a constant.
 */
package com.quaterel.cliniconcloud;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.quaterel.cliniconcloud.permission.JPUSH_MESSAGE";
  }
}
