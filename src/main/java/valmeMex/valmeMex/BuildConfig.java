package valmeMex.valmeMex;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.appsheet.whitelabel.guid_58a3311b_3807_4f3f_8080_ca40fbf67742";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "whitelabel";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "10.3";
  public static final boolean W_IS_WHITELABEL = true;
  public static final int W_VERSION_NUMBER = 2;
  public static final String W_APPLICATION_GUID = "58a3311b-3807-4f3f-8080-ca40fbf67742";
  public static final String W_WLG = "appsheet-58a3311b-3807-4f3f-8080-ca40fbf67742";
}
