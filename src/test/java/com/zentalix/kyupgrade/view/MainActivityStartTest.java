package com.zentalix.kyupgrade.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.thinkerride.service.R;
import com.zentalix.kyupgrade.NetTestSupport;
import com.zentalix.kyupgrade.view.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.FileUtils;
import unnamed.ForceUpdateDialog;

/**
 * Job 6: the main screen loads the declaration and checks for an app update.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest extends NetTestSupport {

    @Test
    public void declarationShowsAndUpdateIsOffered() throws Exception {
        FileUtils.saveToken(login("tester", "123456"));
        MainActivity activity = open(MainActivity.class, null);
        waitFor(() -> activity.declarationShown);
        assertEquals("升级声明", activity.declarationTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.declarationScroll.getVisibility());
        assertEquals(View.INVISIBLE, activity.netErrorView.getVisibility());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog
                && ShadowDialog.getLatestDialog().isShowing());

        activity.toolbar.getMenu().performIdentifierAction(R.id.action_setting, 0);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverDownShowsNetError() throws Exception {
        serverDown();
        MainActivity activity = open(MainActivity.class, null);
        waitFor(() -> activity.netErrorView.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.declarationScroll.getVisibility());
        assertEquals(false, activity.declarationShown);
    }
}
