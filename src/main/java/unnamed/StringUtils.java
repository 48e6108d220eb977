package unnamed;

import android.text.TextUtils;

import java.io.File;

/**
 * Checks on saved download records.
 */
public class StringUtils {

    /**
     * True when the last saved APK is of this version, was downloaded under this tag and its file
     * still exists.
     */
    public static boolean isDownloaded(String version, String tag) {
        String path = FileUtils.getApkPath();
        return !TextUtils.isEmpty(version) && version.equals(FileUtils.getApkVersion())
                && path.contains(tag) && new File(path).isFile();
    }
}
