/*
 * Guides the user to join Wi-Fi by hand after an automatic connection fails. It shows a guide text
 * and a link that opens the system Wi-Fi settings. Because isConnected always returns false, the
 * success layout and the complete button stay hidden, and each update event from EventBus
 * reapplies the same state.
 */
package com.zentalix.kyupgrade.wifiap.failed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentalix.kyupgrade.base.BaseActivity;
import com.thinkerride.service.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.OtaChangeEvent;

public class ConnectWifiGuideActivity extends BaseActivity {

    public ConstraintLayout succeedLayout;
    public TextView connectGuideText;
    public TextView manualConnectText;
    public TextView completeText;

    /**
     * No task flags are added, so callers pass an Activity context, as WifiConnectingActivity
     * does.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ConnectWifiGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect_wifi_gudie;
    }

    @Override
    public void initView() {
        succeedLayout = findViewById(R.id.layout_succeed);
        connectGuideText = findViewById(R.id.connect_guide_tv);
        manualConnectText = findViewById(R.id.manual_connect_wifi_tv);
        completeText = findViewById(R.id.connect_wifi_complete_tv);
        completeText.setOnClickListener(this);
        manualConnectText.setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Must follow initView, because updateVisibility uses the views found there.
        updateVisibility();
        updateTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so views can be changed here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaChanged(OtaChangeEvent event) {
        updateVisibility();
    }

    /**
     * Hardcoded to false, so only the not-connected state is ever shown.
     */
    public final boolean isConnected() {
        return false;
    }

    public final void updateVisibility() {
        // The guide and manual-connect texts show together, while the success layout and the
        // complete button show in the opposite state.
        connectGuideText.setVisibility(isConnected() ? View.GONE : View.VISIBLE);
        succeedLayout.setVisibility(isConnected() ? View.VISIBLE : View.GONE);
        manualConnectText.setVisibility(isConnected() ? View.GONE : View.VISIBLE);
        completeText.setVisibility(isConnected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.manual_connect_wifi_tv) {
            openWifiSettings();
        }else if (view.getId()==R.id.connect_wifi_complete_tv){
            closePage();
        }
    }

    public void openWifiSettings(){
        // Opens the system Wi-Fi settings screen on top of this one, so this page is still there
        // when the user comes back.
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public void closePage(){
        finish();
    }

    public final void updateTitle() {
        // titleView comes from BaseActivity and is set once at creation.
        titleView.setText(R.string.connect_device);
    }
}
