package com.zentalix.kyupgrade.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.thinkerride.service.R;
import com.zentalix.kyupgrade.NetTestSupport;
import com.zentalix.kyupgrade.account.AccountSecurityActivity;
import com.zentalix.kyupgrade.entity.User;
import com.zentalix.kyupgrade.launcher.ProtocolActivity;
import com.zentalix.kyupgrade.view.MainActivity;
import com.zentalix.kyupgrade.view.about.AboutActivity;
import com.zentalix.kyupgrade.view.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.FileUtils;

/**
 * The settings rows and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends NetTestSupport {

    @Test
    public void eachRowOpensItsPage() {
        SettingActivity activity = open(SettingActivity.class, null);
        activity.recyclerView.measure(0, 0);
        activity.recyclerView.layout(0, 0, 1080, 1920);
        Object[][] pages = {{ProtocolActivity.class, 2}, {AccountSecurityActivity.class, -1},
                {ProtocolActivity.class, 1}, {ProtocolActivity.class, 0}, {AboutActivity.class, -1}};
        assertEquals(pages.length, activity.adapter.getItemCount());
        for (int i = 0; i < pages.length; i++) {
            activity.recyclerView.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) pages[i][0]).getName(), next.getComponent().getClassName());
            assertEquals(pages[i][1], next.getIntExtra("type", -1));
        }
    }

    @Test
    public void exitClearsUserAndOpensLogin() throws Exception {
        serverDown();
        User.SELF.setOnline(true);
        FileUtils.saveToken("token-1");
        MainActivity main = open(MainActivity.class, null);
        SettingActivity activity = open(SettingActivity.class, null);
        activity.findViewById(R.id.bt_exit).performClick();
        waitFor(activity::isFinishing);
        assertTrue(main.isFinishing());
        assertFalse(User.SELF.isOnline());
        assertEquals("", FileUtils.getSavedToken());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
