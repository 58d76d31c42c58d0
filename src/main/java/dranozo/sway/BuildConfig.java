package dranozo.sway;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "dranozo.sway";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "apkAssets";
  public static final int VERSION_CODE = 1484430;
  public static final String VERSION_NAME = "1.3.86";
}
