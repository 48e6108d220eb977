package unnamed;

/**
 * Told when the phone's Wi-Fi or the meter's port connection drops during an upgrade.
 */
public interface DisconnectListener {

    void onDisconnectWifi();

    /**
     * @param port the port whose meter connection ended
     */
    void onDisconnectPort(int port);
}
