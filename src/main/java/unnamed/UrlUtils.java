package unnamed;

/**
 * Maps the server URLs written in the code onto the configured server address.
 */
public class UrlUtils {

    public static final String DEFAULT_BASE_URL = "http://update.ota.internal.vendor.example/";
    /**
     * The vendor's help pages, served by the same server.
     */
    public static final String HELP_BASE_URL = "http://www.vendor.example/";

    /**
     * A URL on a default host is moved to the configured address of that host
     * (AppConfig.baseUrl, AppConfig.helpBaseUrl); any other URL is returned as is.
     */
    public static String resolveUrl(String url) {
        if (url != null && url.startsWith(DEFAULT_BASE_URL)) {
            return AppConfig.baseUrl + url.substring(DEFAULT_BASE_URL.length());
        }
        if (url != null && url.startsWith(HELP_BASE_URL)) {
            return AppConfig.helpBaseUrl + url.substring(HELP_BASE_URL.length());
        }
        return url;
    }
}
