/*
 * Tests GuideActivity's four-page ViewPager, using a new activity for each test. One test polls
 * until every page is attached to the pager and both of its images match their drawables' top-left
 * pixels within 2 per channel. The others check which of the skip text and the next button is
 * visible on the current page. They also check that pressing the visible one sets the guide-shown
 * flag, records a start of LoginActivity and finishes the guide.
 */
package com.zentalix.kyupgrade.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.thinkerride.service.R;
import com.zentalix.kyupgrade.view.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import androidx.viewpager.widget.ViewPager;

import unnamed.FileUtils;

/**
 * Four guide pages, skip on pages 1-3, next on page 4, both ending at login.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    private ActivityController<GuideActivity> controller;
    private GuideActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        // setup runs the page through to resumed, and the pager is looked up once for all tests.
        controller = Robolectric.buildActivity(GuideActivity.class).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.viewPager);
    }

    @After
    public void tearDown() {
        // Destroyed after every test so no guide page outlives it.
        controller.destroy();
    }

    private void assertOpensLogin(int buttonId) {
        // The flag starts unset, so it being set afterwards must come from the click.
        assertFalse(FileUtils.isGuideShown());
        activity.findViewById(buttonId).performClick();
        assertTrue(FileUtils.isGuideShown());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The colour of the image's top-left pixel: each guide picture is one distinct solid colour. */
    private static int color(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Anything but a bitmap drawable, including no drawable yet, gives 0.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) : 0;
    }

    private int color(int resId) {
        // Decodes the drawable resource itself to get the colour the page should show.
        return BitmapFactory.decodeResource(activity.getResources(), resId).getPixel(0, 0);
    }

    /** Whether the view shows the picture: Glide scales it to the view, which may round a channel by one. */
    private boolean shows(View page, int viewId, int resId) {
        int shown = color((ImageView) page.findViewById(viewId));
        int expected = color(resId);
        // Compares the four 8-bit channels of the ARGB ints, at shifts 0, 8, 16 and 24. For
        // example, shown 0xFF102030 against expected 0xFF112030 differs by 1 in red and passes,
        // while any channel off by 3 fails.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((shown >>> shift & 0xff) - (expected >>> shift & 0xff)) > 2) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void fourPagesShowTheirImages() throws InterruptedException {
        assertEquals(4, pager.getAdapter().getCount());
        int[] images = {R.drawable.img_launcher_guide_0, R.drawable.img_launcher_guide_1,
                R.drawable.img_launcher_guide_2, R.drawable.img_launcher_guide_3};
        int[] descs = {R.drawable.img_launcher_guide_0_des, R.drawable.img_launcher_guide_1_des,
                R.drawable.img_launcher_guide_2_des, R.drawable.img_launcher_guide_3_des};
        boolean shown = false;
        // Glide decodes on its own threads and delivers on the main looper.
        for (long end = System.currentTimeMillis() + 10000; !shown && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = true;
            for (int i = 0; i < 4; i++) {
                View page = activity.pageViews.get(i);
                // A page counts only once it is attached to this pager and both of its images
                // match.
                shown &= page.getParent() == pager && shows(page, R.id.image_view, images[i])
                        && shows(page, R.id.iv_bottom, descs[i]);
            }
            Thread.sleep(20);
        }
        assertTrue("every page shows its own picture and description", shown);
    }

    @Test
    public void skipSavesGuideShownAndOpensLogin() {
        // The first page shows the skip text and hides the next button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_jump).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_next).getVisibility());
        assertOpensLogin(R.id.tv_jump);
    }

    @Test
    public void lastPageSwapsButtonsAndNextOpensLogin() {
        // Passing false changes the page without scrolling, so the visibility change applies at
        // once.
        pager.setCurrentItem(3, false);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_jump).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_next).getVisibility());
        // Going back to page 3 brings the skip text back, so the buttons follow the page in both
        // directions.
        pager.setCurrentItem(2, false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_jump).getVisibility());
        pager.setCurrentItem(3, false);
        assertOpensLogin(R.id.btn_next);
    }
}
