/*
 * Wraps one private SharedPreferences file holding the login token, the consent and guide flags,
 * the last login, the APK download record, counters and a generated serial. Every setter uses
 * apply, which updates memory at once and writes to disk in the background, so a read right after
 * a set sees the new value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentalix.kyupgrade.base.SqApp;

/**
 * The app's saved settings and counters.
 */
public class FileUtils {

    public static SharedPreferences prefs() {
        return SqApp.getContext().getSharedPreferences("sq_app", Context.MODE_PRIVATE);
    }

    public static boolean isPrivacyAgreed() {
        // Both flags read false until their setters store true.
        return prefs().getBoolean("privacy_agreed", false);
    }

    public static void setPrivacyAgreed(boolean agreed) {
        prefs().edit().putBoolean("privacy_agreed", agreed).apply();
    }

    public static boolean isGuideShown() {
        return prefs().getBoolean("guide_shown", false);
    }

    public static void setGuideShown(boolean shown) {
        prefs().edit().putBoolean("guide_shown", shown).apply();
    }

    public static String getSavedToken() {
        // Returns an empty string, not null, when no token has been saved.
        return prefs().getString("token", "");
    }

    public static void saveToken(String token) {
        prefs().edit().putString("token", token).apply();
    }

    public static String getSavedLogin() {
        return prefs().getString("last_login", "");
    }

    public static void saveLastLogin(String login) {
        prefs().edit().putString("last_login", login).apply();
    }

    /**
     * Each counter reads 0 while its key is absent.
     */
    public static int getStatus0Count() {
        return prefs().getInt("status_0", 0);
    }

    public static int getStatus1Count() {
        return prefs().getInt("status_1", 0);
    }

    public static int getStatus2Count() {
        return prefs().getInt("status_2", 0);
    }

    public static int getTransferCount() {
        return prefs().getInt("transfer_count", 0);
    }

    public static void setTransferCount(int count) {
        prefs().edit().putInt("transfer_count", count).apply();
    }

    public static int getRebootCount() {
        return prefs().getInt("reboot_count", 0);
    }

    public static void setRebootCount(int count) {
        prefs().edit().putInt("reboot_count", count).apply();
    }

    public static int getUpgradeCount() {
        return prefs().getInt("upgrade_count", 0);
    }

    public static void setUpgradeCount(int count) {
        prefs().edit().putInt("upgrade_count", count).apply();
    }

    public static void setWifiConnecting(boolean connecting) {
        prefs().edit().putBoolean("wifi_connecting", connecting).apply();
    }

    public static String getDeviceId() {
        return AppUtils.getDeviceId();
    }

    public static String getSerial() {
        // Made once and then reused: the first call stores a random UUID with its dashes removed
        // (32 hex characters), and later calls return that stored value.
        String serial = prefs().getString("serial", "");
        if (serial.isEmpty()) {
            serial = java.util.UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("serial", serial).apply();
        }
        return serial;
    }

    public static void saveApk(String path, String version) {
        // Path and version go into one edit so they are stored together. getApkPath and
        // getApkVersion return empty strings before the first save.
        prefs().edit().putString("apk_path", path).putString("apk_version", version).apply();
    }

    public static String getApkPath() {
        return prefs().getString("apk_path", "");
    }

    public static String getApkVersion() {
        return prefs().getString("apk_version", "");
    }
}
