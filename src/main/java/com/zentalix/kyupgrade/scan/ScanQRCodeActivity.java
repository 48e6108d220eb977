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
    public boolean torchOn;

    private void onTorchClick(View view) {
        toggleTorch();
    }

    private boolean onMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_help) {
            ProtocolActivity.startProtocol(this, 3);
            return false;
        }
        return false;
    }

    public static void start(Activity activity, int i) {
        Intent intent = new Intent(activity, ScanQRCodeActivity.class);
        activity.startActivityForResult(intent, i);
    }

    @Override // com.journeyapps.barcodescanner.DecoratedBarcodeView.TorchListener
    public void onTorchOn() {
        a(true);
    }

    @Override // com.journeyapps.barcodescanner.DecoratedBarcodeView.TorchListener
    public void onTorchOff() {
        a(false);
    }

    public void a(boolean z) {
        this.torchOn = z;
        this.torchImageView.setImageResource(z ? R.drawable.torch_turn_on : R.drawable.torch_turn_off);
    }

    @Override // com.zentalix.kyupgrade.base.BaseActivity
    public int getLayoutId() {
        return R.layout.activity_scan_qrcode;
    }

    @Override // com.zentalix.kyupgrade.base.BaseActivity
    public void initView() {
        ImageView imageView = (ImageView) findViewById(R.id.scan_qrcode_torch_iv);
        this.torchImageView = imageView;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                ScanQRCodeActivity.this.onTorchClick(view);
            }
        });
        this.barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
    }

    @Override // com.zentalix.kyupgrade.base.BaseActivity, androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, android.app.Activity
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setupScanner(bundle);
    }

    @Override // com.zentalix.kyupgrade.base.BaseActivity, androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onDestroy() {
        super.onDestroy();
        this.captureManager.onDestroy();
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        return this.barcodeView.onKeyDown(i, keyEvent) || super.onKeyDown(i, keyEvent);
    }

    @Override // com.zentalix.kyupgrade.base.BaseActivity
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getCode() != 414) {
            return;
        }
        finish();
    }

    @Override // com.zentalix.kyupgrade.base.BaseActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onPause() {
        super.onPause();
        this.captureManager.onPause();
    }

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    public void onRequestPermissionsResult(int i, @NonNull String[] strArr, @NonNull int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        this.captureManager.onRequestPermissionsResult(i, strArr, iArr);
    }

    @Override // com.zentalix.kyupgrade.base.BaseActivity, androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, android.app.Activity
    public void onResume() {
        super.onResume();
        this.captureManager.onResume();
        BarUtils.setStatusBarMode(this, false);
    }

    @Override // androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, android.app.Activity
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.captureManager.onSaveInstanceState(bundle);
    }

    public final void setupScanner(Bundle bundle) {
        BarUtils.initToolbar(this.toolbar);
        this.toolbar.inflateMenu(R.menu.menu_qrcode_scan);
        this.toolbar.setNavigationIcon(R.drawable.icon_back_light);
        this.toolbar.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(menuItem));
        this.barcodeView.setTorchListener(this);
        this.captureManager = new CaptureManager(this, this.barcodeView);
        this.captureManager.initializeFromIntent(getIntent(), bundle);
        this.captureManager.setShowMissingCameraPermissionDialog(false);
        this.captureManager.decode();
    }

    public void toggleTorch() {
        try {
            if (this.torchOn) {
                this.barcodeView.setTorchOff();
            } else {
                this.barcodeView.setTorchOn();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ToastUtils.createResourceToast(this, R.string.torch_not_support).show();
        }
    }
}
