package unnamed;

/**
 * One file of an upgrade package to download: the OTA sub-folder it goes to, where it comes from,
 * its name, size and MD5.
 */
public class s2 {
    private final String dirName;
    private final String url;
    private final String fileName;
    private final int size;
    private final String md5;

    public s2(String dirName, String url, String fileName, int size, String md5) {
        this.dirName = dirName;
        this.url = url;
        this.fileName = fileName;
        this.size = size;
        this.md5 = md5;
    }

    public String a() {
        return dirName;
    }

    public String b() {
        return fileName;
    }

    public int c() {
        return size;
    }

    public String d() {
        return md5;
    }

    public String e() {
        return url;
    }
}
