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

public class DownloadManager2 {
    public static Call currentCall = null;

    public static long timeoutSeconds = 600L;

    public static OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .callTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .build();

    public static void cancelCurrent() {
        if (currentCall != null)
            currentCall.cancel();
    }

    public static void startDownload(String dirName, String url, String filerUrl, String md5, String md5Filter, int size, int sizesize, String aummm, String filmdmdm) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                boolean b = isFileValid(dirName, url, filerUrl, md5, md5Filter);
                emitter.onNext(b);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean b) {
                if (!b) {
                    EventBus.getDefault().post(new ResultCode(7));
                    List<s2> list = new ArrayList<>();
                    list.add(new s2(dirName, aummm, url, size, md5));
                    list.add(new s2(dirName, filmdmdm, filerUrl, sizesize, md5Filter));
                    OtaLogger.log("jjj===", "下载33333");
                    downloadAt(list, 0);
                } else {
                    EventBus.getDefault().post(new ResultCode(9));
                    OtaLogger.log("检查文件", "文件已存在");
                }
            }
        }).subscribe();


    }

    public static boolean isFileValid(String dirName, String url, String filerUrl, String md5, String md5Filter) {
        SqApp.getContext();
        File destDir;
        File existingFile;
        File existingFilter;
        try {
            destDir = resolveInOtaDir(dirName);
            existingFile = resolveInOtaDir(dirName, url);
            existingFilter = resolveInOtaDir(dirName, filerUrl);
        } catch (IOException e) {
            return false;
        }
        if (destDir.exists()) {
            // 目标目录已存在，进行验证
            if (!existingFile.exists()) {
                deleteRecursively(destDir);
                return false;
            }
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

    public static void installPackage(String dirName, String fileName, String url, String fileMd5, int fileSize) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                boolean b = isSingleFileValid(dirName, fileName, fileMd5);
                emitter.onNext(b);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean b) {
                if (!b) {
                    EventBus.getDefault().post(new ResultCode(7));
                    List<s2> list = new ArrayList<>();
                    list.add(new s2(dirName, url, fileName, fileSize, fileMd5));
                    OtaLogger.log("jjj===", "下载22222222");
                    downloadAt(list, 0);
                } else {
                    String path = SqApp.getOtaDir() + File.separator + dirName + File.separator + fileName;
                    String unzipDir = SqApp.getOtaDir() + File.separator + dirName + File.separator + "sys";

                    File zipFile = new File(unzipDir);
                    if (zipFile.exists()) {
                        deleteRecursively(zipFile);
                    }
                    if (!zipFile.exists()) {
                        zipFile.mkdir();
                    }
                    boolean hasUn = ZipUtils.unzip(new File(path), unzipDir);
                    if (!hasUn) {
                        EventBus.getDefault().post(new ResultCode(20));//解压失败
                    } else {
                        ResultCode resultCode = new ResultCode(21);
                        resultCode.d(unzipDir);
                        EventBus.getDefault().post(resultCode);//解压成功
                    }
                }
            }
        }).subscribe();

    }

    public static boolean isSingleFileValid(String dirName, String filerUrl, String md5Filter) {
        File destDir;
        File existingFilter;
        try {
            destDir = resolveInOtaDir(dirName);
            existingFilter = resolveInOtaDir(dirName, filerUrl);
        } catch (IOException e) {
            return false;
        }
        if (destDir.exists()) {

            if (!existingFilter.exists()) {
                destDir.delete();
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

    private static File resolveInOtaDir(String... names) throws IOException {
        File base = new File(String.valueOf(SqApp.getOtaDir()) + File.separator).getCanonicalFile();
        StringBuilder path = new StringBuilder(String.valueOf(SqApp.getOtaDir()));
        for (String name : names) {
            path.append(File.separator).append(name);
        }
        File target = new File(path.toString()).getCanonicalFile();
        String basePath = base.getPath().endsWith(File.separator) ? base.getPath() : base.getPath() + File.separator;
        if (!target.getPath().startsWith(basePath)) {
            throw new IOException("Path outside OTA directory: " + path);
        }
        return target;
    }

    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
        } else {
            File[] children = file.listFiles();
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

    public static void downloadAt(List<s2> urls, int index) {
        s2 bean = urls.get(index);
        String url = bean.e();
        String dirName = bean.a();
        String fileName = bean.b();
        SqApp.writeLog("下载文件开始:" + fileName);
        int fileSzie = bean.c();
        String md5 = bean.d();
        OtaLogger.log("下载进度", "开始：" + url);

        //构造请求对象
        Request request = new Request.Builder()
                .url(url)
                .build();
        if (currentCall != null) currentCall.cancel();
        currentCall = httpClient.newCall(request);
        currentCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                byte[] buf = new byte[1024];
                int len = 0;
                int total = 0;
                File file = null;
                SqApp.getContext();
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    inputStream = response.body().byteStream();
                    File fileDir = resolveInOtaDir(dirName);
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }

                    file = resolveInOtaDir(dirName, fileName);
                    file.createNewFile();
                    fileOutputStream = new FileOutputStream(file);
                    while ((len = inputStream.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, len);
                        fileOutputStream.flush();
                        total += len;
                        int percent = (int) (total * 1.0f / fileSzie * 100);
                        OtaLogger.log("下载进度", "当前：" + percent + "%");

                        EventBus.getDefault().post(new DownloadProgressEvent(total, fileSzie, fileName));

                    }
                    String md = Md5Utils.md5(file);
                    if (!md.equals(md5)) {
                        SqApp.writeLog("下载校验失败:" + fileName);
                        EventBus.getDefault().post(new ResultCode(8));//下载失败
                        file.delete();//删除文件
                        return;
                    }
                    OtaLogger.log("下载进度", "完成" + index);
                    SqApp.writeLog("下载文件结束:" + fileName);
                    if (index == urls.size() - 1) {
                        EventBus.getDefault().post(new ResultCode(9));//下载结束
                        return;
                    }
                    OtaLogger.log("jjj===", "下载111111");
                    downloadAt(urls, index + 1);


                } catch (Exception e) {
                    SqApp.writeLog("下载文件报错:" + e.toString());
                    OtaLogger.log("下载进度", "报错" + e.getMessage());
                    e.printStackTrace();
                    EventBus.getDefault().post(new ResultCode(8));//下载失败
                    if (file != null) file.delete();//删除文件

                } finally {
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
