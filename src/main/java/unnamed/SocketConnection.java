/*
 * Wraps one accepted socket. createServerSocket binds the listening port, accept blocks until a
 * meter connects and wraps that socket, and send, flush and close act on it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A meter's TCP connection. Each send writes whole frames, so the heartbeat and the handler can
 * share it; the time of the last send tells when a heartbeat is due.
 */
public class SocketConnection {
    public Socket socket;
    public OutputStream outputStream;
    /**
     * Volatile because other threads read it without the lock that send holds.
     */
    public volatile long lastActiveTime;

    public SocketConnection(Socket socket) throws IOException {
        this.socket = socket;
        this.outputStream = socket.getOutputStream();
        // Starting from construction time keeps a fresh connection from looking idle at once.
        this.lastActiveTime = System.currentTimeMillis();
    }

    public static ServerSocket createServerSocket(int port) throws IOException {
        ServerSocket serverSocket = new ServerSocket();
        // Must be set before bind: it lets the port be bound again while an earlier socket on it
        // is still closing.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port));
        return serverSocket;
    }

    public static SocketConnection accept(ServerSocket serverSocket, int port) throws IOException {
        Socket socket = serverSocket.accept();
        OtaLogger.debug("SocketConnection", "端口" + port + "连接来自 " + socket.getInetAddress());
        return new SocketConnection(socket);
    }

    public synchronized void send(byte[] data) throws IOException {
        outputStream.write(data);
        // Updated only after a successful write; flush does not count as activity.
        lastActiveTime = System.currentTimeMillis();
    }

    public synchronized void flush() throws IOException {
        outputStream.flush();
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public boolean isConnected() {
        // Socket.isConnected stays true after close, so the isClosed check is needed too.
        return socket.isConnected() && !socket.isClosed();
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public void close() {
        try {
            // Close errors are only logged, so callers never see them.
            socket.close();
        } catch (IOException e) {
            OtaLogger.debug("SocketConnection", "关闭失败 " + e.getMessage());
        }
    }
}
