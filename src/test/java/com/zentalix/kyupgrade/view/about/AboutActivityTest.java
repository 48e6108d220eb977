package com.zentalix.kyupgrade.view.about;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.thinkerride.service.R;
import com.zentalix.kyupgrade.NetTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import unnamed.FileUtils;
import unnamed.ForceUpdateDialog;

/**
 * Job 13: the about page and the app update through the upgrade server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends NetTestSupport {
    private AboutActivity activity;

    @Before
    public void openAbout() {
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
    public void failedDownloadShowsDownloadFailed() throws Exception {
        ForceUpdateDialog dialog = checkUpdate();
        server.stop();
        dialog.updateButton.performClick();
        waitFor(() -> activity.getString(R.string.download_failed).equals(toastText()));
    }
}
