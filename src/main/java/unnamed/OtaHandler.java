package unnamed;

import android.os.Looper;

import java.util.UUID;

/**
 * The handler of one meter session: begin opens the session with the handshake, clear ends it.
 */
public class OtaHandler extends OtaHandler2 {
    public String sessionId;

    public OtaHandler(Looper looper, SocketConnection connection) {
        super(looper, connection);
    }

    public void begin() {
        sessionId = UUID.randomUUID().toString();
        sendEmptyMessage(1002);
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Stops sending and any version check, and forgets the session's files.
     */
    public void clear() {
        sessionId = null;
        sending = false;
        cancelCheck();
        removeCallbacksAndMessages(null);
        getFileList().clear();
    }
}
