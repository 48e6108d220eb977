package stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Meter part of the upgrade server stand-in: upgrade tasks keyed by the meter's software and
 * firmware versions (one two-file task, one zip-package task; other versions of a known meter get
 * taskId 0), the action reports, and the task files under /files/, made at start-up in a temp
 * folder, with MD5 and size computed from their bytes. {@link #wrongMd5} makes the version check
 * name a wrong MD5 (for tests).
 */
public class UpgradeTasks {
    /** The port this kind of meter connects on, which is the product id the app compares. */
    public static final int PRODUCT_ID = 19000;
    public static final String[] TWO_FILE_METER = {"MTR100_SV=1.0.0_A", "MTR100_OV=2.0.0_A"};
    public static final String[] ZIP_METER = {"MTR200_SV=3.0.0_B", "MTR200_OV=4.0.0_B"};
    public static final String[] LATEST_METER = {"MTR100_SV=1.1.0_A", "MTR100_OV=2.0.0_A"};

    /** The {softwareVersion, firmwareVersion} of each version check, in order. */
    public static final List<String[]> checks = Collections.synchronizedList(new ArrayList<>());
    /** "taskId:action" of each report, in order. */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<>());
    public static volatile boolean wrongMd5;
    public static File dir;

    public static void install(HttpServer server, String baseUrl) {
        checks.clear();
        reports.clear();
        wrongMd5 = false;
        try {
            dir = Files.createTempDirectory("ota-files").toFile();
            write("task101/tdGUI.ini", ("[gui]\nversion=1.1.0\n" + String.join("", Collections.nCopies(120,
                    "screen=main,layout=grid\n"))).getBytes(StandardCharsets.UTF_8));
            write("task101/tdgui.sqfs", random(40 * 1024 + 321, 101));
            write("task102/package.zip", zip());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/api/ota/checkVersion", ex -> {
            Map<String, String> form = UpgradeServer.form(ex);
            String software = String.valueOf(form.get("softwareVersion"));
            String firmware = String.valueOf(form.get("firmwareVersion"));
            checks.add(new String[]{software, firmware});
            UpgradeServer.json(ex, 200, "成功", task(baseUrl, software, firmware));
        });
        server.createContext("/api/ota/reportAction", ex -> {
            Map<String, String> form = UpgradeServer.form(ex);
            reports.add(form.get("taskId") + ":" + form.get("action"));
            UpgradeServer.json(ex, 200, "成功", null);
        });
        server.createContext("/files/", ex -> {
            File file = new File(dir, ex.getRequestURI().getPath().substring("/files/".length()));
            if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath()) || !file.isFile()) {
                UpgradeServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            UpgradeServer.send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        });
    }

    /** The served bytes of a task file, e.g. "task101/tdGUI.ini". */
    public static byte[] bytes(String path) throws IOException {
        return Files.readAllBytes(new File(dir, path).toPath());
    }

    static JsonObject task(String baseUrl, String software, String firmware) throws IOException {
        JsonObject data = new JsonObject();
        String product = software.split("_")[0];
        if (!product.startsWith("MTR")) {
            return null;
        }
        data.addProperty("productId", PRODUCT_ID);
        data.addProperty("productName", "表计 " + product);
        data.addProperty("versionType", 0);
        data.addProperty("taskId", 0);
        if (software.equals(TWO_FILE_METER[0]) && firmware.equals(TWO_FILE_METER[1])) {
            data.addProperty("taskId", 101);
            data.addProperty("version", "1.1.0");
            data.addProperty("dirName", "task101");
            file(data, "", baseUrl, "task101/tdGUI.ini");
            file(data, "second", baseUrl, "task101/tdgui.sqfs");
        } else if (software.equals(ZIP_METER[0]) && firmware.equals(ZIP_METER[1])) {
            byte[] zip = bytes("task102/package.zip");
            data.addProperty("taskId", 102);
            data.addProperty("version", "3.1.0");
            data.addProperty("zip", true);
            data.addProperty("dirName", "task102");
            data.addProperty("packageName", "package.zip");
            data.addProperty("packageMd5", md5(zip));
            data.addProperty("packageSign", baseUrl + "files/task102/package.zip");
            data.addProperty("packageSize", zip.length);
            data.addProperty("fileCount", 3);
            data.addProperty("packageType", 1);
        }
        return data;
    }

    static void file(JsonObject data, String prefix, String baseUrl, String path) throws IOException {
        byte[] bytes = bytes(path);
        data.addProperty(prefix.isEmpty() ? "fileName" : prefix + "FileName", path.substring(path.indexOf('/') + 1));
        data.addProperty(prefix.isEmpty() ? "checksum" : prefix + "Checksum", md5(bytes));
        data.addProperty(prefix.isEmpty() ? "signature" : prefix + "Signature", baseUrl + "files/" + path);
        data.addProperty(prefix.isEmpty() ? "fileSize" : prefix + "FileSize", bytes.length);
    }

    static String md5(byte[] bytes) {
        return wrongMd5 ? UpgradeServer.md5(new byte[]{1}) : UpgradeServer.md5(bytes);
    }

    static void write(String path, byte[] bytes) throws IOException {
        File file = new File(dir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    static byte[] random(int size, long seed) {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    /**
     * The package of task 102; its entries are also kept under task102-src/ for comparison.
     */
    static byte[] zip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            String[] names = {"upgrade.sh", "tdGUI.ini", "tdgui.sqfs"};
            byte[][] contents = {"#!/bin/sh\ncp tdgui.sqfs /opt/gui/\n".getBytes(StandardCharsets.UTF_8),
                    "[gui]\nversion=3.1.0\n".getBytes(StandardCharsets.UTF_8), random(20 * 1024 + 7, 102)};
            for (int i = 0; i < names.length; i++) {
                write("task102-src/" + names[i], contents[i]);
                zip.putNextEntry(new ZipEntry(names[i]));
                zip.write(contents[i]);
            }
        }
        return out.toByteArray();
    }
}
