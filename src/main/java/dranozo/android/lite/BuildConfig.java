package dranozo.android.lite;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  @Deprecated
  public static final String APPLICATION_ID = "dranozo.android.lite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String LIBRARY_PACKAGE_NAME = "dranozo.android.lite";
  public static final int OPENGL_MAJOR_VERSION = 1;
  public static final int OPENGL_MINOR_VERSION = 0;
  public static final boolean OBB_ENABLED = false;
  public static final String ORIENTATION = "userLandscape";
  public static final boolean DRANOZO_SDK_ENABLED = true;
}
