/*
 * Splash screen that waits 500 ms, then opens the first step not yet done: privacy consent, then
 * the guide, then login. It closes itself afterwards.
 */
package com.zentalix.kyupgrade.launcher;

import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zentalix.kyupgrade.view.login.LoginActivity;
import com.thinkerride.service.R;

import unnamed.FileUtils;

/**
 * 启动activity
 */
public class LauncherActivity extends AppCompatActivity {
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper.
     */
    public Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        handler.postDelayed(() -> navigateNext(), 500);
    }

    public final void navigateNext() {
        if (!FileUtils.isPrivacyAgreed()) {
            PrivacyActivity.start(this);
        } else if (!FileUtils.isGuideShown()) {
            GuideActivity.launch(this);
        } else {
            LoginActivity.start(this);
        }
        // Runs in every branch, so the splash never stays on the back stack.
        finish();
    }
}
