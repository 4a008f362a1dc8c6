package pelnorel.samsungsocial;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "pelnorel.social";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "samsungpro";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "2.0.0";
  // Field from build type: release
  public static final String urlservicios = "https://www.servicios.example/SOCIAL_PRO_SERVICES/";
  // Field from build type: release
  public static final boolean test = false;
}
