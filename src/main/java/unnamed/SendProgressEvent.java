package unnamed;

/**
 * Progress of one file sent to the meter: bytes sent of the file's size, and which file of how
 * many it is.
 */
public class SendProgressEvent extends DownloadProgressEvent {
    public int fileCount;
    public int fileIndex;

    public SendProgressEvent(int current, int total, String fileName, int fileCount, int fileIndex) {
        super(current, total, fileName);
        this.fileCount = fileCount;
        this.fileIndex = fileIndex;
    }
}
