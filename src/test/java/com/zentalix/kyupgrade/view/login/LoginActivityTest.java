package com.zentalix.kyupgrade.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.thinkerride.service.R;
import com.zentalix.kyupgrade.NetTestSupport;
import com.zentalix.kyupgrade.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppConfig;
import unnamed.FileUtils;

/**
 * Login against the upgrade server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends NetTestSupport {

    private LoginActivity submit(String account, String password) {
        LoginActivity activity = open(LoginActivity.class, null);
        activity.loginInput.setText(account);
        activity.passwordInput.setText(password);
        activity.loginButton.performClick();
        return activity;
    }

    @Test
    public void goodAccountSavesTokenAndOpensMain() throws Exception {
        LoginActivity activity = submit("tester", "123456");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tester", server.tokens.get(FileUtils.getSavedToken()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tokenModeLogsInWithTheTokenAlone() throws Exception {
        String token = login("tester", "123456");
        AppConfig.isAccountLogin = false;
        try {
            LoginActivity activity = open(LoginActivity.class, null);
            activity.tokenInput.setText(token);
            activity.loginButton.performClick();
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(token, FileUtils.getSavedToken());
        } finally {
            AppConfig.isAccountLogin = true;
        }
    }

    @Test
    public void emptyFieldsAskForInput() {
        LoginActivity activity = submit("", "123456");
        assertEquals(activity.getString(R.string.input_account), toastText());
        activity.loginInput.setText("tester");
        activity.passwordInput.setText(" ");
        activity.loginButton.performClick();
        assertEquals(activity.getString(R.string.input_password), toastText());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        LoginActivity activity = submit("tester", "wrong");
        waitFor(() -> "账号或密码错误".equals(toastText()));
        assertTrue(activity.loginButton.isEnabled());
        assertEquals("", FileUtils.getSavedToken());
    }

    @Test
    public void serverDownShowsNetworkError() throws Exception {
        serverDown();
        LoginActivity activity = submit("tester", "123456");
        waitFor(() -> activity.getString(R.string.network_error).equals(toastText()));
        assertEquals(0, activity.loginState);
    }
}
