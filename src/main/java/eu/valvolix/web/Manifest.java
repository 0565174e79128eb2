/*
 * Holds the app's C2D_MESSAGE permission name as a nested string constant.
 */
package eu.valvolix.web;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="eu.valvolix.web.permission.C2D_MESSAGE";
  }
}
