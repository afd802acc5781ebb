package eu.ixmevik.delfi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "lv.delfi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lv";
  public static final int VERSION_CODE = 519;
  public static final String VERSION_NAME = "5.2";
}
