/*
 * Shows a looping animation while joining a Wi-Fi network whose name and password arrive as intent
 * extras. launch builds the intent, and onCreate reads the extras and starts the connection. On
 * success the activity finishes, setting result 10102 unless it was opened for logging. On failure
 * it shows a toast and opens the connect guide. The close button and the toolbar back arrow both
 * ask for confirmation before finishing, and onDestroy releases the connect manager.
 */
package com.zentalix.kyupgrade.wifiap.connecting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.zentalix.kyupgrade.base.BaseActivity;
import com.zentalix.kyupgrade.wifiap.failed.ConnectWifiGuideActivity;
import com.thinkerride.service.R;

import unnamed.ExitConfirmDialog;
import unnamed.FileUtils;
import unnamed.OtaLogger;
import unnamed.MainContract;
import unnamed.ToastUtils;
import unnamed.WifiApInfo;
import unnamed.WifiConnectCallback;
import unnamed.WifiConnectHelper;
import unnamed.WifiConnectManager;
import unnamed.WifiStateHelper;

public class WifiConnectingActivity extends BaseActivity {

    public ImageView animationView;
    public AnimationDrawable animationDrawable;

    /**
     * The connectTag values. CONNECT_UPDATE is the default when no tag is passed, and CONNECT_LOG
     * skips the result round trip.
     */
    public static final int CONNECT_UPDATE = 1;
    public static final int CONNECT_LOG = 3;
    public int connectTag;
    public String wifiName;
    public String wifiPassword;

    @Override
    public MainContract createPresenter() {
        // This screen uses no presenter.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wifi_connecting;
    }

    @Override
    public void initView() {
        animationView = findViewById(R.id.iv_wifi_connecting);
        findViewById(R.id.tv_close_page).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but startAnimation only starts the drawable once while it is held.
        startAnimation();
        WifiStateHelper.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared connection manager whenever this screen goes away, whether the
        // connection succeeded, failed or was cancelled.
        WifiConnectManager.getInstance().release();
        stopAnimation();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.tv_close_page) {
            showExitDialog();
        }
    }

    public void showExitDialog() {
        // The first callback confirms and finishes the activity, and the second does nothing, so
        // cancelling leaves the connection running.
        ExitConfirmDialog exitDialog = new ExitConfirmDialog(WifiConnectingActivity.this, () -> {
            closeActivity();
        }, () -> {
        });
        exitDialog.show();
    }

    private boolean handleMenuItem(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_connect) {
            ConnectWifiGuideActivity.start(this);
        }
        // Returns false after any item, even after opening the guide.
        return false;
    }

    private void closeActivity() {
        finish();
    }

    /**
     * @param connectTag  区分不同的连接
     */
    public static void launch(Context context, int connectTag, String wifiName, String wifiPassword) {
        Intent intent = new Intent(context, WifiConnectingActivity.class);
        intent.putExtra("connect_tag", connectTag);
        intent.putExtra("wifi_name", wifiName);
        intent.putExtra("wifi_password", wifiPassword);
        // A non-Activity context has no task to join, so the activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//独立任务
        }
        // Only CONNECT_LOG may use a non-Activity context. Any other tag casts context to Activity
        // and waits for a result under request code 10101.
        if (connectTag == CONNECT_LOG) {
            context.startActivity(intent);
        } else {
            ((Activity) context).startActivityForResult(intent, 10101);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to CONNECT_UPDATE, so a missing tag still sets a result on success.
        connectTag = getIntent().getIntExtra("connect_tag", CONNECT_UPDATE);
        wifiName = getIntent().getStringExtra("wifi_name");
        wifiPassword = getIntent().getStringExtra("wifi_password");
        // The toolbar is wired before the connection starts, so the exit dialog is reachable while
        // connecting.
        setupToolbar();
        connectWifi();
    }

    public void connectWifi() {
        // Marks a connection attempt as in progress before handing the network info to the helper.
        FileUtils.setWifiConnecting(true);
        WifiConnectHelper.connect(this,new WifiApInfo(wifiName, wifiPassword, null), new WifiConnectCallback() {
            @Override
            public void onFailed(int errorCode) {
                // Toast, navigation and finish are posted to the UI thread, whatever thread the
                // callback runs on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortResource(WifiConnectingActivity.this,R.string.wifi_ap_connected_failed);
                        //跳转到连接WIFI页面
                        ConnectWifiGuideActivity.start(WifiConnectingActivity.this);
                        finish();
                    }
                });
            }

            @Override
            public void onSuccess(WifiApInfo info) {
                OtaLogger.debug("jdoe", "成功回调");
                runOnUiThread(() -> finishWithResult());
            }
        });
    }

    private void finishWithResult() {

            // Matches launch. Only callers started through startActivityForResult get result
            // 10102.
            if (connectTag != CONNECT_LOG) {
                setResult(10102);
            }
            finish();

    }


    /**
     * 动画开始
     */
    public void startAnimation() {
        // A non-null drawable means the animation is already running, so a repeat resume does not
        // restart it. The view's background must be an AnimationDrawable.
        if (animationDrawable == null && animationView != null) {
            animationDrawable = (AnimationDrawable) animationView.getBackground();
            animationDrawable.start();
        }
    }

    /**
     * 动画结束
     */
    public void stopAnimation() {
        if (animationDrawable == null) {
            return;
        }
        animationDrawable.stop();
        // Cleared so the next startAnimation fetches and starts the drawable again.
        animationDrawable = null;
    }

    public final void setupToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitDialog();
            }
        });
        toolbar.inflateMenu(R.menu.menu_wifi_connect);
        toolbar.setNavigationIcon(R.drawable.sq_icon_back);
        toolbar.setOnMenuItemClickListener(item -> {
            return handleMenuItem(item);
        });
    }
}
