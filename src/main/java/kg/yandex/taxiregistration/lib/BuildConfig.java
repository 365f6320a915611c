package kg.yandex.taxiregistration.lib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "kg.yandex.taxiregistration.lib";
  public static final String BUILD_TYPE = "release";
  public static final String BASE_URL = "https://api.example:7443";
  public static final String BASE_PATH = "/pays-0.0.1";
  public static final String SERVER_AUTH = "YOUR_LOGIN:YOUR_PASSWORD";
}
