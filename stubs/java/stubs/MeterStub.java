package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the meter, for the tests and the start: connects to the app's port on
 * 127.0.0.1:19000 and speaks OtaHandler's frame protocol (0x01, command, 4-byte big-endian
 * length, payload; heartbeats 0x02 0x01 are dropped). It answers the handshake (0x01) with its
 * software and firmware versions (0x02, 128 + 128 bytes), the new-version frame (0x03) with
 * "ready" (0x04, 0x01), receives each file (header 0x05, packets 0x06, end 0x07), checks it
 * against the size and MD5 of its header and answers 0x08 with 0 (good) or 2 (refused), answers
 * 0x09 0x01 once every file arrived, and takes the upgrade command (0x0a). Received files are kept
 * for comparison. For tests it can refuse a file by name or drop the connection after a number of
 * packets. Start: {@code MeterStub [softwareVersion firmwareVersion]}.
 */
public class MeterStub extends Thread {
    public final String softwareVersion;
    public final String firmwareVersion;
    /** Confirmed files by name. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The commands received, in order (heartbeats left out). */
    public final List<Integer> commands = Collections.synchronizedList(new ArrayList<>());
    public volatile String refuseFile;
    public volatile int disconnectAfterPackets = -1;
    public volatile boolean upgradeCommandReceived;
    public Socket socket;
    private DataOutputStream out;

    public MeterStub(String softwareVersion, String firmwareVersion) {
        super("MeterStub");
        this.softwareVersion = softwareVersion;
        this.firmwareVersion = firmwareVersion;
    }

    /**
     * Connects to 127.0.0.1:port, retrying while the app is not listening yet, then starts reading.
     */
    public MeterStub connect(int port, long timeoutMillis) throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            try {
                socket = new Socket("127.0.0.1", port);
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        out = new DataOutputStream(socket.getOutputStream());
        start();
        return this;
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException | NullPointerException e) {
            // already closed
        }
    }

    @Override
    public void run() {
        String name = null;
        int size = 0;
        String md5 = null;
        int fileCount = 0;
        int packets = 0;
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int head = in.readUnsignedByte();
                int command = in.readUnsignedByte();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                if (head != 0x01) {
                    continue;
                }
                commands.add(command);
                ByteBuffer data = ByteBuffer.wrap(payload);
                switch (command) {
                    case 0x01:
                        byte[] versions = new byte[256];
                        byte[] software = softwareVersion.getBytes(StandardCharsets.UTF_8);
                        byte[] firmware = firmwareVersion.getBytes(StandardCharsets.UTF_8);
                        System.arraycopy(software, 0, versions, 0, software.length);
                        System.arraycopy(firmware, 0, versions, 128, firmware.length);
                        send(0x02, versions);
                        break;
                    case 0x03:
                        send(0x04, new byte[]{0x01});
                        break;
                    case 0x05:
                        name = new String(payload, 0, 256, StandardCharsets.UTF_8).trim();
                        size = data.getInt(256);
                        md5 = new String(payload, 260, 32, StandardCharsets.US_ASCII);
                        content.reset();
                        break;
                    case 0x06:
                        fileCount = data.getInt(4);
                        content.write(payload, 20, data.getInt(16));
                        if (++packets == disconnectAfterPackets) {
                            close();
                            return;
                        }
                        break;
                    case 0x07:
                        byte[] bytes = content.toByteArray();
                        boolean good = bytes.length == size && UpgradeServer.md5(bytes).equals(md5)
                                && !String.valueOf(name).equals(refuseFile);
                        if (good) {
                            files.put(name, bytes);
                        }
                        send(0x08, new byte[]{(byte) (good ? 0 : 2)});
                        if (good && files.size() == fileCount) {
                            send(0x09, new byte[]{0x01});
                        }
                        break;
                    case 0x0a:
                        upgradeCommandReceived = true;
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            close();
        }
    }

    private void send(int command, byte[] payload) throws IOException {
        out.writeByte(0x01);
        out.writeByte(command);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        MeterStub meter = args.length >= 2 ? new MeterStub(args[0], args[1])
                : new MeterStub(UpgradeTasks.TWO_FILE_METER[0], UpgradeTasks.TWO_FILE_METER[1]);
        meter.connect(19000, 600_000).join();
        System.out.println("MeterStub files: " + meter.files.keySet() + ", upgrade command: " + meter.upgradeCommandReceived);
    }
}
