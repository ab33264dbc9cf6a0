package cn.lorvebex.medicalcamera;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String APPLICATION_ID = "cn.lorvebex.medicalcamera";
  public static final int VERSION_CODE = 202106240;
  public static final String VERSION_NAME = "0.4.12";
}
