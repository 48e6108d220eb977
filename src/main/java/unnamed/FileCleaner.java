package unnamed;

import java.io.File;

/**
 * Empties a folder of the upgrade files; the folder itself stays.
 */
public class FileCleaner {

    public static void clearDirectory(String dir) {
        File[] children = new File(dir).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                clearDirectory(child.getPath());
            }
            child.delete();
        }
    }
}
