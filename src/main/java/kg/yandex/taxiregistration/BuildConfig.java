package kg.yandex.taxiregistration;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "kg.yandex.taxiregistration";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1118;
  public static final String VERSION_NAME = "1.1.18";
}
