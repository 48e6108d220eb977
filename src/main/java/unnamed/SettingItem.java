package unnamed;

import androidx.annotation.StringRes;

import com.thinkerride.service.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A row of the settings lists: the key the screen routes by and the title shown.
 */
public class SettingItem {
    public final String key;
    @StringRes
    public final int title;

    public SettingItem(String key, @StringRes int title) {
        this.key = key;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    @StringRes
    public int getTitle() {
        return title;
    }

    /**
     * Rows of the settings screen.
     */
    public static List<SettingItem> getDefaultItems() {
        return Arrays.asList(
                new SettingItem("ota_disclaimer", R.string.ota_disclaimer),
                new SettingItem("account_security", R.string.account_security),
                new SettingItem("user_protocol", R.string.user_protocol),
                new SettingItem("privacy_policy", R.string.privacy_policy),
                new SettingItem("about", R.string.about_us));
    }

    /**
     * Rows of the account-security screen.
     */
    public static List<SettingItem> getAll() {
        return Collections.singletonList(new SettingItem("account_delete", R.string.account_delete));
    }
}
