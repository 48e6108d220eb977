/*
 * Downloads one file over HTTP into the app's external files folder for its tag, reporting
 * progress and a final result to an optional listener. The constructor checks the URL and the
 * folder, and DownloadManager calls start with its shared client. The OkHttp callback streams the
 * body into a ".part" file, which is renamed onto the target only when complete. cancel ends the
 * call, which OkHttp reports through onFailure, so the listener sees a failed download.
 */
package unnamed;

import android.content.Context;

import com.zentalix.kyupgrade.upgrade.exception.DownloadException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file over HTTP into the app's external files folder of its tag, named after the
 * version. Progress (0-100) and the result go to the listener on OkHttp's thread.
 */
public class DownloadTask {

    /**
     * Progress and result of a download.
     */
    public interface OnTaskFinishedListener {
        void onProgress(int progress);

        /**
         * downloadingFile is the absolute path on success and null on failure.
         */
        void onFinished(String url, String downloadingFile, String version, boolean isSuccess);
    }

    public final String tag;
    public final String version;
    public final String url;
    public final File file;
    public OnTaskFinishedListener listener;
    public Call call;

    /**
     * @throws DownloadException when the URL is not an http(s) URL or the folder is unavailable
     */
    public DownloadTask(Context context, String tag, String version, String url) throws DownloadException {
        // HttpUrl.parse returns null for anything but an http or https URL, so a bad address fails
        // here rather than at start.
        if (HttpUrl.parse(url) == null) {
            throw new DownloadException("invalid url: " + url);
        }
        File dir = context.getExternalFilesDir(tag);
        if (dir == null) {
            throw new DownloadException("no storage for " + tag);
        }
        this.tag = tag;
        this.version = version;
        this.url = url;
        // Tag and version also form the task id, so one version of a tag always maps to the same
        // file. DownloadManager cancels a running task with that id before starting a new one.
        this.file = new File(dir, tag + "_" + version + ".apk");
    }

    public String getTaskId() {
        return tag + "_" + version;
    }

    public void setOnTaskFinishedListener(OnTaskFinishedListener listener) {
        this.listener = listener;
    }

    public void start(OkHttpClient client) {
        call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                OtaLogger.log("下载失败", url + " " + e.getMessage());
                finish(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Runs for any HTTP status; save turns a non-2xx status or a missing body into
                    // an IOException, which ends as a failure.
                    save(response);
                    finish(true);
                } catch (IOException e) {
                    OtaLogger.log("下载失败", url + " " + e.getMessage());
                    file.delete();
                    finish(false);
                } finally {
                    // Closing the response releases the connection whether saving worked or not.
                    response.close();
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Writes the body to a temporary file and renames it when complete.
     */
    private void save(Response response) throws IOException {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            throw new IOException("HTTP " + response.code());
        }
        long total = body.contentLength();
        File part = new File(file.getPath() + ".part");
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int last = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // done is a long, so done * 100 cannot overflow. E.g. total 1,000,000 and done
                // 8,192 gives 0, reported once; after that each new percentage is reported once.
                // An unknown length (-1) keeps progress at 0.
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != last && listener != null) {
                    last = progress;
                    listener.onProgress(progress);
                }
            }
        }
        // Skipped when the length is unknown; otherwise a short body fails here before the target
        // file is touched.
        if (total > 0 && part.length() != total) {
            throw new IOException("incomplete: " + part.length() + "/" + total);
        }
        if (file.exists()) {
            file.delete();
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot rename " + part);
        }
    }

    private void finish(boolean success) {
        if (listener != null) {
            listener.onFinished(url, success ? file.getAbsolutePath() : null, version, success);
        }
    }
}
