package unnamed;

import com.zentalix.kyupgrade.base.SqApp;
import com.zentalix.kyupgrade.port.PortReceiver;

/**
 * Runs the listener that waits on port 19000 for the meter, and passes the main page's requests
 * to the handler of the meter's session.
 */
public class OtaManager {
    public static OtaManager instance;
    public OtaListenThread listenThread;

    /**
     * Starts a new listener when none is running; call it on the main thread.
     */
    public static synchronized OtaManager getInstance() {
        if (instance == null) {
            instance = new OtaManager();
        }
        if (!isActive()) {
            instance.listenThread = new OtaListenThread();
            instance.listenThread.start();
            PortReceiver.sendPortBroadcast(SqApp.getApplication());
        }
        return instance;
    }

    public static synchronized boolean isActive() {
        return instance != null && instance.listenThread != null
                && instance.listenThread.running && instance.listenThread.isAlive();
    }

    /**
     * Closes the listener and any meter connection; the next getInstance listens again.
     */
    public static synchronized void resetStatus() {
        if (instance != null && instance.listenThread != null) {
            instance.listenThread.closeConnections();
            instance.listenThread = null;
        }
    }

    /**
     * The port a meter is connected on, the number the server's product id gives for that kind of
     * meter; 0 when no meter is connected.
     */
    public static synchronized int getVersionCode() {
        return isActive() && instance.listenThread.connected ? instance.listenThread.port : 0;
    }

    public OtaHandler getOtaHandler() {
        OtaListenThread thread = listenThread;
        return thread == null ? null : thread.otaHandler;
    }

    /**
     * Tells the meter a new version comes; its "ready" reply starts the download.
     */
    public void startDownload() {
        sendMessage(1003);
    }

    /**
     * Reports to the server that an upgrade starts.
     */
    public void reportUpgradeStart() {
        sendMessage(9999);
    }

    /**
     * Asks the server for a task for the meter's versions; runs once the network is bound.
     */
    public void requestVersionCheck() {
        OtaHandler handler = getOtaHandler();
        if (handler != null) {
            handler.checkVersion();
        }
    }

    /**
     * Sends the task's downloaded files to the meter.
     */
    public void startSingleFileUpgrade() {
        sendMessage(1004);
    }

    /**
     * Sends the files of an unpacked package folder once it holds what the task names.
     *
     * @param fileCount the number of files the folder must hold, -1 for any
     * @param type      1 when the folder must hold a .sh script
     */
    public void sendUpgradeCommand(String dir, int fileCount, int type) {
        OtaHandler handler = getOtaHandler();
        if (handler != null && handler.scanDirectory(dir, fileCount, type)) {
            handler.sendEmptyMessage(1004);
        }
    }

    public final void sendMessage(int what) {
        OtaHandler handler = getOtaHandler();
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
