package unnamed;

/**
 * Progress of a package file download: bytes read of the file's size.
 */
public class DownloadProgressEvent {
    public int current;
    public int total;
    public String fileName;
    public boolean committed;

    public DownloadProgressEvent(int current, int total, String fileName) {
        this.current = current;
        this.total = total;
        this.fileName = fileName;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Marks the progress as shown.
     */
    public void commit() {
        committed = true;
    }
}
