/*
 * Checks whether an OTA upgrade package, and for startDownload a companion filter file, already
 * sits in a folder under the OTA directory with the expected MD5. If not, it downloads the files
 * one after another over a shared OkHttp client. Validation runs on an RxJava io thread and its
 * result is handled on the Android main thread. Downloads then run on OkHttp callback threads, and
 * each item starts the next when it finishes. Outcomes reach the rest of the app only through
 * EventBus posts of DownloadProgressEvent and ResultCode, and currentCall is the one shared handle
 * to the active request.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import com.zentalix.kyupgrade.base.SqApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpgradePackageDownloader {
    /**
     * Shared by all callers, and each downloadAt overwrites it, so only the most recent request
     * can be cancelled through it.
     */
    public static Call currentCall = null;

    /**
     * Read once, when httpClient is built during class initialization, so changing it later has no
     * effect on the existing client.
     */
    public static long timeoutSeconds = 600L;

    /**
     * callTimeout bounds the whole call, body reading included, so each file must finish within
     * timeoutSeconds.
     */
    public static OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .callTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .build();

    /**
     * Cancelling before a response leads to onFailure, and cancelling mid-read leads to an
     * exception in onResponse; both post ResultCode(8).
     */
    public static void cancelCurrent() {
        if (currentCall != null)
            currentCall.cancel();
    }

    /**
     * The existing files are kept only if both the package and the filter validate; otherwise both
     * are downloaded again, package first.
     */
    public static void startDownload(String dirName, String fileName, String filterName, String md5, String md5Filter, int size, int filterSize, String url, String filterUrl) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // isFileValid does disk and MD5 work, so it runs here on the io scheduler rather
                // than the main thread.
                emitter.onNext(isFileValid(dirName, fileName, filterName, md5, md5Filter));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean valid) {
                if (!valid) {
                    EventBus.getDefault().post(new ResultCode(7));
                    List<DownloadItem> list = new ArrayList<>();
                    list.add(new DownloadItem(dirName, url, fileName, size, md5));
                    list.add(new DownloadItem(dirName, filterUrl, filterName, filterSize, md5Filter));
                    OtaLogger.log("jjj===", "下载33333");
                    // This only enqueues the first request; each later item is started from the
                    // previous item's callback.
                    downloadAt(list, 0);
                } else {
                    // downloadAt posts the same code after the last item, so listeners get one
                    // completion signal whether the files were reused or downloaded.
                    EventBus.getDefault().post(new ResultCode(9));
                    OtaLogger.log("检查文件", "文件已存在");
                }
            }
        }).subscribe();


    }

    /**
     * Returns true only if the folder exists and both files match their MD5. A missing file wipes
     * the whole folder, while an MD5 mismatch returns false and leaves the files for the next
     * download to overwrite. Any name that resolves outside the OTA directory counts as invalid.
     */
    public static boolean isFileValid(String dirName, String fileName, String filterName, String md5, String md5Filter) {
        File destDir;
        File existingFile;
        File existingFilter;
        try {
            destDir = resolveInOtaDir(dirName);
            existingFile = resolveInOtaDir(dirName, fileName);
            existingFilter = resolveInOtaDir(dirName, filterName);
        } catch (IOException e) {
            return false;
        }
        if (destDir.exists()) {
            // 目标目录已存在，进行验证
            if (!existingFile.exists()) {
                deleteRecursively(destDir);
                return false;
            }
            // The comparison uses String.equals, so the expected value must have the same case and
            // format that Md5Utils.md5 returns.
            String existingMd5 = Md5Utils.md5(existingFile);
            if (!existingMd5.equals(md5)) {
                return false;
            }
            if (!existingFilter.exists()) {
                deleteRecursively(destDir);
                return false;
            }
            String existingFilterMd5 = Md5Utils.md5(existingFilter);
            if (!existingFilterMd5.equals(md5Filter)) {
                return false;
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * Only the valid branch unzips. The download branch just fetches the file, so unpacking
     * happens on a later call that finds the file already valid.
     */
    public static void installPackage(String dirName, String fileName, String url, String fileMd5, int fileSize) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                emitter.onNext(isSingleFileValid(dirName, fileName, fileMd5));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean valid) {
                if (!valid) {
                    EventBus.getDefault().post(new ResultCode(7));
                    List<DownloadItem> list = new ArrayList<>();
                    list.add(new DownloadItem(dirName, url, fileName, fileSize, fileMd5));
                    OtaLogger.log("jjj===", "下载22222222");
                    downloadAt(list, 0);
                } else {
                    // These paths are built by plain concatenation, but the same names were just
                    // accepted by resolveInOtaDir in isSingleFileValid.
                    String path = SqApp.getOtaDir() + File.separator + dirName + File.separator + fileName;
                    String unzipDir = SqApp.getOtaDir() + File.separator + dirName + File.separator + "sys";

                    File unzipFolder = new File(unzipDir);
                    // Clearing any earlier extraction first keeps a previous package's files out
                    // of the new result.
                    if (unzipFolder.exists()) {
                        deleteRecursively(unzipFolder);
                    }
                    if (!unzipFolder.exists()) {
                        // mkdir creates only the last level; its parent, the package folder,
                        // exists because validation succeeded.
                        unzipFolder.mkdir();
                    }
                    boolean unzipped = ZipUtils.unzip(new File(path), unzipDir);
                    if (!unzipped) {
                        EventBus.getDefault().post(new ResultCode(20));//解压失败
                    } else {
                        ResultCode resultCode = new ResultCode(21);
                        resultCode.setId(unzipDir);
                        EventBus.getDefault().post(resultCode);//解压成功
                    }
                }
            }
        }).subscribe();

    }

    /**
     * Single-file form of isFileValid with the same rules: a missing file wipes the folder, and an
     * MD5 mismatch leaves it.
     */
    public static boolean isSingleFileValid(String dirName, String fileName, String md5) {
        File destDir;
        File existingFile;
        try {
            destDir = resolveInOtaDir(dirName);
            existingFile = resolveInOtaDir(dirName, fileName);
        } catch (IOException e) {
            return false;
        }
        if (destDir.exists()) {

            if (!existingFile.exists()) {
                // delete removes a directory only when it is empty, so deleteRecursively clears
                // whatever remains.
                destDir.delete();
                deleteRecursively(destDir);
                return false;
            }
            String existingMd5 = Md5Utils.md5(existingFile);
            if (!existingMd5.equals(md5)) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins the names onto the OTA directory, canonicalizes the result and rejects it unless it
     * lies strictly below that directory. For example, "pkg","../../x" resolves above the base and
     * throws. "." resolves to the base itself, which lacks a trailing separator, so it throws too.
     */
    private static File resolveInOtaDir(String... names) throws IOException {
        File base = new File(SqApp.getOtaDir() + File.separator).getCanonicalFile();
        StringBuilder path = new StringBuilder(SqApp.getOtaDir());
        for (String name : names) {
            path.append(File.separator).append(name);
        }
        File target = new File(path.toString()).getCanonicalFile();
        // Adding the separator stops a sibling such as "ota2" from passing the prefix test against
        // a base of "ota".
        String basePath = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
        if (!target.getPath().startsWith(basePath)) {
            throw new IOException("Path outside OTA directory: " + path);
        }
        return target;
    }

    /**
     * Works depth-first, removing children before their directory because File.delete fails on a
     * non-empty directory. Failed deletes are ignored, so part of the tree may remain.
     */
    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
        } else {
            File[] children = file.listFiles();
            // listFiles returns null when the directory cannot be read; in that case only the
            // directory itself is deleted.
            if (children == null || children.length == 0) {
                file.delete();
            } else {
                for (File child : children) {
                    deleteRecursively(child);
                }
                file.delete();
            }
        }
    }

    /**
     * index must lie within items, or get throws before any request is made. Any request still
     * held in currentCall is cancelled first, so a new download started elsewhere ends the chain
     * in progress.
     */
    public static void downloadAt(List<DownloadItem> items, int index) {
        DownloadItem item = items.get(index);
        String url = item.getUrl();
        String dirName = item.getDirName();
        String fileName = item.getFileName();
        SqApp.writeLog("下载文件开始:" + fileName);
        int fileSize = item.getSize();
        String md5 = item.getMd5();
        OtaLogger.log("下载进度", "开始：" + url);

        //构造请求对象
        Request request = new Request.Builder()
                .url(url)
                .build();
        if (currentCall != null) currentCall.cancel();
        currentCall = httpClient.newCall(request);
        // enqueue returns at once, and the callbacks run on an OkHttp worker thread, so their
        // EventBus posts come from that thread.
        currentCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                byte[] buf = new byte[1024];
                int len = 0;
                int total = 0;
                File file = null;
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    inputStream = response.body().byteStream();
                    File fileDir = resolveInOtaDir(dirName);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }

                    file = resolveInOtaDir(dirName, fileName);
                    // createNewFile does nothing if the file already exists; the FileOutputStream
                    // below truncates it anyway.
                    file.createNewFile();
                    fileOutputStream = new FileOutputStream(file);
                    while ((len = inputStream.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, len);
                        fileOutputStream.flush();
                        total += len;
                        // For example, total 512 with fileSize 2048 gives 25. A fileSize of zero
                        // makes the float division infinite, and the cast then yields
                        // Integer.MAX_VALUE.
                        int percent = (int) (total * 1.0f / fileSize * 100);
                        OtaLogger.log("下载进度", "当前：" + percent + "%");

                        // One event is posted per read, and each read holds at most 1024 bytes.
                        EventBus.getDefault().post(new DownloadProgressEvent(total, fileSize, fileName));

                    }
                    String downloadedMd5 = Md5Utils.md5(file);
                    if (!downloadedMd5.equals(md5)) {
                        SqApp.writeLog("下载校验失败:" + fileName);
                        EventBus.getDefault().post(new ResultCode(8));//下载失败
                        // The chain stops here, so later items are not downloaded.
                        file.delete();//删除文件
                        return;
                    }
                    OtaLogger.log("下载进度", "完成" + index);
                    SqApp.writeLog("下载文件结束:" + fileName);
                    // Only the last item posts completion; each earlier item hands over to the
                    // next index.
                    if (index == items.size() - 1) {
                        EventBus.getDefault().post(new ResultCode(9));//下载结束
                        return;
                    }
                    OtaLogger.log("jjj===", "下载111111");
                    // The next item starts before this finally block runs and replaces
                    // currentCall.
                    downloadAt(items, index + 1);


                } catch (Exception e) {
                    SqApp.writeLog("下载文件报错:" + e.toString());
                    OtaLogger.log("下载进度", "报错" + e.getMessage());
                    e.printStackTrace();
                    EventBus.getDefault().post(new ResultCode(8));//下载失败
                    if (file != null) file.delete();//删除文件

                } finally {
                    // call is this finished request, not the next one already stored in
                    // currentCall, so the chained download is not cancelled.
                    if (call != null) call.cancel();

                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                    }
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                    }
                }

            }

            @Override
            public void onFailure(Call call, IOException e) {

                OtaLogger.log("下载进度", "报错：" + e.getMessage());
                EventBus.getDefault().post(new ResultCode(8));//下载失败
                SqApp.writeLog("下载文件失败");
                if (call != null) call.cancel();

            }
        });
    }
}
