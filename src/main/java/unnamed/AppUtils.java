/*
 * Reads two app-wide values through the context from SqApp.getApplication(): the installed
 * package's version name and a device identifier in UUID form.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.zentalix.kyupgrade.base.SqApp;

import java.util.UUID;

public class AppUtils {

    /**
     * 获取应用版本名
     */
    public static String getAppVersionName() {
        // Stays empty if the package lookup throws, so callers get "" rather than null in that
        // case.
        String version = "";
        PackageInfo info;
        try {
            Context context = SqApp.getApplication();
            PackageManager manager = context.getPackageManager();
            info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getDeviceId() {
        // Concatenating with "" turns a null ANDROID_ID into the text "null", so the later
        // getBytes call never sees null.
        String androidId = "" + Settings.Secure.getString(SqApp.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceId = "";
        try {
            if (!"9774d56d682e549c".equals(androidId)) {//android上同一硬件的设备也可能会有"9774d56d682e549c"
                // A name-based UUID from the UTF-8 bytes gives the same result for the same
                // ANDROID_ID on every call; the random branches below differ on each call.
                deviceId = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
            } else {
                deviceId = UUID.randomUUID().toString();
            }
        } catch (Exception e) {
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    }
}
