package com.zentalix.kyupgrade.view.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.core.content.FileProvider;

import com.thinkerride.service.R;
import com.zentalix.kyupgrade.NetTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.DialogUtils;
import unnamed.FileUtils;
import unnamed.ForceUpdateDialog;

/**
 * The about page and the app update through the upgrade server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends NetTestSupport {
    private AboutActivity activity;

    @Before
    public void openAbout() throws Exception {
        // FileProvider keeps the files folder of the first test that installs, and each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        FileUtils.saveToken(login("tester", "123456"));
        activity = open(AboutActivity.class, null);
    }

    private ForceUpdateDialog checkUpdate() throws Exception {
        activity.findViewById(R.id.rl_check_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog);
        return (ForceUpdateDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void sameVersionIsLatest() throws Exception {
        assertEquals("V1.0.0", activity.versionTextView.getText().toString());
        server.appVersion = "1.0.0";
        activity.findViewById(R.id.rl_check_update).performClick();
        waitFor(() -> activity.getString(R.string.is_last_version).equals(toastText()));
    }

    @Test
    public void newerVersionDownloadsApkAndInstalls() throws Exception {
        ForceUpdateDialog dialog = checkUpdate();
        dialog.updateButton.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(100, dialog.progressBar.getProgress());
        assertArrayEquals(server.apk(), Files.readAllBytes(Paths.get(FileUtils.getApkPath())));
        assertEquals("1.0.1", FileUtils.getApkVersion());
    }

    @Test
    public void okModeDialogDownloadsApkAndInstalls() throws Exception {
        ForceUpdateDialog dialog = new ForceUpdateDialog(activity, null);
        dialog.setVersion("1.0.1");
        dialog.setDownloadUrl(AppConfig.baseUrl + "files/app/app-1.0.1.apk");
        dialog.mode = 1;
        dialog.show();
        dialog.updateButton.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void badDownloadAddressShowsDownloadFailed() throws Exception {
        DialogUtils.showUpgradeDialog(activity, "1.0.1", "", "no address", 0, null);
        ForceUpdateDialog dialog = (ForceUpdateDialog) ShadowDialog.getLatestDialog();
        dialog.updateButton.performClick();
        waitFor(() -> activity.getString(R.string.download_failed).equals(toastText()));
        assertEquals(View.VISIBLE, dialog.updateButton.getVisibility());
        assertEquals(View.GONE, dialog.progressBar.getVisibility());
    }

    @Test
    public void failedDownloadShowsDownloadFailed() throws Exception {
        ForceUpdateDialog dialog = checkUpdate();
        server.stop();
        dialog.updateButton.performClick();
        waitFor(() -> activity.getString(R.string.download_failed).equals(toastText()));
    }
}
