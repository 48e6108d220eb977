package unnamed;

import com.zentalix.kyupgrade.base.SqApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes queued log entries, in the order they were appended, to one file a day under
 * {@code <OTA folder>/log/<yyyy-MM-dd>.txt}. An entry is a tag and a message; each becomes the line
 * {@code <time> <tag> <message>}. When a write fails the thread stops and is no longer writable.
 */
public class LogThread extends Thread {
    private final BlockingQueue<String[]> queue = new LinkedBlockingQueue<>();
    private volatile boolean writable = true;

    public LogThread(String name) {
        super(name);
        setDaemon(true);
    }

    /**
     * Name of the first network interface that is up and not loopback (wlan0, rmnet0, ...), or
     * "none". Needs no Context, so it can be read before the Application exists.
     */
    public static String getNetType() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isUp() && !ni.isLoopback()) {
                    return ni.getName();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "none";
    }

    public void append(String[] entry) {
        queue.add(entry);
    }

    public boolean isWritable() {
        return writable;
    }

    @Override
    public void run() {
        try {
            while (true) {
                write(queue.take());
            }
        } catch (InterruptedException | IOException e) {
            writable = false;
            OtaLogger.log("LogThread", "日志写入停止：" + e);
        }
    }

    private void write(String[] entry) throws IOException {
        Date now = new Date();
        File dir = new File(SqApp.getOtaDir(), "log");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        try (Writer writer = new OutputStreamWriter(
                new FileOutputStream(new File(dir, day + ".txt"), true), StandardCharsets.UTF_8)) {
            writer.write(time + " " + String.join(" ", entry) + "\n");
        }
    }
}
