package unnamed;

/**
 * One file of an upgrade package to download: the OTA sub-folder it goes to, where it comes from,
 * its name, size and MD5.
 */
public class DownloadItem {
    private final String dirName;
    private final String url;
    private final String fileName;
    private final int size;
    private final String md5;

    public DownloadItem(String dirName, String url, String fileName, int size, String md5) {
        this.dirName = dirName;
        this.url = url;
        this.fileName = fileName;
        this.size = size;
        this.md5 = md5;
    }

    public String getDirName() {
        return dirName;
    }

    public String getFileName() {
        return fileName;
    }

    public int getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public String getUrl() {
        return url;
    }
}
