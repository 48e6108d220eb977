package unnamed;

import android.content.Context;

/**
 * Gives up port 19000 when another app of the family wants to listen on it.
 */
public class PortManager {

    /**
     * Closes the listener and any meter connection on the port.
     */
    public static void release(Context context) {
        OtaManager.resetStatus();
    }
}
