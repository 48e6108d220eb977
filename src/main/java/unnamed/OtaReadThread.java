package unnamed;

import android.os.Message;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the meter's frames (0x01, command, 4-byte length, payload) and hands each to the handler
 * as message 10001 with an OtaMessage. Heartbeat frames (0x02) are read and dropped. The end of
 * the stream, or a read error, closes the connection and tells the listener.
 */
public class OtaReadThread extends Thread {
    public SocketConnection connection;
    public volatile OtaHandler handler;
    public volatile OtaConnection listener;
    public volatile boolean running = true;

    public OtaReadThread(String name, SocketConnection connection, OtaConnection listener) {
        super(name);
        this.connection = connection;
        this.listener = listener;
    }

    public void setHandler(OtaHandler handler) {
        this.handler = handler;
    }

    public void setListener(OtaConnection listener) {
        this.listener = listener;
    }

    public void close() {
        running = false;
    }

    @Override
    public void run() {
        try {
            DataInputStream in = new DataInputStream(connection.getInputStream());
            byte[] lengthData = new byte[4];
            while (running) {
                int head = in.readUnsignedByte();
                int command = in.readUnsignedByte();
                in.readFully(lengthData);
                byte[] payload = new byte[ByteUtils.bytesToInt(lengthData, 0)];
                in.readFully(payload);
                OtaHandler current = handler;
                if (head == 0x01 && current != null) {
                    Message message = current.obtainMessage(10001, new OtaMessage(command, payload));
                    current.sendMessage(message);
                }
            }
        } catch (IOException e) {
            OtaLogger.debug("OtaReadThread", "读取结束 " + e.getMessage());
        }
        connection.close();
        OtaConnection current = listener;
        if (running && current != null) {
            current.onDisconnected();
        }
    }
}
