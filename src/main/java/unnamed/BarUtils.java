package unnamed;

import android.app.Activity;
import android.graphics.Color;

import androidx.appcompat.widget.Toolbar;

/**
 * Bar set-up for pages drawn over the camera preview.
 */
public class BarUtils {

    public static void setStatusBarMode(Activity activity, boolean lightMode) {
        StatusBarUtils.setLightMode(activity, lightMode);
    }

    /**
     * Lets the preview show through the toolbar.
     */
    public static void initToolbar(Toolbar toolbar) {
        toolbar.setBackgroundColor(Color.TRANSPARENT);
    }
}
