package unnamed;

/**
 * Maps the server URLs written in the code onto the configured server address.
 */
public class UrlUtils {

    public static final String DEFAULT_BASE_URL = "http://update.ota.internal.vendor.example/";

    /**
     * A URL on the default host is moved to AppConfig.baseUrl; any other URL is returned as is.
     */
    public static String resolveUrl(String url) {
        if (url == null || !url.startsWith(DEFAULT_BASE_URL)) {
            return url;
        }
        return AppConfig.baseUrl + url.substring(DEFAULT_BASE_URL.length());
    }
}
