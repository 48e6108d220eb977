package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

/**
 * Runs the app's download tasks, keyed by task id.
 */
public class DownloadManager {

    private static final DownloadManager INSTANCE = new DownloadManager();

    public final OkHttpClient client = new OkHttpClient();
    public final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the task; a running task with the same id is cancelled first.
     */
    public void addTask(DownloadTask task) {
        cancelTask(task.getTaskId());
        tasks.put(task.getTaskId(), task);
        task.start(client);
    }

    public void cancelTask(String taskId) {
        DownloadTask task = tasks.get(taskId);
        if (task != null) {
            task.cancel();
        }
    }

    public void removeTask(String taskId) {
        tasks.remove(taskId);
    }
}
