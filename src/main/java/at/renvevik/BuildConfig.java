package at.renvevik;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "at.renvevik";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 799326270;
  public static final String VERSION_NAME = "v5.3.0";
  // Fields from default config.
  public static final Boolean ENABLE_CRASH_LOGS = Boolean.parseBoolean("true");
  public static final Boolean ENABLE_LOGS = Boolean.parseBoolean("false");
}
