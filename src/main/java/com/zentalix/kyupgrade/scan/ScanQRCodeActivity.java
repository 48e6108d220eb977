/*
 * Hosts a ZXing camera scan screen that is started for a result. setupScanner wires the toolbar
 * and builds a CaptureManager around the scanner view, and each lifecycle, key, permission and
 * save-state callback is forwarded to it. Torch state lives in torchOn, which only the view's
 * torch callbacks change, and the torch icon toggles it. A MessageEvent with code 414 closes the
 * screen.
 */
package com.zentalix.kyupgrade.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentalix.kyupgrade.base.BaseActivity;
import com.zentalix.kyupgrade.launcher.ProtocolActivity;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.thinkerride.service.R;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.MessageEvent;
import unnamed.BarUtils;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ToastUtils;

public class ScanQRCodeActivity extends BaseActivity implements DecoratedBarcodeView.TorchListener {
    public DecoratedBarcodeView barcodeView;
    public CaptureManager captureManager;
    public ImageView torchImageView;
    /**
     * Mirrors the torch state reported by the scanner view; toggleTorch reads it to decide which
     * way to switch.
     */
    public boolean torchOn;

    private void onTorchClick(View view) {
        toggleTorch();
    }

    /**
     * The help item opens ProtocolActivity with type 3; both paths return false.
     */
    private boolean onMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_help) {
            ProtocolActivity.startProtocol(this, 3);
            return false;
        }
        return false;
    }

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ScanQRCodeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onTorchOn() {
        setTorchState(true);
    }

    @Override
    public void onTorchOff() {
        setTorchState(false);
    }

    /**
     * Called from the torch listener callbacks, so the flag and icon follow the actual torch
     * rather than the click.
     */
    public void setTorchState(boolean on) {
        torchOn = on;
        torchImageView.setImageResource(on ? R.drawable.torch_turn_on : R.drawable.torch_turn_off);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan_qrcode;
    }

    @Override
    public void initView() {
        torchImageView = findViewById(R.id.scan_qrcode_torch_iv);
        torchImageView.setOnClickListener(this::onTorchClick);
        barcodeView = findViewById(R.id.zxing_barcode_scanner);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupScanner dereferences barcodeView and toolbar, so both must be bound by the time
        // super.onCreate returns.
        setupScanner(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the scanner view consumes stop here; all others get the default handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getCode() != 414) {
            return;
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        captureManager.onResume();
        BarUtils.setStatusBarMode(this, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureManager.onSaveInstanceState(outState);
    }

    public final void setupScanner(Bundle savedInstanceState) {
        BarUtils.initToolbar(toolbar);
        toolbar.inflateMenu(R.menu.menu_qrcode_scan);
        toolbar.setNavigationIcon(R.drawable.icon_back_light);
        toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
        barcodeView.setTorchListener(this);
        captureManager = new CaptureManager(this, barcodeView);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        // With this off, CaptureManager does not show its own dialog when camera permission is
        // missing.
        captureManager.setShowMissingCameraPermissionDialog(false);
        // Starts decoding; CaptureManager returns the scanned result to the activity that called
        // start.
        captureManager.decode();
    }

    public void toggleTorch() {
        try {
            // No flag change happens here; setTorchState runs when the view calls onTorchOn or
            // onTorchOff.
            if (torchOn) {
                barcodeView.setTorchOff();
            } else {
                barcodeView.setTorchOn();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ToastUtils.createResourceToast(this, R.string.torch_not_support).show();
        }
    }
}
