/*
 * Runs account deletion end to end against the local server. confirmDelete opens the security
 * page, taps its first row and builds the delete page from the intent that tap recorded, then
 * submits and confirms in the dialog. With a real login token, the test checks that the saved
 * token is cleared and that the server now answers the same login with code 30004. It also checks
 * that the result page's done button finishes both pages and opens login. With a token the server
 * never issued, an error toast appears and the token and page stay.
 */
package com.zentalix.kyupgrade.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.thinkerride.service.R;
import com.zentalix.kyupgrade.NetTestSupport;
import com.zentalix.kyupgrade.view.MainActivity;
import com.zentalix.kyupgrade.view.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ApiClient;
import unnamed.FileUtils;

/**
 * Deleting the account on the upgrade server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDeleteTest extends NetTestSupport {

    private AccountDeleteActivity confirmDelete() {
        AccountSecurityActivity security = open(AccountSecurityActivity.class, null);
        // The list has no size under Robolectric until it is measured and laid out. View holders
        // exist only after layout, so position 0 would have no holder without these calls.
        security.recyclerView.measure(0, 0);
        security.recyclerView.layout(0, 0, 1080, 1920);
        security.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records started activities instead of running them, so the delete page is
        // built from the recorded intent.
        AccountDeleteActivity activity = open(AccountDeleteActivity.class, shadowOf(security).getNextStartedActivity());
        activity.submitButton.performClick();
        // Fails if no dialog view carries the continue text.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.logout_continue)));
        return activity;
    }

    @Test
    public void confirmedDeleteRemovesAccountAndDoneOpensLogin() throws Exception {
        FileUtils.saveToken(login("tester", "123456"));
        // Main is opened first so the done button can be seen finishing it and starting login from
        // it.
        MainActivity main = open(MainActivity.class, null);
        AccountDeleteActivity activity = confirmDelete();
        // The delete request completes off the main thread. peek leaves the intent queued for the
        // next line to take.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountDeleteResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("", FileUtils.getSavedToken());
        // Asks the server directly with the same credentials to show the account is gone.
        assertEquals(30004, ApiClient.getInstance().getService().login("tester", "123456", "NULL")
                .blockingFirst().get("code").getAsInt());

        open(AccountDeleteResultActivity.class, result).findViewById(R.id.bt_done).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverErrorShowsMessageAndKeepsUser() throws Exception {
        // The server never issued this token, so the delete request is answered with an error.
        FileUtils.saveToken("stale-token");
        AccountDeleteActivity activity = confirmDelete();
        waitFor(() -> "登录已失效，请重新登录".equals(toastText()));
        // A failed delete leaves the saved token untouched.
        assertEquals("stale-token", FileUtils.getSavedToken());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
