/*
 * Tests PrivacyActivity. Its content text must hold exactly two clickable spans, one on each
 * bracketed title, opening ProtocolActivity with type 0 and type 1. A subclass whose resources
 * drop the user agreement title from the dialog text checks that no links are made then. Agreeing
 * saves consent and opens the guide, or opens login once the guide has been shown. Refusing opens
 * a second dialog whose continue button saves consent after all.
 */
package com.zentalix.kyupgrade.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.thinkerride.service.R;
import com.zentalix.kyupgrade.view.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.FileUtils;

/**
 * The policy links, agreeing, and the second question after refusing.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    private ActivityController<PrivacyActivity> controller;
    private PrivacyActivity activity;

    @Before
    public void setUp() {
        // A new page for each test, destroyed after it.
        controller = Robolectric.buildActivity(PrivacyActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * Takes and removes the latest recorded start, so each call reads a different intent.
     */
    private String nextPage() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The first view under root whose text is exactly text, or null. */
    static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bothTitlesAreLinksToTheirPages() {
        TextView content = activity.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The loop takes links[0] as the privacy link and links[1] as the user agreement link.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] titles = {"《隐私政策》", "《用户协议》"};
        for (int type = 0; type < 2; type++) {
            ClickableSpan link = links[type];
            // The span must cover exactly the title including its brackets.
            assertEquals(titles[type], text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            // Calling onClick directly runs the link's action without a touch event.
            link.onClick(content);
            // Taking the intent removes it, so the next pass reads only its own link's start.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(ProtocolActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(type, intent.getIntExtra("type", -1));
        }
        assertEquals(activity.getString(R.string.declaration_and_terms), activity.titleView.getText().toString());
    }

    /** The privacy page with a text that lacks the user agreement's title. */
    public static class WithoutUserTitle extends PrivacyActivity {
        /**
         * Built once and cached, so every call returns the same wrapper.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            if (resources == null) {
                // Copies the assets, metrics and configuration of the real resources. Only
                // getString(int) is overridden, so all other lookups behave as before.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        String text = base.getString(id);
                        // Only dialog_privacy changes: the user agreement title is deleted and
                        // every other string passes through.
                        return id == R.string.dialog_privacy ? text.replace("《用户协议》", "") : text;
                    }
                };
            }
            return resources;
        }
    }

    @Test
    public void textWithoutATitleShowsWithoutLinks() {
        ActivityController<WithoutUserTitle> other = Robolectric.buildActivity(WithoutUserTitle.class).setup();
        Spanned text = (Spanned) ((TextView) other.get().findViewById(R.id.tv_content)).getText();
        // Shows the changed string reached the screen, so the page reads this text with getString.
        assertFalse(text.toString().contains("用户协议"));
        // With one title missing, neither title gets a link.
        assertEquals(0, text.getSpans(0, text.length(), ClickableSpan.class).length);
        // This second page is destroyed here, because tearDown covers only the shared one.
        other.destroy();
    }

    @Test
    public void agreeSavesConsentAndOpensGuide() {
        activity.findViewById(R.id.btn_agree).performClick();
        assertTrue(FileUtils.isPrivacyAgreed());
        assertEquals(GuideActivity.class.getName(), nextPage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeAfterGuideOpensLogin() {
        // With the guide already shown, agreeing goes straight to login.
        FileUtils.setGuideShown(true);
        activity.findViewById(R.id.btn_agree).performClick();
        assertEquals(LoginActivity.class.getName(), nextPage());
    }

    @Test
    public void refuseAsksAgainAndContinueAgrees() {
        activity.findViewById(R.id.btn_refuse).performClick();
        // Runs the posted work so the second dialog is showing before it is read.
        ShadowLooper.idleMainLooper();
        // Refusing alone does not save consent.
        assertFalse(FileUtils.isPrivacyAgreed());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View decor = dialog.getWindow().getDecorView();
        assertNotNull(findByText(decor, activity.getString(R.string.user_not_privacy)));
        // Declining exits the process, so the test only finds that button.
        assertNotNull(findByText(decor, activity.getString(R.string.user_not_all)));
        findByText(decor, activity.getString(R.string.user_continue)).performClick();
        // Lets the continue click's work run before its results are checked.
        ShadowLooper.idleMainLooper();
        assertTrue(FileUtils.isPrivacyAgreed());
        assertEquals(GuideActivity.class.getName(), nextPage());
    }
}
