/*
 * Thread that waits for incoming OTA socket connections on port 19000. run first retries creating
 * the server socket every 500 ms, then loops: it accepts a client, wires an OtaReadThread and a
 * main-looper OtaHandler to it through startOta, sends heartbeats while the link stays alive, and
 * on disconnect notifies MainActivity's listener and detaches through releaseOta. The loop ends
 * when running is cleared or an IOException occurs, then closeConnections shuts everything. A
 * timeout posted at construction closes all connections if no session id exists 10 s later.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zentalix.kyupgrade.base.SqApp;
import com.zentalix.kyupgrade.view.MainActivity;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Ota被动连接线程
 */
public class OtaListenThread extends Thread implements OtaConnection {

    /**
     * socket读取线程
     */
    public OtaReadThread readThread;
    /**
     * ota处理
     */
    public volatile OtaHandler otaHandler;
    /**
     * The same port is used to create the server socket, to accept, and in the disconnect notice.
     */
    public final int port = 19000;
    /**
     * service监听此端口
     */
    public ServerSocket serverSocket = null;
    /**
     * socket
     */
    public SocketConnection socket = null;

    /**
     * Volatile because stopRunning and closeConnections can clear it from other threads while
     * run's loops read it.
     */
    public volatile boolean running = true;
    public boolean connected = false;

    /**
     * handler 控制10秒超时
     */
    public Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // The message code is not checked; any delivery closes everything unless a handler
            // exists that has a session id.
            if (otaHandler == null || TextUtils.isEmpty(otaHandler.getSessionId())) {
                closeConnections();
            }
        }
    };

    public OtaListenThread() {
        // The 10 s window starts at construction, not when the thread starts.
        timeoutHandler.sendEmptyMessageDelayed(11, 10000);
    }

    /**
     * @see OtaConnection#startOta
     */
    @Override
    public void startOta() {
        EventBus.getDefault().post(new OtaStateEvent(414));

        //开启读取线程
        readThread = new OtaReadThread("OtaReadThread", socket, this);
        // 开启处理线程
        otaHandler = new OtaHandler(Looper.getMainLooper(), socket);
        //给读线程初始化一个handler
        readThread.setHandler(otaHandler);
        // The handler is set on the read thread before it starts, so incoming data already has
        // somewhere to go.
        readThread.start();
        otaHandler.begin();
    }

    /**
     * @see OtaConnection#closeConnections()
     */
    @Override
    public void closeConnections() {
        // Setting the handler to null makes later calls skip it, including the call made from the
        // timeout itself.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        if (otaHandler != null) {
            otaHandler.removeCallbacksAndMessages(null);
        }
        if (readThread != null) {
            readThread.close();
        }

        running = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e1) {

            }
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            } finally {
                serverSocket = null;
            }
        }
    }

    /**
     * @see OtaConnection#onBeforeListen()
     */
    @Override
    public void onBeforeListen() {

    }

    /**
     * @see OtaConnection#releaseOta
     */
    @Override
    public void releaseOta() {
        if (otaHandler != null) {
            // Detaching is done under the handler's lock; the read thread loses its listener and
            // handler before it is closed.
            synchronized (otaHandler) {
                otaHandler.clear();
                otaHandler.setConnection(null);
                //不为空才分离
                if (readThread != null) {
                    readThread.setListener(null);
                    readThread.setHandler(null);
                    readThread.close();
                    readThread = null;
                }
            }
        }
    }

    public void stopRunning() {
        // Only ends the loops; the sockets are closed when run reaches closeConnections.
        running = false;
    }

    public final void listenOnPort() {
        // Binds to the Wi-Fi network before the server socket is created.
        NetworkBinder.bindWifiNetwork(SqApp.getContext());

        while (running) {
            try {
                // On success the loop breaks; on IOException it waits 500 ms and retries. If it is
                // stopped first, serverSocket stays null and run leaves through its else branch.
                serverSocket = SocketConnection.createServerSocket(port);
                // Called once the server socket exists, before any client is accepted.
                onAccepted();
                break;
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * @see OtaConnection#onAccepted()
     */
    @Override
    public void onAccepted() {

    }

    @Override
    public void onDisconnected() {

    }

    public void sendHeartbeat() {
        try {
            // Six bytes: two header bytes followed by the four bytes ByteUtils.intToBytes gives
            // for 0.
            byte[] heartbeat = new byte[6];
            heartbeat[0] = 0x02;
            heartbeat[1] = 0x01;
            System.arraycopy(ByteUtils.intToBytes(0), 0, heartbeat, 2, 4);
            // Send failures are ignored; a dead link ends the heartbeat loop through isConnected.
            socket.send(heartbeat);
            socket.flush();
        } catch (Exception e) {
        }
    }

    @Override
    public void run() {
        listenOnPort();
        onBeforeListen();
        while (running) {
            try {
                if (serverSocket != null) {
                    OtaLogger.debug("OtaListenCheck19000Thread", "端口19000等待连接");
                    // Blocks until a client connects.
                    socket = SocketConnection.accept(serverSocket, port);
                    OtaLogger.debug("OtaListenCheck19000Thread", "端口19000已连接");
                    connected = true;
                    startOta();
                    while (running && connected && socket != null && socket.isConnected()) {
                        try {
                            // Checked once per second and sent after more than 1500 ms idle; with
                            // the last activity at t=0, the check at 1000 ms sends nothing and the
                            // check at 2000 ms sends a heartbeat.
                            if (System.currentTimeMillis() - socket.getLastActiveTime() > 1500) {
                                sendHeartbeat();
                            }
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            // 心跳线程睡眠中断
                            e.printStackTrace();
                        }
                    }
                    // socket未打开，直接看成已经断开
                    connected = false;

                    // Static listener on MainActivity, told which port dropped.
                    if (MainActivity.disconnectListener != null) {
                        MainActivity.disconnectListener.onDisconnectPort(port);
                    }
                    // After detaching, the loop goes back to accept the next client unless running
                    // was cleared.
                    releaseOta();
                    if (!running) {
                        // 线程/服务正在停止，退出循环
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                // An I/O error while accepting ends the thread after detaching.
                releaseOta();
                e.printStackTrace();
                OtaLogger.debug("OTA", "判定端口19000断开 reason:" + e.getMessage());
                break;
            }
        }
        // Reached on every exit path, so the sockets and handlers are closed even after an error.
        closeConnections();
        interrupt();

    }
}
