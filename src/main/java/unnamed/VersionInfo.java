package unnamed;

/**
 * The server's answer to a version check, read from its data with Gson's default names: the
 * meter's product, its upgrade task (taskId 0: none) and the task's files. A two-file task names
 * each file with its MD5 checksum, its download address (signature) and size; a package task
 * (zip) names one zip by its package* fields (the address is packageSign), which unpacks into a
 * sys folder of fileCount files (-1: any) holding a .sh script when packageType is 1. The
 * declaration reply carries its title and content as softwareVersion and firmwareVersion. The
 * product id is the port that this kind of meter connects on.
 */
public class VersionInfo {
    public int productId;
    public String productName;
    public String version;
    public int versionType;
    public long taskId;
    public boolean zip;
    public String dirName;
    public String fileName;
    public String checksum;
    public String signature;
    public int fileSize;
    public String secondFileName;
    public String secondChecksum;
    public String secondSignature;
    public int secondFileSize;
    public String packageName;
    public String packageMd5;
    public String packageSign;
    public int packageSize;
    public int fileCount;
    public int packageType;
    public String softwareVersion;
    public String firmwareVersion;

    public int getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getVersion() {
        return version;
    }

    public int getVersionType() {
        return versionType;
    }

    public long getTaskId() {
        return taskId;
    }

    public boolean isZip() {
        return zip;
    }

    /**
     * A package task is the full package: one zip instead of separate files.
     */
    public boolean isFullPackage() {
        return zip;
    }

    public String getDirName() {
        return dirName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getSignature() {
        return signature;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getSecondFileName() {
        return secondFileName;
    }

    public String getSecondChecksum() {
        return secondChecksum;
    }

    public String getSecondSignature() {
        return secondSignature;
    }

    public int getSecondFileSize() {
        return secondFileSize;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageMd5() {
        return packageMd5;
    }

    public String getPackageSign() {
        return packageSign;
    }

    public int getPackageSize() {
        return packageSize;
    }

    public int getFileCount() {
        return fileCount;
    }

    public int getPackageType() {
        return packageType;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }
}
