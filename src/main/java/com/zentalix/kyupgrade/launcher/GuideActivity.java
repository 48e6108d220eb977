/*
 * Shows a swipeable first-run guide with one page per entry in guideImages. Each page is inflated
 * from item_boot_page, gets a main image and a description image through Glide, and is handed to
 * BootAdapter. Selecting a page shows the finish button only on the last page and the skip button
 * on the others, and reloads that page's main image. Either button marks the guide as shown, opens
 * login and closes this activity. Glide requests are paused while the user drags a page and
 * resumed otherwise.
 */
package com.zentalix.kyupgrade.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.zentalix.kyupgrade.base.BaseActivity;
import com.zentalix.kyupgrade.view.login.LoginActivity;
import com.thinkerride.service.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import unnamed.FileUtils;
import unnamed.GlideUtils;

/**
 * 引导页面
 */
public class GuideActivity extends BaseActivity {
    /**
     * Read by the same index as guideDescImages, so both arrays must have the same length;
     * guideImages' length also sets the page count.
     */
    public int[] guideImages = {R.drawable.img_launcher_guide_0, R.drawable.img_launcher_guide_1, R.drawable.img_launcher_guide_2, R.drawable.img_launcher_guide_3};
    public int[] guideDescImages = {R.drawable.img_launcher_guide_0_des, R.drawable.img_launcher_guide_1_des, R.drawable.img_launcher_guide_2_des, R.drawable.img_launcher_guide_3_des};
    public ArrayList<View> pageViews;
    public ViewPager viewPager;
    public Button nextButton;
    public Button jumpButton;

    public static void launch(Context context) {
        Intent intent = new Intent(context, GuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.viewPager);
        nextButton = findViewById(R.id.btn_next);
        jumpButton = findViewById(R.id.tv_jump);
        jumpButton.setOnClickListener(v -> onJumpClicked(v));
        nextButton.setOnClickListener(v -> onNextClicked(v));
        pageViews = new ArrayList<>();
        for (int i = 0; i < guideImages.length; i++) {
            // Inflated without a parent; BootAdapter attaches it to the ViewPager when the page is
            // instantiated.
            View view = LayoutInflater.from(this).inflate(R.layout.item_boot_page, null, false);
            ImageView imageView = view.findViewById(R.id.image_view);
            // Added in loop order so that pageViews index i matches guideImages[i], which
            // onPageSelected relies on.
            pageViews.add(view);
            loadImage(imageView, guideImages[i]);
            Glide.with(getContext())
                    .load(guideImages[i])
                    .into(imageView);
            ImageView bottomView = view.findViewById(R.id.iv_bottom);
            Glide.with(getContext())
                    .load(guideDescImages[i])
                    .into(bottomView);
        }
        // With four pages, a limit of 4 keeps every page attached, so swiping never destroys and
        // re-adds them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new BootAdapter(guideImages, pageViews));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With four images, only position 3 counts as last.
                boolean isLast = position == guideImages.length - 1;
                nextButton.setVisibility(isLast ? View.VISIBLE : View.GONE);
                jumpButton.setVisibility(isLast ? View.GONE : View.VISIBLE);
                ImageView imageView = pageViews.get(position).findViewById(R.id.image_view);
                Glide.with(getContext())
                        .load(guideImages[position])
                        .into(imageView);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only a drag pauses loading; idle and settling both resume it.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    Glide.with(GuideActivity.this).pauseRequests();
                } else {
                    Glide.with(GuideActivity.this).resumeRequests();
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void onNextClicked(View view) {
        finishGuide();
    }

    private void onJumpClicked(View view) {
        finishGuide();
    }

    /**
     * Shared by both buttons, so skipping and finishing have the same effect.
     */
    public final void finishGuide() {
        FileUtils.setGuideShown(true);
        // Stops pending loads for this activity before handing over to login.
        Glide.with(GuideActivity.this).pauseRequests();
        LoginActivity.start(this);
        // Removes the guide so that going back from login does not return to it.
        finish();
    }

    public final void loadImage(ImageView imageView, int resId) {
        GlideUtils.loadGif(this, resId, imageView);
    }
}
