/*
 * Holds the app's permission name as a string constant.
 */
package com.torranor.banktl;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.torranor.banktl.permission.JPUSH_MESSAGE";
  }
}
