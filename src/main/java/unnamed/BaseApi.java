package unnamed;

/**
 * Base of the data sources that call the upgrade server through ApiClient.
 */
public abstract class BaseApi {
}
