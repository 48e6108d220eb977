package unnamed;

/**
 * The stages of a meter connection on the listening port, as the listener and its read thread
 * report them.
 */
public interface OtaConnection {

    /**
     * A meter has connected: start reading its frames and the handshake.
     */
    void startOta();

    void closeConnections();

    void onBeforeListen();

    /**
     * Detaches the handler and the read thread from a connection that has ended.
     */
    void releaseOta();

    void onAccepted();

    /**
     * The read thread lost the meter (end of stream or a read error).
     */
    void onDisconnected();
}
