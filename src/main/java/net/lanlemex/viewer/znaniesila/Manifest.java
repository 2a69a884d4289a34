/*
 * Declares this app's custom Android permission names as string constants in a nested permission
 * class.
 */
package net.lanlemex.viewer.znaniesila;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="net.lanlemex.viewer.znaniesila.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="net.lanlemex.viewer.znaniesila.permission.MAPS_RECEIVE";
  }
}
