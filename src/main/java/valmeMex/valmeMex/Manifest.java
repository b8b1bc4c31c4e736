/*
 * Exposes one permission name, prefixed by the application ID, as a constant.
 */
package valmeMex.valmeMex;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.appsheet.whitelabel.guid_58a3311b_3807_4f3f_8080_ca40fbf67742.permission.C2D_MESSAGE";
  }
}
