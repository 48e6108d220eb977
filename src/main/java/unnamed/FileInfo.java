package unnamed;

/**
 * A file of an upgrade task: its name, MD5 checksum, download address (the server calls it the
 * signature) and size in bytes.
 */
public class FileInfo {
    public String fileName;
    public String checksum;
    public String signature;
    public int size;

    public FileInfo(String fileName, String checksum, String signature, int size) {
        this.fileName = fileName;
        this.checksum = checksum;
        this.signature = signature;
        this.size = size;
    }
}
