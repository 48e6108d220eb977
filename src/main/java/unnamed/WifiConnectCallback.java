package unnamed;

/**
 * The outcome of joining a Wi-Fi network; either method may be called off the main thread.
 */
public interface WifiConnectCallback {

    /**
     * errorCode is WifiConnectManager.ERROR_UNAVAILABLE or ERROR_ADD_NETWORK.
     */
    void onFailed(int errorCode);

    void onSuccess(WifiApInfo info);
}
