/*
 * Runs one meter upgrade session on the handler's looper thread, driven by numbered messages and
 * by meter replies that arrive as message 10001. begin queues the handshake, and the meter's
 * version reply (type 2) stores the versions that checkVersion then sends to the server.
 * handleVersionResponse records the task's folder, id and files. A ready reply (type 4) starts the
 * package download, message 1004 starts sending, and each file-status reply (type 8) either sends
 * the next file or reports the transfer done; an upgrade reply (type 9) sends the upgrade command.
 * fileList, currentFileName and the sending flag are the state shared along this path, and
 * progress is posted as ResultCode events on the EventBus.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zentalix.kyupgrade.base.SqApp;
import com.zentalix.kyupgrade.view.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import io.reactivex.disposables.Disposable;

/**
 * Drives a file upgrade over a SocketConnection. Every outgoing frame starts with 0x01 and a
 * command byte, followed by a 4-byte length from ByteUtils.intToBytes at offsets 2..5. It is the
 * handler of one meter session: begin opens the session with the handshake, clear ends it.
 */
public class OtaHandler extends Handler {

    /**
     * Sub-folder of the task folder that holds the files when the task is a zip package; both path
     * builders insert it only when versionInfo.isZip().
     */
    public final String sysDir = "sys";
    /**
     * Files in send order; a file's position here is the file number written into every content
     * frame, so reordering it changes what the meter is told.
     */
    public List<FileInfo> fileList = new ArrayList<>();
    public SocketConnection connection;
    public String softwareVersion;
    public String firmwareVersion;
    /**
     * Task folder under SqApp.getOtaDir(); it stays "ota" until a version check with a task
     * replaces it with the task's dir name.
     */
    public String otaDir = "ota";
    /**
     * Id of the server task, sent with every reportAction; stays 0 until handleVersionResponse
     * finds a task.
     */
    public long taskId;
    /**
     * Gate read before each content packet: message 1004 sets it, while scanDirectory, a failed
     * file status and clear reset it, which stops a transfer at the next packet.
     */
    public boolean sending = false;
    /**
     * The file whose status reply is awaited; onFileStatus maps it back to its position through
     * findFileIndex.
     */
    public String currentFileName;


    /**
     * Null until a version check returns a task; when it is a zip, files are read from sysDir and
     * onTransferReady installs the package instead of downloading two files.
     */
    public VersionInfo versionInfo;
    /**
     * A fresh random id per begin and null after clear, so each session can be told apart.
     */
    public String sessionId;

    public OtaHandler(Looper looper, SocketConnection connection) {
        super(looper);
        this.connection = connection;
    }

    public void setConnection(SocketConnection connection) {
        this.connection = connection;
    }

    /**
     * An empty list sends nothing; otherwise only the first file's header and content go out here,
     * and each later file follows from the meter's status reply.
     */
    public void startSending() {
        if (getFileList().size() == 0) return;
        for (FileInfo fileInfo : getFileList()) {

            OtaLogger.log("EventHandler", "待发送文件:: " + fileInfo.fileName);
        }
        FileInfo first = getFileList().get(0);
        this.currentFileName = first.fileName;
        sendFileHeader(SqApp.getContext(), currentFileName);
    }

    /**
     * Action 1 (queued as message 9999) counts a transfer; action 2 counts a reboot and posts
     * ActionEvent before the report. The server's answer, a null reply or an error is only logged,
     * so a failed report changes nothing locally.
     */
    public final void reportAction(int action) {
        if (action == 1) {
            FileUtils.setTransferCount(FileUtils.getTransferCount() + 1);
        } else if (action == 2) {
            FileUtils.setRebootCount(FileUtils.getRebootCount() + 1);
            EventBus.getDefault().post(new ActionEvent());
        }
        OtaLogger.log("上报", "行为: " + action);
        ApiClient.getInstance()
                .getService()
                .reportAction(FileUtils.getDeviceId(), FileUtils.getSerial(), taskId, action)
                .doOnNext(new ResponseConsumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) {
                    }
                })
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(new ResultConsumer(response -> {
                    if (response == null) {
                        OtaLogger.log("上报", "response is null");
                        return;
                    }
                    OtaLogger.log("上报", "行为: " + action + ",code: " + response.getCode());

                }), new ErrorHandler() {
                    @Override
                    public void onError(String error) {
                        OtaLogger.log("上报", "报错信息：" + error);
                    }
                });
    }

    public Disposable disposable;

    /**
     * Appends at the end, so calls in order set the send order.
     */
    public synchronized void addFile(String name, String checkSum, String sign, int size) {
        getFileList().add(createFileInfo(name, checkSum, sign, size));
    }

    public final synchronized FileInfo createFileInfo(String name, String checkSum, String sign, int size) {
        return new FileInfo(name, checkSum, sign, size);
    }

    /**
     * Runs on the looper's thread; a switch matches by value, so the default branch placed before
     * 1002 does not catch it.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 10001:
                OtaMessage otaMessage = (OtaMessage) msg.obj;
                handleOtaMessage(otaMessage);
                break;
            case 1003:
                sendNewVersion("newVersion", "newVersion");
                break;
            case 1004:
                sending = true;
                startSending();
                break;
            case 19856:
                //延时后发送下一个文件
                sendNextFile(msg.arg1);
                break;
            case 9999:
                reportAction(1);
                break;
            default:
                OtaLogger.log("Ota", "没有预定处理方案的消息:" + msg.what);
                break;
            case 1002:
                sendHandshake();
                break;

        }
    }

    public final void bindNetwork() {
        NetworkBinder.bindNetwork(SqApp.getContext(), 2);
    }

    /**
     * Only reply types 2, 4, 8 and 9 are acted on; any other type is ignored after logging.
     */
    public final void handleOtaMessage(OtaMessage msg) {
        OtaLogger.log("Ota", "handleOtaMsg: " + msg.getType());
        OtaLogger.log("tgl===", "handleOtaMsg: " + msg.getType());
        switch (msg.getType()) {
            case 2:
                onVersionInfo(msg.getPayload());
                break;
            case 4:
                SqApp.writeLog(MainActivity.TAG + " 回复可升级 ");
                onTransferReady(msg.getPayload());
                break;
            case 8:
                SqApp.writeLog(MainActivity.TAG + " 回复文件校验结果 ");
                onFileStatus(msg.getPayload());
                break;
            case 9:
                SqApp.writeLog(MainActivity.TAG + " 回复已准备完毕，等待升级 ");
                onUpgradeResult(msg.getPayload());
                break;
            default:
                break;
        }
    }

    /**
     * An unknown name yields 0, the same as the first file, so onFileStatus would then treat the
     * first file as just done and move to position 1.
     */
    public synchronized int findFileIndex(String fileName) {
        for (int i = 0; i < getFileList().size(); i++) {
            if (TextUtils.equals(fileName, getFileList().get(i).fileName)) {
                return i;
            }
        }
        return 0;
    }


    /**
     * ResultCode 2 is posted before the frame is built, so it is posted even when the send fails;
     * such failures are only printed.
     */
    public void sendHandshake() {
        EventBus.getDefault().post(new ResultCode(2));
        try {
            int length = 2;
            byte data[] = new byte[4 + length];
            // The length field carries length - 2, which is 0, so the frame is the six header
            // bytes only.
            byte lengthData[] = ByteUtils.intToBytes(length - 2);
            data[0] = 0x01;
            data[1] = 0x01;
            System.arraycopy(lengthData, 0, data, 2, 4);
            connection.send(data);
            connection.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 发送新版本信息
     *
     * @param swv
     * @param fwv
     */
    public void sendNewVersion(String swv, String fwv) {
        // Frame of 263 bytes with length field 257: the software version from offset 6, the
        // firmware version from offset 134 (6 + 128), and 0xff in the last byte; the rest stays
        // zero. Any exception is logged and nothing is sent.
        try {
            int length = 257;
            byte data[] = new byte[6 + length];
            byte lengthData[] = ByteUtils.intToBytes(length);
            byte softwareVersionData[] = swv.getBytes();
            byte firmwareVersionData[] = fwv.getBytes();

            data[0] = 0x01;
            data[1] = 0x03;
            System.arraycopy(lengthData, 0, data, 2, 4);
            System.arraycopy(softwareVersionData, 0, data, 6, softwareVersionData.length);
            System.arraycopy(firmwareVersionData, 0, data, 6 + 128, firmwareVersionData.length);
            data[262] = (byte) 0xff;

            connection.send(data);
            connection.flush();

        } catch (Exception e) {
            OtaLogger.log("发送新版本", "报错：" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * @param scanDir
     * @param fileCount 为-1时不校验文件数量
     * @param type      为1时要求目录中有.sh文件
     * @return
     */
    public synchronized boolean scanDirectory(String scanDir, int fileCount, int type) {
        // Pending messages are dropped before the list is rebuilt, so a delayed 19856 from an
        // earlier transfer cannot send a file from the new list.
        sending = false;  //先置为false
        removeCallbacksAndMessages(null);
        getFileList().clear();
        File scanDirFile = new File(scanDir);
        // A missing folder posts 900005 and returns false, leaving the list empty.
        if (!scanDirFile.exists() || scanDirFile.length() <= 0) {
            EventBus.getDefault().post(new ResultCode(900005));
            return false;
        }

        File[] files = scanDirFile.listFiles();
        if (files == null) {
            return false;
        }
        // With fileCount -1 any number of files passes; a mismatch posts 900000 and empties the
        // folder so it can be filled again.
        if (fileCount != -1 && fileCount != files.length) {
            //通知目录文件下文件数量不对
            EventBus.getDefault().post(new ResultCode(900000));
            FileCleaner.clearDirectory(scanDir);
            SqApp.writeLog("文件数量不匹配，要求" + fileCount + " 实际" + files.length);
            return false;
        }
        // Type 1 requires at least one name ending in ".sh"; without one, 900001 is posted and the
        // folder emptied.
        if (type == 1) {
            boolean hasShellScript = false;
            for (File file : files) {
                if (file.getName().endsWith(".sh")) {
                    hasShellScript = true;
                    break;
                }
            }
            if (!hasShellScript) {
                EventBus.getDefault().post(new ResultCode(900001));
                FileCleaner.clearDirectory(scanDir);
                SqApp.writeLog("要求有.sh文件 实际没有");
                return false;
            }
        }


        //排序 tdgui.sqfs文件需要最后发送
        List<FileInfo> lastFiles = new ArrayList<>();
        // Names containing tdgui.sqfs or tdGUI.ini go after all others, which keep their listFiles
        // order; for example [tdgui.sqfs, a.bin, run.sh] becomes [a.bin, run.sh, tdgui.sqfs].
        // Checksums and signatures stay empty, and sizes are cast to int.
        for (File file : files) {
            if (file.getName().contains("tdgui.sqfs") || file.getName().contains("tdGUI.ini")) {
                lastFiles.add(createFileInfo(file.getName(), "", "", (int) file.length()));
            } else {
                addFile(file.getName(), "", "", (int) file.length());
            }
        }
        if (lastFiles.size() > 0) {
            getFileList().addAll(lastFiles);
        }

        return true;
    }

    /**
     * The payload must hold at least 256 bytes: bytes 0 to 127 are the software version and 128 to
     * 255 the firmware version, trimmed of spaces and control characters.
     */
    public void onVersionInfo(byte[] payload) {
        SqApp.writeLog(new String(payload));
        String softwareVersion = new String(payload, 0, 128).trim();
        String firmwareVersion = new String(payload, 128, 128).trim();
        OtaLogger.log("Ota", "软件版本：" + softwareVersion + "，固件版本：" + firmwareVersion);
        EventBus.getDefault().post(new ResultCode(3));
        // Stored before the bind, because checkVersion does nothing while softwareVersion is
        // empty.
        this.softwareVersion = softwareVersion;
        this.firmwareVersion = firmwareVersion;

        if (isSkipBind(softwareVersion, firmwareVersion)) {
            return;
        }

        bindNetwork();

    }

    /**
     * Status 0x02 and 0x01 both stop sending and post 900003; 0x00 moves on; any other value is
     * ignored.
     */
    public void onFileStatus(byte[] payload) {
        OtaLogger.log("Ota", "checkFileStatus data: " + payload[0] + "  currentFileName:" + currentFileName);
        if (payload[0] == 0x02) {
            this.sending = false;
            SqApp.writeLog(MainActivity.TAG + " 传输失败" + currentFileName);
            EventBus.getDefault().post(new ResultCode(900003));
        } else if (payload[0] == 0x01) {
            this.sending = false;
            SqApp.writeLog(MainActivity.TAG + " 重传文件" + currentFileName);
            EventBus.getDefault().post(new ResultCode(900003));
        } else if (payload[0] == 0x00) {
            int currentFileIndex = findFileIndex(currentFileName);
            OtaLogger.log("tgl===", "index : " + currentFileIndex + "  getListFiles().size() -1:" + (getFileList().size() - 1));
            // With 5 files, a pass at index 0 or 1 sends the next file at once, at index 2 or 3 it
            // is sent 3500 ms later through message 19856, and at index 4 the transfer is reported
            // done (action 2, ResultCode 13). With the two files of a non-zip task the second is
            // always delayed, since 0 is not below -1.
            if (currentFileIndex < getFileList().size() - 1) {
                //剩余最后两个文件时延时发送
                if (currentFileIndex < getFileList().size() - 3) {
                    sendNextFile(currentFileIndex);
                    SqApp.writeLog(MainActivity.TAG + " 连续传输");
                } else {
                    SqApp.writeLog(MainActivity.TAG + " 延时传输");
                    // Only one delayed send may be pending, so an earlier one is removed first.
                    removeMessages(19856);
                    Message message = new Message();
                    message.what = 19856;
                    message.arg1 = currentFileIndex;
                    sendMessageDelayed(message, 3500);
                }
            } else {
                SqApp.writeLog(MainActivity.TAG + " 文件校验通过，文件已传完");
                reportAction(2);
                EventBus.getDefault().post(new ResultCode(13));
            }
        }
    }

    /**
     * Any first byte other than 0x01 posts 18 and stops here.
     */
    public final void onTransferReady(byte[] payload) {
        if (payload[0] != 0x01) {
            EventBus.getDefault().post(new ResultCode(18));
            return;
        }
        EventBus.getDefault().post(new ResultCode(6));

        if (versionInfo != null && versionInfo.isZip()) {
            UpgradePackageDownloader.installPackage(versionInfo.getDirName(), versionInfo.getPackageName(), versionInfo.getPackageSign(), versionInfo.getPackageMd5(), versionInfo.getPackageSize());
        } else {
            // Requires at least two list entries, as handleVersionResponse adds for a non-zip
            // task; fewer would throw here.
            FileInfo fileInfo0 = getFileList().get(0);
            FileInfo fileInfo1 = getFileList().get(1);
            UpgradePackageDownloader.startDownload(otaDir, fileInfo0.fileName, fileInfo1.fileName, fileInfo0.checksum, fileInfo1.checksum, fileInfo0.size, fileInfo1.size, fileInfo0.signature, fileInfo1.signature);
        }

    }

    /**
     * Header and content go out together on the caller's thread, so any failure in either,
     * including a missing file (which posts 7 first), ends in ResultCode 12.
     */
    public void sendFileHeader(final Context context, final String fileName) {
        //send Header
        EventBus.getDefault().post(new ResultCode(11));
        try {
            String filePath = SqApp.getOtaDir() + File.separator + otaDir + File.separator + fileName;
            //压缩包方式时文件在sys目录下
            if (versionInfo != null && versionInfo.isZip()) {
                filePath = SqApp.getOtaDir() + File.separator + otaDir + File.separator + sysDir + File.separator + fileName;
            }
            String startMessage = "sendFileStart: " + filePath;
            // Rejects a path that resolves outside the OTA root before it is read.
            File file = resolveOtaFile(filePath);
            if (!file.exists()) {
                EventBus.getDefault().post(new ResultCode(7));
                throw new Exception("file not exist");
            }

            String md5 = Md5Utils.md5(file);
            int fileLength = (int) file.length();
            SqApp.writeLog(MainActivity.TAG + " 开始传输文件头 " + fileName + "  md5:" + md5 + "   fl:" + fileLength);
            // Frame of 298 bytes with length field 292: the name from offset 6 in a 256-byte slot,
            // the size at 262 and the MD5 text from 266; unused bytes stay zero.
            int length = 292;
            byte data[] = new byte[6 + length];
            //协议长度信息 292
            byte lengthData[] = ByteUtils.intToBytes(length);
            byte fileNameData[] = fileName.getBytes();
            byte fileLengthData[] = ByteUtils.intToBytes(fileLength);
            byte md5data[] = md5.getBytes();

            data[0] = 0x01;
            data[1] = 0x05;
            System.arraycopy(lengthData, 0, data, 2, 4); //数据长度
            System.arraycopy(fileNameData, 0, data, 6, fileNameData.length);//文件名称
            System.arraycopy(fileLengthData, 0, data, 6 + 256, 4);//文件大小 262
            System.arraycopy(md5data, 0, data, 6 + 260, md5data.length);//md5 266

            connection.send(data);
            connection.flush();
            sendFileContent(context, fileName);

        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new ResultCode(12));
        }
    }

    /**
     * Splits the file into 1024-byte packets, rounding the count up: 2500 bytes gives 3 packets of
     * 1024, 1024 and 452. A file of one packet or less gets a buffer of its own size.
     */
    public void sendFileContent(final Context context, String fileName) throws Exception {
        int len;
        String filePath = SqApp.getOtaDir() + File.separator + otaDir + File.separator + fileName;
        if (versionInfo != null && versionInfo.isZip()) {
            filePath = SqApp.getOtaDir() + File.separator + otaDir + File.separator + sysDir + File.separator + fileName;
        }
        File file = resolveOtaFile(filePath);
        if (!file.exists()) {
            throw new Exception("file not exist");
        }

        int fileIndex = findFileIndex(fileName);
        int fileCount = getFileList().size();
        int fileLength = (int) file.length();

        SqApp.writeLog(MainActivity.TAG + " 开始传输内容 " + fileName + "  fileIndex：" + fileIndex + "   fileCount:" + fileCount);

        int packetLength = 1024;
        int packetTotal = fileLength / packetLength;
        if (fileLength % packetLength > 0) packetTotal++;

        byte fileIndexData[] = ByteUtils.intToBytes(fileIndex);
        byte fileCountData[] = ByteUtils.intToBytes(fileCount);
        byte packetTotalData[] = ByteUtils.intToBytes(packetTotal);
        int packetSize = packetTotal == 1 ? fileLength : packetLength;
        byte packetData[] = new byte[packetSize];
        int packetIndex = 0;
        int totalSent = 0;
        FileInputStream in = new FileInputStream(file);

        try {
            while (fileLength - totalSent > 0) {
                // A cleared flag stops before the next packet and returns without the end frame.
                if (!sending) {
                    SqApp.writeLog(MainActivity.TAG + " 传输中断 " + fileName);
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                len = in.read(packetData);
                byte packetLengthData[] = ByteUtils.intToBytes(len);
                //总长度
                byte data[] = new byte[26 + len];
                byte protocolData[] = ByteUtils.intToBytes(4 + 16 + len);
                byte packetIndexData[] = ByteUtils.intToBytes(packetIndex);

                data[0] = 0x01;
                data[1] = 0x06;
                System.arraycopy(protocolData, 0, data, 2, 4);// 包的长度
                System.arraycopy(fileIndexData, 0, data, 6, 4); // 当前第几个文件
                System.arraycopy(fileCountData, 0, data, 10, 4);// 总文件个数
                System.arraycopy(packetIndexData, 0, data, 14, 4); // 当前第几个包
                System.arraycopy(packetTotalData, 0, data, 18, 4);// 总包数
                System.arraycopy(packetLengthData, 0, data, 22, 4); // 数据长度
                System.arraycopy(packetData, 0, data, 26, len);// 数据

                connection.send(data);
                connection.flush();

                packetIndex++;
                totalSent = totalSent + len;

                // Progress is pushed after each packet with bytes sent so far, so the listener
                // sees e.g. 1024, 2048, 2500 for a 2500-byte file.
                if (MainActivity.getProgressListener() != null) {
                    MainActivity.getProgressListener().onSendProgress(new SendProgressEvent(totalSent, fileLength, fileName, fileCount, fileIndex));
                }

            }
            SqApp.writeLog(MainActivity.TAG + " 传输结束 " + fileName);
            OtaLogger.log("发送文件", "结束：" + fileName + "  " + this.toString());
        } catch (Exception e) {
            SqApp.writeLog(MainActivity.TAG + " 传输失败 " + fileName);
            OtaLogger.log("发送文件", "失败：" + e.toString() + "  " + this.toString());
        }

        try {
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        sendFileEnd();
    }

    private File resolveOtaFile(String filePath) throws IOException {
        // The separator is appended to the canonical root, so a sibling folder whose name merely
        // starts with the root's name does not pass.
        String basePath = new File(SqApp.getOtaDir() + File.separator).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        File file = new File(filePath);
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("file outside ota directory");
        }
        return file;
    }

    /**
     * Six bytes: command 0x07 and a length of 0.
     */
    public void sendFileEnd() throws IOException {
        int length = 4;
        byte data[] = new byte[2 + length];
        byte lengthData[] = ByteUtils.intToBytes(length - 4);
        data[0] = 0x01;
        data[1] = 0x07;
        System.arraycopy(lengthData, 0, data, 2, 4);
        connection.send(data);
        connection.flush();
        OtaLogger.log("Ota", "发送: " + data[0] + "   " + data[1]);
    }


    /**
     * The caller must ensure currentFileIndex is below the last position, or get throws.
     */
    public final void sendNextFile(int currentFileIndex) {
        FileInfo nextFile = getFileList().get(currentFileIndex + 1);
        this.currentFileName = nextFile.fileName;
        OtaLogger.log("EventHandler", "准备传输下一个文件::" + currentFileName);

        SqApp.writeLog(MainActivity.TAG + " 准备传输下一文件" + currentFileName);

        sendFileHeader(SqApp.getContext(), currentFileName);
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * Recreates the list if it was set to null, so callers never receive null.
     */
    public synchronized List<FileInfo> getFileList() {
        if (this.fileList == null) {
            this.fileList = new ArrayList<>();
        }
        return this.fileList;
    }


    /**
     * On 0x01, posts 900004 and 15, sends the upgrade command, then posts 16; if the send throws,
     * 19 replaces 16. Any other first byte posts 14.
     */
    public void onUpgradeResult(byte[] payload) {
        if (payload[0] == 0x01) {
            try {
                EventBus.getDefault().post(new ResultCode(900004));
                EventBus.getDefault().post(new ResultCode(15));
                sendUpgradeCommand();
                EventBus.getDefault().post(new ResultCode(16));
            } catch (Exception e) {
                EventBus.getDefault().post(new ResultCode(19));
                e.printStackTrace();
            }
        } else {
            EventBus.getDefault().post(new ResultCode(14));
        }
    }


    /**
     * Without a network or a software version from the meter it returns silently, posting no
     * event. The subscription is kept so cancelCheck can dispose it; a failed request posts 17.
     */
    public void checkVersion() {
        if (!NetworkUtils.isOnline()) {
            return;
        }
        if (TextUtils.isEmpty(this.softwareVersion)) {
            return;
        }
        SqApp.writeLog("检查版本开始");
        disposable = ApiClient.getInstance()
                .getService()
                .checkVersion(FileUtils.getDeviceId(), FileUtils.getSerial(), softwareVersion, firmwareVersion)
                .doOnNext(new ResponseConsumer<BaseResponse>() {
                    @Override
                    public void accept(BaseResponse response) {
                    }
                })
                .observeOn(SchedulerProvider.mainThread())
                .subscribe(new ResultConsumer(response -> handleVersionResponse(response)), new ErrorHandler() {
                    @Override
                    public void onError(String error) {
                        OtaLogger.log("网络异常", "报错信息：" + error);
                        EventBus.getDefault().post(new ResultCode(17));
                    }
                });
    }

    private void handleVersionResponse(VersionResponse response) {
        if (response == null) {
            SqApp.writeLog("检查版本失败 null");
            EventBus.getDefault().post(new ResultCode(17));
            return;
        }

        // The version info (or 900002 when absent) is posted before the code is checked, so
        // subscribers get it even for a non-200 reply.
        VersionInfo versionInfo = response.getVersionInfo();
        if (versionInfo == null) {
            EventBus.getDefault().post(new ResultCode(900002));
        } else {
            EventBus.getDefault().post(versionInfo);
        }

        if (response.getCode() != 200) {
            SqApp.writeLog("检查接口成功 " + response.getCode() + " " + response.getMessage());

            OtaLogger.log("检查版本失败", "信息：" + response.getMessage());
            // The server's code and message travel on as a ResultCode.
            ResultCode resultCode = new ResultCode(response.getCode());
            resultCode.setMessage(response.getMessage());
            EventBus.getDefault().post(resultCode);

            return;
        }
        // A reply with no task, or with task id 0, posts 4 and stores nothing.
        if (versionInfo == null || versionInfo.getTaskId() == 0) {
            SqApp.writeLog("检查版本无任务:" + (versionInfo == null) + "  " + (versionInfo != null && versionInfo.getTaskId() == 0));
            EventBus.getDefault().post(new ResultCode(4));
            return;
        }
        SqApp.writeLog(MainActivity.TAG + "  升级接口查到任务,是否zip：" + versionInfo.isZip());


        EventBus.getDefault().post(new ResultCode(5));
        this.otaDir = versionInfo.getDirName();
        this.taskId = versionInfo.getTaskId();
        this.versionInfo = versionInfo;


        // Appends the two files of a non-zip task to whatever the list already holds; a zip task
        // leaves the list alone.
        if (!versionInfo.isZip()) {
            addFile(versionInfo.getFileName(), versionInfo.getChecksum(), versionInfo.getSignature(), versionInfo.getFileSize());
            addFile(versionInfo.getSecondFileName(), versionInfo.getSecondChecksum(), versionInfo.getSecondSignature(), versionInfo.getSecondFileSize());
        }


        FileUtils.setUpgradeCount(FileUtils.getUpgradeCount() + 1);
    }


    /**
     * Always false here, so the network is bound after every version reply; being public and not
     * final, it can be overridden.
     */
    public boolean isSkipBind(String software, String firmware) {
        return false;
    }

    /**
     * Six bytes: command 0x0a and a length of 0.
     */
    public void sendUpgradeCommand() throws IOException {
        SqApp.writeLog(MainActivity.TAG + " 发送升级指令");

        int length = 4;
        byte data[] = new byte[2 + length];
        byte lengthData[] = ByteUtils.intToBytes(length - 4);
        data[0] = 0x01;
        data[1] = 0x0a;
        System.arraycopy(lengthData, 0, data, 2, 4);
        connection.send(data);
        connection.flush();
    }

    /**
     * 取消检查
     */
    public void cancelCheck() {
        // Drops queued meter replies still waiting as message 10001, then ends an unfinished
        // version request.
        removeMessages(10001);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void begin() {
        // The handshake is queued rather than sent at once, so it runs on the looper's thread like
        // every other step.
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
        // Sending is stopped before messages are removed, so a transfer in progress halts at its
        // next packet and no queued step starts another.
        sessionId = null;
        sending = false;
        cancelCheck();
        removeCallbacksAndMessages(null);
        getFileList().clear();
    }
}
