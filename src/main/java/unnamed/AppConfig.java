package unnamed;

/**
 * App-wide settings: the upgrade server's address and the login mode.
 */
public class AppConfig {

    /**
     * Base URL of the upgrade server, ending in "/". The start and the tests point it at the
     * stand-in on this machine; ApiClient rebuilds its service when it changes.
     */
    public static String baseUrl = UrlUtils.DEFAULT_BASE_URL;

    /**
     * Base URL of the vendor's help pages, ending in "/"; the start and the tests point it at the
     * same stand-in.
     */
    public static String helpBaseUrl = UrlUtils.HELP_BASE_URL;

    /**
     * true: account and password login; false: login with a single token.
     */
    public static boolean isAccountLogin = true;
}
