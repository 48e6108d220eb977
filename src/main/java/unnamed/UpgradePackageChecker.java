package unnamed;

import com.zentalix.kyupgrade.base.SqApp;

import java.io.File;

/**
 * Whether an upgrade package was already downloaded into the upgrade folder.
 */
public class UpgradePackageChecker {

    public static boolean hasLocalUpgradePackage() {
        File[] dirs = new File(SqApp.getOtaDir()).listFiles(f -> f.isDirectory() && !f.getName().equals("log"));
        if (dirs == null) {
            return false;
        }
        for (File dir : dirs) {
            String[] files = dir.list();
            if (files != null && files.length > 0) {
                return true;
            }
        }
        return false;
    }
}
