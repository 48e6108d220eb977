package com.zentalix.kyupgrade.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zentalix.kyupgrade.view.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import unnamed.FileUtils;

/**
 * The manifest's launcher page waits 500 ms, then routes by the saved consent and guide flags.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /** Starts the page the launcher intent resolves to and returns the page it opens. */
    private static String launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LauncherActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // Starting the page itself moves the clock a few frames, so check well before and at 500 ms.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void freshInstallOpensPrivacyAfter500ms() {
        assertEquals(PrivacyActivity.class.getName(), launch());
    }

    @Test
    public void savedConsentOpensGuide() {
        FileUtils.setPrivacyAgreed(true);
        assertEquals(GuideActivity.class.getName(), launch());
    }

    @Test
    public void shownGuideOpensLogin() {
        FileUtils.setPrivacyAgreed(true);
        FileUtils.setGuideShown(true);
        assertEquals(LoginActivity.class.getName(), launch());
    }
}
