package unnamed;

/**
 * Progress of one file sent to the meter: bytes sent of the file's size, and which file of how
 * many it is.
 */
public class SendProgressEvent {
    public int current;
    public int total;
    public String fileName;
    public int fileCount;
    public int fileIndex;
    public boolean committed;

    public SendProgressEvent(int current, int total, String fileName, int fileCount, int fileIndex) {
        this.current = current;
        this.total = total;
        this.fileName = fileName;
        this.fileCount = fileCount;
        this.fileIndex = fileIndex;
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
