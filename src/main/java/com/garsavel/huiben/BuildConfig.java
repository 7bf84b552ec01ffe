package com.garsavel.huiben;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.garsavel.huiben";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "5.2019.0906";
  public static final String APP_LABEL = "学王智读";
  public static final String LICENSE = "MEMyQjc4MzD3KZT2MiD5NHV2IRAKRNP2LxhbXmNTSEYML3U5FQG5ZBRLZMQwISjSVETnJDrUXGI7E4S7BENOBebvAzV3HkHANhTiGpKyLLI3SeZBOoM2NeZjTvM3XlSxMUUoZsOIASFhAwQIVIRWUAN9LUFgI4PHWZT4ZHIsBFIOYJA7XhSIMLESCWH3HKhfLdGYYIJcItItYaD4IkMZRv==";
  public static final String UDID_TYPE = "SERIAL_NUMBER";
  public static final boolean HAS_U3D = true;
  public static final int LAUNCH_MODE = 1;
}
