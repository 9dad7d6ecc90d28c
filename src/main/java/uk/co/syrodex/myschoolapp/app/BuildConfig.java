package uk.co.syrodex.myschoolapp.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uk.co.syrodex.kibs.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "kibs";
  public static final int VERSION_CODE = 335;
  public static final String VERSION_NAME = "2.3.37";
  public static final int USE_STRONG_PASSWORD = 1;
  public static final int USE_COMPOSE = 0;
  public static final int USE_LAST_UPDATE = 0;
}
