package grant.standard.gp.player;

/**
 * The constants that an Android build generates for the app; ACRA reads them through
 * Application's @AcraCore(buildConfigClass).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "grant.standard.gp.player";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
