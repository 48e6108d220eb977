/*
 * Checks SqApp.writeLog by reading back every file in the log folder under SqApp.getOtaDir().
 * waitForLines collects matching lines across all files on each pass. One test writes 40 numbered
 * lines and expects them in order, each ending with " wifi_" plus netType and the message. The
 * other puts a plain file where the log folder belongs so the writer stops, then removes it and
 * expects a new writer to store the next line, with the earlier line nowhere in the files.
 */
package com.zentalix.kyupgrade.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * SqApp.writeLog lines reach the log file under the OTA folder, in order.
 */
@RunWith(RobolectricTestRunner.class)
public class SqAppLogTest {
    private final File logDir = new File(SqApp.getOtaDir(), "log");

    /** The log lines that contain marker, read at least once and for up to 5 s until count are there. */
    private List<String> waitForLines(String marker, int count) throws Exception {
        List<String> lines = new ArrayList<>();
        // The first pass always runs, then passes repeat up to 50 times, 100 ms apart, while fewer
        // than count lines are found. With count 0 it reads exactly once after 100 ms, which lets
        // the last test check that a line never appeared.
        for (int tries = 0; tries == 0 || tries < 50 && lines.size() < count; tries++) {
            Thread.sleep(100);
            // Each pass rereads from scratch, so the list never holds the same line twice.
            lines.clear();
            File[] files = logDir.listFiles();
            // listFiles gives null when the folder is missing or is a file, and that counts as no
            // lines.
            for (int i = 0; files != null && i < files.length; i++) {
                for (String line : Files.readAllLines(files[i].toPath(), StandardCharsets.UTF_8)) {
                    if (line.contains(marker)) {
                        lines.add(line);
                    }
                }
            }
        }
        return lines;
    }

    @Test
    public void linesAreWrittenInOrder() throws Exception {
        for (int i = 0; i < 40; i++) {
            SqApp.writeLog("下载进度 " + i);
        }
        List<String> lines = waitForLines("下载进度 ", 40);
        assertEquals(40, lines.size());
        for (int i = 0; i < 40; i++) {
            // Only the end of each line is checked, so whatever writeLog puts before the network
            // type does not matter.
            assertTrue(lines.get(i), lines.get(i).endsWith(" wifi_" + SqApp.netType + " 下载进度 " + i));
        }
    }

    @Test
    public void aStoppedWriterIsReplaced() throws Exception {
        assertTrue(logDir.getParentFile().exists() || logDir.getParentFile().mkdirs());
        // A plain file at the folder's path keeps the folder from being created, so the line
        // "lost" cannot be stored.
        assertTrue(logDir.createNewFile());
        SqApp.writeLog("lost");
        // Polls up to 5 s for the writer to report it can no longer write.
        for (int tries = 0; tries < 50 && SqApp.logThread.isWritable(); tries++) {
            Thread.sleep(100);
        }
        assertFalse(SqApp.logThread.isWritable());

        // With the blocking file gone, the next writeLog must get a working writer again.
        assertTrue(logDir.delete());
        SqApp.writeLog("kept");
        assertEquals(1, waitForLines("kept", 1).size());
        assertTrue(waitForLines("lost", 0).isEmpty());
    }
}
