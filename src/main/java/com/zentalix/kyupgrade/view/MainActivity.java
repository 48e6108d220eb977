/*
 * Drives the main screen of a device-upgrade app: it reads access point credentials from a scanned
 * QR code, connects over Wi-Fi, follows the device's state through EventBus events, and starts,
 * shows and recovers from package download and transfer. ResultCode events reach onStatusChanged,
 * which sets currentStep, the status text, the progress panel and whether the upgrade button is
 * enabled. The flags upgrading, upgradeState and upgradeVersionCode and the progress and
 * disconnect listeners are static, so they can be reached without the instance, and onDestroy
 * resets them. After onUserResponse reaches onConnectState, statusHandler runs a loop that
 * rechecks Wi-Fi about every 3 seconds. setupToolbar, called from onCreate, uses views found by
 * initView, so initView must have run before it.
 */
package com.zentalix.kyupgrade.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.widget.NestedScrollView;

import com.zentalix.kyupgrade.base.BaseActivity;
import com.zentalix.kyupgrade.base.SqApp;
import com.zentalix.kyupgrade.scan.ScanQRCodeActivity;
import com.zentalix.kyupgrade.receiver.WifiStateReceiver;
import com.zentalix.kyupgrade.view.setting.SettingActivity;
import com.zentalix.kyupgrade.wifiap.connecting.WifiConnectingActivity;
import com.thinkerride.service.R;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AlertHelper;
import unnamed.AppUtils;
import unnamed.ConnectionHelper;
import unnamed.DialogHelper;
import unnamed.DialogUtils;
import unnamed.DisconnectListener;
import unnamed.UpgradePackageDownloader;
import unnamed.DownloadProgressEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.MainPresenter;
import unnamed.MainViewListener;
import unnamed.MessageEvent;
import unnamed.NetworkBinder;
import unnamed.NetworkEvent;
import unnamed.OtaHandler;
import unnamed.OtaLogger;
import unnamed.OtaManager;
import unnamed.PermissionCallback;
import unnamed.PermissionHelper;
import unnamed.PermissionUtils;
import unnamed.ResultCode;
import unnamed.SendProgressEvent;
import unnamed.SendProgressListener;
import unnamed.SocketHelper;
import unnamed.ToastUtils;
import unnamed.TransferSuccessEvent;
import unnamed.UpgradePackageChecker;
import unnamed.UpgradePrefs;
import unnamed.UserResponse;
import unnamed.VersionInfo;
import unnamed.WifiStatusEvent;

public class MainActivity extends BaseActivity<MainPresenter> implements MainViewListener {

    public static final String TAG = "MainActivity";

    /**
     * Parameters from the scanned QR text. Index 0 is used as the SSID and index 1 as the
     * password. An optional index 2 holds a "key=value" connect mode. handleScanResult assigns
     * this field, and startConnectFlow reads the field rather than a parameter.
     */
    public String[] apInfo;
    /**
     * Set by onCheck and set to null by result codes 900002, 900003 and 900005. checkUpgradeReady
     * reports not ready while it is null, so the upgrade button stays disabled until a new
     * VersionInfo event arrives.
     */
    public VersionInfo versionInfo;

    public TextView upgradeButton;
    public NestedScrollView declarationScroll;
    public TextView declarationTitle,declarationContent;
    public TextView deviceNameView;
    public LinearLayout wifiConnectLayout;
    public ImageButton scanButton;
    public TextView statusView;
    public TextView simulateTextView;
    public CheckBox checkBox;
    public TextView netErrorView;
    /**
     * Time of the back press that last showed the exit hint. A second press within 3000 ms of it
     * finishes the activity.
     */
    public long lastBackPressTime;

    /**
     * Becomes true once showDeclaration receives a non-empty title. The upgrade button cannot be
     * enabled until then, and steps 5 and 6 call loadDeclaration again only while it is false.
     */
    public boolean declarationShown = false;
    /**
     * wifiConnected holds the last value passed to onConnectState. connectTipShown limits the
     * connect-success tip to one showing per activity instance.
     */
    public boolean wifiConnected,connectTipShown;
    /**
     * Code of the last ResultCode seen by onStatusChanged. Step 1 is the not-connected state that
     * updateWifiLayout, tryConnectDevice and checkWifiStatus test for.
     */
    public int currentStep;
    /**
     * -1 means unknown, and code 16 resets it to -1. 0 follows code 4 (no new version) and 1
     * follows code 5 (new version found). setUpgradeEnabled enables the button only when it is 1.
     */
    public int newVersionState = -1;
    
    /**
     * Incremented and written to the app log each time requestStoragePermissions starts an
     * upgrade. It is reset to 0 in onDestroy.
     */
    public static int upgradeCount;
    /**
     * Takes the values 0, 1 or 2. onConnectionChanged switches it by disconnect kind, while code
     * 12 and setStatusText set it to 1. At 1, the onNetChanged code 2 version check is skipped,
     * and showTransferFailedDialog passes whether it differs from 1. The volatile keyword makes
     * writes visible to any thread that reads it.
     */
    public volatile static int upgradeState;
    /**
     * True while the device's product id and OtaManager's version code disagree, or after network
     * code 12002. It blocks upgrade clicks and swaps the not-connected text for port_switch.
     * Matching ids, code 123, SqApp.state above 3, or a lost Wi-Fi association clear it.
     */
    public volatile boolean portSwitching;
    /**
     * startUpgradeFlow sets it. A disconnect handled by onConnectionChanged, code 900004, the
     * not-connected text in setStatusText and onDestroy clear it. While it is true, upgrade clicks
     * are ignored.
     */
    public static boolean upgrading;
    /**
     * The OtaManager version code captured at upgrade start. onConnectionChanged compares it with
     * the number passed for a port disconnect.
     */
    public static int upgradeVersionCode;

    /**
     * Both listeners are created in onCreate and set to null in onDestroy, so getProgressListener
     * returns null outside that span.
     */
    public static SendProgressListener progressListener;
    public static DisconnectListener disconnectListener;
    public LinearLayout progressLayout;
    public TextView progressTitle;
    public View progressView;
    public WifiStateReceiver wifiStateReceiver;
    /**
     * Created by scheduleStatusTimer, so it is null until onConnectState first runs. onNetChanged
     * codes 10001, 12000 and 12002 and scheduleStatusCheck post to it.
     */
    public Handler statusHandler;

    public static SendProgressListener getProgressListener(){
        return progressListener;
    }

    /**
     * Bound to the main looper, so messages sent from any thread are handled where views may be
     * touched. what 0 carries a SendProgressEvent from progressListener, 1 shows the
     * copy-completed toast, and 2 comes from onConnectionChanged. Other values are ignored.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    onSendProgressChanged((SendProgressEvent) msg.obj);
                    break;
                case 1:
                    ToastUtils.showShortResource(MainActivity.this, R.string.copy_completed);
                    break;
                case 2:
                    refreshTransferStatus();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns true only when versionInfo is set, OtaManager's version code is non-zero, and the
     * code equals versionInfo.getProductId(); a match also clears portSwitching. On a mismatch
     * with needCheckSwitch true, it resets OtaManager status, marks portSwitching, resets SqApp
     * state and clears pending prefs. Example: code 3 with productId 3 gives true, while code 3
     * with productId 5 gives false and starts a port switch.
     */
    public final boolean checkUpgradeReady(boolean needCheckSwitch) {
        if (versionInfo == null) {
            return false;
        }
        if (OtaManager.getVersionCode() == 0)
            return false;
        if (OtaManager.getVersionCode() == versionInfo.getProductId()) {
            portSwitching = false;
            return true;
        }
        if (!needCheckSwitch) {
            return false;
        }
        if (versionInfo.getProductId() != OtaManager.getVersionCode()) {
            OtaManager.resetStatus();
            portSwitching = true;
            SqApp.resetState(false);
            UpgradePrefs.clearPending();
        }
        return false;
    }

    /**
     * Same readiness test without starting a port switch. It can still clear portSwitching when
     * the ids match.
     */
    public final boolean isUpgradeReady() {
        return checkUpgradeReady(false);
    }

    @Override
    public void initView() {

        // Each view must exist in activity_main. setupToolbar and onStatusChanged dereference
        // these fields without checks.
        scanButton = findViewById(R.id.ib_scan);
        wifiConnectLayout = findViewById(R.id.ll_wifi_connect);
        statusView = findViewById(R.id.tv_status);
        upgradeButton = findViewById(R.id.bt_upgrade);
        declarationScroll = findViewById(R.id.nsv_declaration);
        declarationTitle = findViewById(R.id.tv_declaration_title);
        declarationContent = findViewById(R.id.tv_declaration_content);
        netErrorView = findViewById(R.id.tv_net_error);
        deviceNameView = findViewById(R.id.tv_name);
        // The checkbox id comes from the appcompat library's R class, not the app's. Toggling it
        // re-evaluates the upgrade button through onCheckChanged.
        checkBox = findViewById(androidx.appcompat.R.id.checkbox);
        progressTitle = findViewById(R.id.tv_progress_title);
        progressLayout = findViewById(R.id.ll_progress);
        progressView = findViewById(R.id.view_progress);

        scanButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        simulateTextView = findViewById(R.id.tv_mo_ni);

        // md5TextView's click handler is wired here, but setupTouchListener only makes the view
        // visible after a long hold.
        md5TextView = findViewById(R.id.md5_tv);
        md5TextView.setOnClickListener(this::onMd5Click);

        checkBox.setOnCheckedChangeListener(this::onCheckChanged);
    }

    /**
     * readyError forces the button off. Otherwise the button is enabled only when the declaration
     * is shown, the checkbox is ticked, enable is true and newVersionState is 1. Example:
     * declaration shown, box ticked, device ready, but newVersionState 0 after "no new version"
     * leaves the button disabled.
     */
    public final void setUpgradeEnabled(boolean readyError, boolean enable) {
        if (readyError) {
            upgradeButton.setEnabled(false);
            return;
        }
        if (!declarationShown || !checkBox.isChecked() || !enable ||
                newVersionState != 1) {
            upgradeButton.setEnabled(false);
        } else {
            upgradeButton.setEnabled(true);
        }
    }

    //设置状态
    public final void setStatusText(String statusText) {
        OtaLogger.info("MainActivity", "设置状态信息:: " + statusText);
        statusView.setText(statusText);
        // The not-connected text ends an upgrade in progress. If upgradeState is already 1, the
        // failure was already handled, so it returns without a second dialog. Otherwise it marks
        // 1, cancels the current download and offers reconnecting.
        if (TextUtils.equals(statusText, getString(R.string.device_not_connect))) {
            if (upgrading) {
                upgrading = false;
                if (upgradeState == 1) {
                    return;
                } else {
                    upgradeState = 1;
                }
                UpgradePackageDownloader.cancelCurrent();
                showTransferFailedDialog();
            }
        }
    }

    public final boolean hasScanPermissions() {
        // All five permissions must be granted. One missing permission sends handleScan to the
        // permission tips instead of the scanner.
        if (PermissionUtils.hasPermissions(this,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return true;
        }
        return false;
    }

    public final void handleScan() {
        // When Wi-Fi is off, Android 10 and later show a dialog offering the internet connectivity
        // panel, because apps targeting those versions cannot switch Wi-Fi on themselves. Older
        // versions go through requestWifiEnable.
        if (!isWifiEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                DialogUtils.showPermissionDialog(this,
                        this::onOpenInternetSettings,
                        this::onPermissionRetryClick);
            } else {
                requestWifiEnable();
            }
        } else {
            if (hasScanPermissions()) {
                // Request code 111 is matched in onActivityResult to route the scan result to
                // handleScanResult.
                ScanQRCodeActivity.start(this, 111);
            } else {
                showPermissionTips();
            }
        }
    }

    /**
     * Takes the text after the last '?', or the whole text when there is none because lastIndexOf
     * gives -1, and splits it on '&'. Example: "x?s&p&mode=1" gives ["s", "p", "mode=1"]. "x?"
     * leaves an empty string and gives null.
     */
    public final String[] parseScanParams(String scanData) {
        if (TextUtils.isEmpty(scanData)) {
            return null;
        }
        int params = scanData.lastIndexOf("?");
        String substring = scanData.substring(params + 1);
        if (TextUtils.isEmpty(substring)) {
            return null;
        }
        return substring.split("&");
    }

    @SuppressLint({"AutoDispose", "CheckResult"})
    public final void requestWifiEnable() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The connect starts here only when Wi-Fi is already on. Before Android 10 the Wi-Fi-off
        // branch switches Wi-Fi on and shows a toast, without calling dispatchConnect.
        if (!wifiManager.isWifiEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                DialogUtils.showPermissionDialog(this,
                        this::onOpenInternetSettingsAlt,
                        this::onPermissionTipsClick);
            } else {
                ToastUtils.showLongText(getContext(), getString(R.string.wifi_connect_open));
                wifiManager.setWifiEnabled(true);
            }
        } else {
            dispatchConnect(apInfo);
        }
    }

    public final void showPermissionTips() {
        AlertHelper.showAlert(this, "", getString(R.string.permission_miss_tips), getString(R.string.known));
    }

    @Override
    @RequiresApi(api = 23)
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        OtaLogger.debug("MainActivity", "onActivityResult: requestCode = " + requestCode);
        // Only a successful result for request code 111 is handled. super still runs for every
        // request so other results reach the base class.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            handleScanResult(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void handleScanResult(Intent data) {
        if (data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return;
        }

        String result = bundle.getString("SCAN_RESULT");
        OtaLogger.info("MainActivity", "处理扫码结果---->>>> ");
        // The text needs an '&' after its first character, meaning at least two parameters.
        // Otherwise it is rejected before parsing.
        if (result.lastIndexOf("&") <= 0) {
            ToastUtils.showShortResource(this, R.string.wifi_api_not_support);
            return;
        }
        // apInfo is assigned before validation, so a scan rejected below still replaces earlier
        // values.
        apInfo = parseScanParams(result);
        if (apInfo == null || apInfo.length < 2) {
            ToastUtils.showShortResource(this, R.string.wifi_api_not_support);
            return;
        }
        String name = apInfo[0];
        String pwd = apInfo[1];
        OtaLogger.debug("MainActivity", "handleScanResult: " + name);

        // Empty credentials are refused. With Wi-Fi on it connects at once; otherwise
        // requestWifiEnable decides whether a connect follows.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            ToastUtils.showResource(this, R.string.wifi_ap_info_invalid, Toast.LENGTH_LONG);
        } else if (isWifiEnabled()) {
            dispatchConnect(apInfo);
        } else {
            requestWifiEnable();
        }
    }

    public final boolean isWifiEnabled() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void complete(TransferSuccessEvent event) {
        // Formats versionInfo's version into the transfer-success text and shows it in an alert.
        String successTip = String.format(
                getString(R.string.transfer_success_tip),
                versionInfo.getVersion());
        AlertHelper.showAlert(this, getString(R.string.tips), successTip,
                getString(R.string.known));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never closes the screen on the first press. Example: a press at t=0 shows the hint,
        // a press at t=2000 ms finishes, and a press at t=4000 ms shows the hint again and
        // restarts the 3000 ms window.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 3000L) {
                ToastUtils.showShortResource(this, R.string.exit_click_again);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ib_scan) {
            // The scan button starts the chain requestWifiPermissions, then
            // requestLocationForScan, then handleScan.
            requestWifiPermissions();
        } else if (id == R.id.bt_upgrade) {
            // Clicks during an upgrade or a port switch are only logged, so a second upgrade
            // cannot start over a running one.
            if (upgrading) {
                OtaLogger.info("MainActivity", "正在升级中...");
                return;
            }
            if (portSwitching) {
                OtaLogger.info("MainActivity", "正在切换端口...");
                return;
            }
            startUpgrade();
        }
    }

    public final void requestWifiPermissions() {
        // The location step runs after a full grant or any denial. A partial grant (allGranted
        // false in onGranted) stops the chain with no further prompt.
        PermissionHelper.requestCameraAndWifi(this, new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (allGranted) {
                    requestLocationForScan();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                requestLocationForScan();
            }
        });
    }

    public final void requestLocationForScan() {
        // As in requestWifiPermissions, handleScan runs after a full grant or a denial. The third
        // argument also wires onScanClick, which calls handleScan from the dialog's button.
        PermissionHelper.requestBackgroundLocation(this, 
                new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        if (allGranted) {
                            handleScan();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        handleScan();
                    }
                }, this::onScanClick);
    }

    public final void startUpgrade() {
        // With a local upgrade package present, storage permissions are not checked and
        // upgradeCount is not incremented.
        if (UpgradePackageChecker.hasLocalUpgradePackage()) {
            startUpgradeFlow();
        } else {
            requestStoragePermissions();
        }
    }

    public final void requestStoragePermissions() {
        String[] permissions = PermissionHelper.getStoragePermissions(this);
        // Permissions already held start the upgrade immediately. Otherwise the dialog flow starts
        // it only when every requested permission is granted, and only logs other outcomes.
        if (PermissionUtils.hasPermissions(this, permissions)) {
            upgradeCount++;
            SqApp.writeLog(upgradeCount + " 升级开始");
            startUpgradeFlow();
            return;
        }
        DialogUtils.requestUpgradePermissions(this, new PermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                if (allGranted) {
                    OtaLogger.info("MainActivity", "权限被授予===》》》" + permissions + " - " + allGranted);
                    upgradeCount++;
                    SqApp.writeLog(upgradeCount + " 升级开始");
                    startUpgradeFlow();
                } else {
                    OtaLogger.info("MainActivity", "onGranted 权限被拒===》》》" + permissions + " - " + allGranted);
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                OtaLogger.info("MainActivity", "onDenied 权限被拒===》》》" + permissions + " - " + doNotAskAgain);
            }
        });
    }

    public final void startUpgradeFlow() {
        // upgrading is set before the download begins, so a disconnect during download already
        // counts as an interrupted upgrade in onConnectionChanged. The version code captured here
        // is what port disconnects are compared with.
        upgrading = true;
        upgradeVersionCode = OtaManager.getVersionCode();
        OtaManager.getInstance().startDownload();
        OtaManager.getInstance().reportUpgradeStart();
    }

    public final void dispatchConnect(String[] apInfo) {
        // Fewer than two entries do nothing. The parameter is only checked here; startConnectFlow
        // reads the apInfo field.
        if (apInfo == null || apInfo.length < 2) {
            return;
        }
        // new Handler() uses the calling thread's looper. The connect therefore runs after the
        // current message has finished, not inside it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                startConnectFlow();
            }
        });
    }

    public final void startConnectFlow() {
        // Only a third parameter whose mode parses to 1 chooses the Wi-Fi AP flow and records it
        // in prefs. Example: "mode=1" opens WifiConnectingActivity, while "mode=2" or no third
        // entry falls through to connectToAp.
        if (apInfo.length >= 3) {

            int type = parseConnectMode(apInfo[2]);
            OtaLogger.info("MainActivity", "ap: " + apInfo[0]);
            if (type == 1) {
                UpgradePrefs.setUseWifiAp(true);
                WifiConnectingActivity.launch(this, 1, apInfo[0], apInfo[1]);
                return;
            }
        }
        connectToAp(apInfo[0], apInfo[1]);
    }

    public final void connectToAp(final String ssid, final String pwd) {
        // Records that the Wi-Fi AP flow is not in use before showing the connect dialog with the
        // credentials.
        UpgradePrefs.setUseWifiAp(false);
        showConnectDialog(ssid, pwd);
    }

    public final void showConnectDialog(String ssid, String pwd) {
        DialogUtils.showDialog(this, ssid, pwd, null);
    }

    public int parseConnectMode(String mode) {
        // A null or empty mode gives -1.
        if (TextUtils.isEmpty(mode)) {
            return -1;
        }
        // "mode=1" gives 1. A value without "=" gives 0, and "a=b=c" uses "b". A non-numeric value
        // after "=" gives 0 too.
        String[] split = mode.split("=");
        if (split == null || split.length < 2) {
            return 0;
        }
        try {
            return Integer.parseInt(split[1]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public final void resetUpgradeState() {
        // Runs only when upgradeState is already 1. It then cancels the current download and
        // offers reconnecting. Code 900003 calls it.
        if (upgradeState != 1) {
            return;
        }
        upgradeState = 1;
        UpgradePackageDownloader.cancelCurrent();
        showTransferFailedDialog();
    }

    public final void setProgressWeight(int progress) {
        // The percent, 0 to 100, becomes progressView's LinearLayout weight. setLayoutParams is
        // needed so the changed params are laid out again.
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) progressView.getLayoutParams();
        linearParams.weight = progress;
        progressView.setLayoutParams(linearParams);
    }

    public final void resetProgressWeight() {
        // Steps 7 and 11 reset the bar to zero weight when their progress panel appears.
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) progressView.getLayoutParams();
        linearParams.weight = 0;
        progressView.setLayoutParams(linearParams);
    }

    @Override
    public boolean showBackButton() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Progress events are wrapped as uiHandler message 0, so onSendProgressChanged runs on the
        // main looper whichever thread reports progress.
        progressListener = new SendProgressListener() {
            @Override
            public void onSendProgress(SendProgressEvent event) {

                if (uiHandler == null) {
                    return;
                }
                Message message = new Message();
                message.what = 0;
                message.obj = event;
                uiHandler.sendMessage(message);
            }
        };
        // A Wi-Fi disconnect maps to onConnectionChanged state 0. A port disconnect maps to state
        // 1 with its count.
        disconnectListener = new DisconnectListener() {
            @Override
            public void onDisconnectWifi() {
                OtaLogger.info("MainActivity", "onDisconnectWifi 断开连接:" + ConnectionHelper.isPending());
                onConnectionChanged(0, 0);
            }

            @Override
            public void onDisconnectPort(int count) {
                OtaLogger.info("MainActivity", "onDisconnectPort 断开连接：" + count);
                onConnectionChanged(1, count);
            }
        };
        // Registered here and unregistered in onDestroy.
        registerWifiReceiver();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupToolbar();
    }

    public final void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // WifiStateReceiver receives these five Wi-Fi and connectivity actions. onWifiStatus only
        // reacts to NETWORK_STATE_CHANGED_ACTION.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        wifiStateReceiver = new WifiStateReceiver();
        registerReceiver(wifiStateReceiver, intentFilter);
    }

    public final void setupToolbar() {
        // Besides the menu, it hides simulateTextView, installs the status long-press and runs the
        // first Wi-Fi check.
        titleView.setText(R.string.app_name);
        toolbar.inflateMenu(R.menu.menu_setting);
        toolbar.setOnMenuItemClickListener(this::onSettingMenuClick);
        setupTouchListener();
        simulateTextView.setVisibility(View.GONE);
        checkWifiConnection();
    }

    private boolean onSettingMenuClick(MenuItem item) {
        // Returns false whether or not the settings item was picked.
        if (item.getItemId() == R.id.action_setting) {
            SettingActivity.start(this);
            return false;
        }
        return false;
    }

    public final void checkWifiConnection() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A completed supplicant state means Wi-Fi is associated, so the process network is bound.
        // Otherwise, when not yet connected, the declaration and app update check are requested,
        // and onUserResponse continues from the result.
        if (wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED) {
            NetworkBinder.bindNetwork(SqApp.getApplication(), -1);
        } else if (!wifiConnected) {
            presenter.loadDeclaration();
            presenter.checkAppUpdate(AppUtils.getAppVersionName());
        }
    }

    // Holding the status text for more than 10 seconds reveals the MD5 entry
    public final void setupTouchListener() {
        // Returning false from onTouch leaves each event to the view's own handling. Example: down
        // at t=0 and up at t=12000 ms shows md5TextView; up at t=9000 ms shows nothing. A move
        // after 10 s turns the text black as a cue.
        statusView.setOnTouchListener(new View.OnTouchListener() {
            public boolean isMove;
            public long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isMove = false;
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!isMove && System.currentTimeMillis() - downTime > 10 * 1000) {
                            statusView.setTextColor(Color.parseColor("#000000"));
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (System.currentTimeMillis() - downTime > 10 * 1000) {
                            md5TextView.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheck(VersionInfo event) {
        // The event is stored even when null. An empty product name clears the label and leaves
        // the button and port state alone. Otherwise checkUpgradeReady(true) may start a port
        // switch before the button is re-evaluated.
        versionInfo = event;
        if (event == null || TextUtils.isEmpty(event.getProductName())) {
            deviceNameView.setText("");
        } else {
            deviceNameView.setText(event.getProductName()
                    + " \n" + getString(R.string.current_version) + "V" + getVersionLabel());
            checkUpgradeReady(true);
            updateUpgradeButton(isUpgradeReady());
        }
    }

    /**
     * 将本地版本 当前包的版本分离出来
     */
    public final String getVersionLabel() {
        // Without an OtaHandler the version label is empty. Version type 0 reads the "SV=" part of
        // the software version, and any other type reads the "OV=" part of the firmware version.
        OtaHandler handler = OtaManager.getInstance().getOtaHandler();
        if (handler == null) {
            return "";
        }
        if (versionInfo.getVersionType() == 0) {
            return extractVersionValue(handler.getSoftwareVersion(), "SV=");
        } else {
            return extractVersionValue(handler.getFirmwareVersion(), "OV=");
        }
    }

    /**
     * Splits on '_' and returns the first part that starts with the prefix and is longer than 3
     * characters, with its first three characters cut. Both prefixes used have three characters.
     * Example: "A_SV=1.2_B" with "SV=" gives "1.2". A bare "SV=" is skipped, giving "".
     */
    public final String extractVersionValue(String text, String prefix) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String[] parts = text.split("_");
        for (String part : parts) {
            if (part.startsWith(prefix) && part.length() > 3) {
                return part.substring(3);
            }
        }
        return "";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStatusChanged(ResultCode resultCode) {
        // The button, connect layout, connect tip and progress panel update first for every code,
        // including those handled by the early return below.
        currentStep = resultCode.getCode();
        OtaLogger.info("MainActivity", "当前升级步骤：：" + currentStep);
        updateUpgradeButton(isUpgradeReady());
        updateWifiLayout();
        showConnectSuccessTip();
        // Only step 7 (download) and step 11 (transfer) show the progress panel. Its title is
        // chosen the same way, and the bar restarts at zero for both.
        progressLayout.setVisibility(
                currentStep == 7
                        || currentStep == 11
                        ? View.VISIBLE : View.GONE);
        progressTitle.setText(currentStep == 7
                ? getString(R.string.downloading_now) : currentStep == 11
                ? getString(R.string.transmitting)
                : "");
        if (currentStep == 7 || currentStep == 11) {
            resetProgressWeight();
        }
        // A code of 2000 or more with a message shows that message and skips the switch. Example:
        // 30001 with a non-empty message shows the message, not invalid_login_code. With an empty
        // message the switch still runs.
        if (resultCode.getCode() >= 2000 && !TextUtils.isEmpty(resultCode.getMessage())) {
            statusView.setText(resultCode.getMessage());
            return;
        }
        switch (resultCode.getCode()) {
            case 2:
                statusView.setText(R.string.device_connected_success);
                break;
            case 1:
                // Step 1 is the not-connected state. With Wi-Fi connected it binds the Wi-Fi
                // network; otherwise it repeats the app update check.
                if (wifiConnected) {
                    NetworkBinder.bindWifiNetwork(this);
                } else {
                    presenter.checkAppUpdate(AppUtils.getAppVersionName());
                }
                // The message wins, then port_switch during a switch, else device_not_connect. The
                // last choice can end an upgrade in setStatusText.
                setStatusText(TextUtils.isEmpty(resultCode.getMessage())
                        ? (portSwitching ? getString(R.string.port_switch) :
                        getString(R.string.device_not_connect))
                        : resultCode.getMessage());
                deviceNameView.setText("");
                // Passing readyError true disables the button regardless of the other conditions.
                setUpgradeEnabled(true, false);
                break;
            case 3:
                statusView.setText(R.string.checking_for_new_version);
                updateUpgradeButton(true);
                break;
            case 4:
                newVersionState = 0;
                statusView.setText(R.string.no_new_version);
                updateUpgradeButton(true);
                break;
            case 5:
                // Setting 1 is what lets setUpgradeEnabled turn the button on. The tip reads
                // versionInfo's version.
                newVersionState = 1;
                updateUpgradeButton(true);
                String tips = String.format(getString(R.string.found_new_version_tips), versionInfo.getVersion());
                statusView.setText(tips);
                if (!declarationShown) {
                    presenter.loadDeclaration();
                }
                break;
            case 6:
                if (!declarationShown) {
                    presenter.loadDeclaration();
                }
                statusView.setText(R.string.checking_file_status);
                break;
            case 7:
                statusView.setText(R.string.downloading_file);
                break;
            case 8:
                statusView.setText(R.string.file_download_failed);
                // A download failure adds an alert only when none is already showing, so repeated
                // failures do not stack dialogs.
                if (!AlertHelper.isAlertShowing()) {
                    AlertHelper.showAlert(this, getString(R.string.download_failed),
                            getString(R.string.download_failed_content), getString(R.string.known));
                }
                break;
            case 9:
                statusView.setText(R.string.validating_files);
                // A full package is installed through UpgradePackageDownloader. Anything else uses
                // single-file upgrade.
                if (versionInfo != null && versionInfo.isFullPackage()) {
                    SqApp.writeLog("走到了9 检查升级包");
                    UpgradePackageDownloader.installPackage(versionInfo.getDirName(),
                            versionInfo.getPackageName(),
                            versionInfo.getPackageSign(),
                            versionInfo.getPackageMd5(),
                            versionInfo.getPackageSize());
                } else {
                    SqApp.writeLog("走到了9 单文件升级 startUpdate");
                    OtaManager.getInstance().startSingleFileUpgrade();
                }
                break;
            case 10:
                statusView.setText(R.string.validation_failed_deleted);
                break;
            case 11:
                statusView.setText(R.string.transferring_files);
                break;
            case 12:
                statusView.setText(R.string.file_transfer_failed);
                // upgradeState becomes 1 before the dialog, so the dialog receives false for its
                // flag and a later not-connected text in setStatusText does not open another.
                upgradeState = 1;
                showTransferFailedDialog();
                break;
            case 13:
                statusView.setText(R.string.waiting_meter_calibration_file);
                break;
            case 14:
                statusView.setText(R.string.instrument_calibration_failed);
                break;
            case 15:
                statusView.setText(R.string.instrument_calibration_success);
                break;
            case 16:
                // After the upgrade command is sent, -1 keeps the button disabled until a new
                // check reports a new version.
                newVersionState = -1;
                updateUpgradeButton(isUpgradeReady());
                statusView.setText(R.string.upgrade_command_sent);
                break;
            case 17:
                statusView.setText(R.string.network_error);
                break;
            case 18:
                statusView.setText(R.string.cannot_be_upgraded);
                break;
            case 19:
                statusView.setText(R.string.not_connected_upgrade_failed);
                break;
            case 20:
                statusView.setText(R.string.file_extraction_failed);
            // Code 21 sends the upgrade command with the result's id and versionInfo's file count
            // and package type.
            case 21:
                OtaManager.getInstance().sendUpgradeCommand(resultCode.getId(),
                        versionInfo.getFileCount(),
                        versionInfo.getPackageType());
                break;
            case 40001:
                statusView.setText(R.string.operation_failed);
                break;
            case 30001:
                statusView.setText(R.string.invalid_login_code);
                break;
            case 30002:
                statusView.setText(R.string.token_error);
                break;
            case 30003:
                statusView.setText(R.string.login_required);
                break;
            case 30004:
                statusView.setText(R.string.login_failed);
                break;
            case 30005:
                statusView.setText(R.string.expired_ban_login);
                break;
            case 32001:
                statusView.setText(R.string.failed_create_task);
                break;
            case 32000:
                statusView.setText(getString(R.string.is_last_version));
                break;
            case 31000:
                statusView.setText(R.string.version_number_error);
                break;
            case 31002:
                statusView.setText(R.string.product_version_number_error);
                break;
            case 31001:
                statusView.setText(R.string.unique_code_not_exist);
                break;
            case 50000:
                statusView.setText(R.string.data_validation_error);
                break;
            case 900001:
                statusView.setText(R.string.upgrade_file_wrong);
                // These download and file errors disable the button through readyError.
                setUpgradeEnabled(true, false);
                break;
            case 900000:
                statusView.setText(R.string.download_data_wrong);
                setUpgradeEnabled(true, false);
                break;
            case 900002:
                // Codes 900002, 900003 and 900005 drop versionInfo, so the device is not ready
                // until a new VersionInfo event arrives.
                versionInfo = null;
                statusView.setText(R.string.network_abnormal_reconnect);
                break;
            case 900003:
                versionInfo = null;
                statusView.setText(R.string.reconnect_before_upgrading);
                resetUpgradeState();
                break;
            case 900004:
                // 900004 only ends the upgrading flag and leaves the status text unchanged.
                upgrading = false;
                break;
            case 900005:
                versionInfo = null;
                statusView.setText(R.string.file_loading_failed_reconnect_upgrade);
                break;
            default:
                // Any unlisted code, and any code of 2000 or more with an empty message that has
                // no case here, shows the verification-failed text.
                statusView.setText(R.string.version_verification_failed_invalid_code);
                break;
        }
    }

    public final void updateUpgradeButton(boolean ready) {
        // Shared by status updates and the checkbox; readiness is passed as enable with readyError
        // false.
        setUpgradeEnabled(false, ready);
    }

    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        updateUpgradeButton(isUpgradeReady());
    }

    public TextView md5TextView;

    private void onMd5Click(View view) {
        // Passes the software and firmware versions to Md5Activity, or two empty strings when
        // there is no OtaHandler.
        OtaHandler handler = OtaManager.getInstance().getOtaHandler();
        if (handler != null) {
            Md5Activity.start(this, handler.getSoftwareVersion(), handler.getFirmwareVersion());
        } else {
            Md5Activity.start(this, "", "");
        }
    }

    public final void refreshTransferStatus() {
        // Runs from uiHandler message 2, which onConnectionChanged posts, so the reconnect dialog
        // opens on the main thread.
        if (!SqApp.logEnabled && uiHandler != null) {
            uiHandler.removeMessages(3);
            uiHandler.sendEmptyMessageDelayed(3, 1500);
        }
        showTransferFailedDialog();
    }

    public final void showTransferFailedDialog() {
        OtaLogger.info("MainActivity", "showFileTransferFailed===》》》" + ConnectionHelper.isPending() + " - " + upgradeState);
        // Does nothing while a reconnect is pending. The dialog's flag is true when upgradeState
        // is not 1, and its action runs tryConnectDevice.
        if (ConnectionHelper.isPending()) {
            return;
        }
        ConnectionHelper.showReconnectDialog(this,
                upgradeState != 1,
                () -> tryConnectDevice());
    }

    private void tryConnectDevice() {
        // With Wi-Fi connected, it disconnects and restarts the scan chain if the socket is down
        // or the state is step 1; with the socket still up it only logs. Without Wi-Fi it only
        // asks the user to disconnect and retry.
        if (ConnectionHelper.isWifiConnected()) {
            ConnectionHelper.disconnectWifi();
            if (!SocketHelper.isSocketConnected() || currentStep == 1) {
                requestWifiPermissions();
            } else {
                OtaLogger.info("MainActivity", "处于socket连接状态");
            }
            return;
        }
        ToastUtils.showShortResource(this, R.string.disconnect_wifi_retry);
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetChanged(NetworkEvent event) {
        OtaLogger.info("MainActivity", "切换网络事件::" + event.getCode() + " - " + event.getFlag());
        // Codes without a case are ignored. checkWifiStatus also calls this method directly with
        // code 10001, not through EventBus.
        switch (event.getCode()) {
            case -1:
                if (!wifiConnected) {
                    presenter.loadDeclaration();
                    presenter.checkAppUpdate(AppUtils.getAppVersionName());
                }
                break;
            case 12000:
                // The event flag picks statusHandler message 9 (true) or 10 (false).
                scheduleStatusCheck(event.getFlag());
                break;
            case 100:
                ToastUtils.showShortResource(this, R.string.network_error);
                break;
            case 123:
                portSwitching = false;
                break;
            case 10001:
                // Only when OtaManager is inactive: reset it and, 500 ms later, run message 1,
                // which checks the socket and SqApp.state.
                if (!OtaManager.isActive()) {
                    OtaManager.resetStatus();
                    statusHandler.removeCallbacksAndMessages(null);
                    statusHandler.sendEmptyMessageDelayed(1, 500);
                }
                break;
            case 12002:
                // Starts a port switch: switching is marked, SqApp state and the stored net state
                // are reset, and a status check is scheduled.
                portSwitching = true;
                SqApp.resetState(false);
                UpgradePrefs.setNetState(0);
                scheduleStatusCheck(event.getFlag());

                break;
            case 2:
                OtaLogger.info("MainActivity", "强制断开状态::" + upgradeState);
                // The network is bound: the version check runs, except while upgradeState is 1.
                if (upgradeState == 1) {
                    return;
                }
                SqApp.writeLog("onNetChanged 2");
                OtaManager.getInstance().requestVersionCheck();
                break;
        }
    }

    public final void scheduleStatusCheck(boolean delayed) {
        // Clearing every pending statusHandler message also stops the polling loop. Messages 9 and
        // 10, handled alike after 10 ms, end in throttleStatusCheck, which restarts it.
        // statusHandler must already exist.
        OtaManager.resetStatus();
        statusHandler.removeCallbacksAndMessages(null);
        statusHandler.sendEmptyMessageDelayed(delayed ? 9 : 10, 10);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendProgressChanged(SendProgressEvent event) {
        int current = event.getCurrent();
        int total = event.getTotal();
        event.commit();
        String label = getString(R.string.upgrade_package);
        // Float division gives a whole percent. Example: 512 of 2048 gives 25. A total of 0 gives
        // NaN when current is 0, which casts to 0, and Infinity otherwise, which casts to
        // Integer.MAX_VALUE.
        int progress = (int) (1.0f * current / total * 100);
        OtaLogger.info("文件传输", "名称：" + label + ",进度：" + progress);
        // A full package shows only the percent. Otherwise the label and a "1/2" or "2/2" file
        // count are added.
        if (versionInfo != null && versionInfo.isFullPackage()) {
            progressTitle.setText(getString(R.string.transmitting_to_meter) + "\t" + progress + "%");
        } else {
            String fileInfo = label.endsWith(".ini") ?
                    "1/2" : "2/2";
            progressTitle.setText(getString(R.string.transmitting_to_meter) + label + "(" + fileInfo + ")\t" + progress + "%");
        }
        setProgressWeight(progress);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressChanged(DownloadProgressEvent event) {
        int current = event.getCurrent();
        int total = event.getTotal();
        event.commit();
        String label = getString(R.string.upgrade_package);
        // Uses the same percent formula as transfer progress, with the downloading title.
        int progress = (int) (1.0f * current / total * 100);
        OtaLogger.info("文件下载", "名称：" + label + ",进度：" + progress);
        if (versionInfo != null && versionInfo.isFullPackage()) {
            progressTitle.setText(getString(R.string.downloading_now) + " \t" + progress + "%");
        } else {
            String fileInfo = label.endsWith(".ini") ?
                    "1/2" : "2/2";
            progressTitle.setText(getString(R.string.downloading_now) + label + "(" + fileInfo + ")\t" + progress + "%");
        }
        setProgressWeight(progress);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiStatus(WifiStatusEvent event) {
        // Events without an intent are ignored. Only network-state changes refresh the connect
        // layout and the tip.
        if (event.intent == null) {
            return;
        }
        if (TextUtils.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION, event.intent.getAction())) {
            updateWifiLayout();
            showConnectSuccessTip();
        }
    }

    public final void onConnectState(boolean success) {
        wifiConnected = success;
        OtaManager.getInstance();
        // Each call builds a new statusHandler and starts its loop. ResultCode(1) then runs
        // onStatusChanged as step 1 to refresh the screen.
        scheduleStatusTimer();
        EventBus.getDefault().post(new ResultCode(1));
        updateWifiLayout();
        showConnectSuccessTip();
    }

    public final void onConnectionChanged(int state, int port) {
        // Only an upgrade in progress reacts, to a Wi-Fi loss or to a port loss whose count equals
        // upgradeVersionCode. Anything else resets upgradeState to 0 and, on Wi-Fi loss with a
        // pending reconnect, marks it and cancels it.
        boolean needReconnect = upgrading && (state == 0 || (state == 1 && upgradeVersionCode == port));
        if (!needReconnect) {
            upgradeState = 0;
            if (state == 0 && ConnectionHelper.isPending()) {
                ConnectionHelper.setPending(true);
                ConnectionHelper.cancelPending();
            }
            return;
        }
        UpgradePackageDownloader.cancelCurrent();
        upgrading = false;
        // The new state depends on the previous one. Example: upgradeState 0 and a port loss give
        // 1, and message 2 then opens the dialog with flag false; a Wi-Fi loss from 0 gives 2.
        if (state == 0) {
            if (upgradeState == 1) {
                upgradeState = 0;
            } else {
                upgradeState = 2;
            }
        } else if (state == 1) {
            if (upgradeState == 2) {
                upgradeState = 0;
            } else {
                upgradeState = 1;
            }
        }
        if (uiHandler == null) return;
        uiHandler.sendEmptyMessage(2);
    }

    public final void showConnectSuccessTip() {
        // Needs Wi-Fi and the socket both connected. connectTipShown is set before the dismissal
        // check, so after a dismissal the tip is also not checked again in this instance.
        if (!wifiConnected || !SocketHelper.isSocketConnected() || connectTipShown) {
            return;
        }
        connectTipShown = true;
        if (UpgradePrefs.isConnectTipDismissed()) {
            return;
        }
        DialogHelper.showConfirmDialog(this, getString(R.string.tips),
                getString(R.string.connect_success_tip), getString(R.string.known), type -> {
                    // Only a confirm type of 1 stores the dismissal, so other responses let the
                    // tip return in a later instance.
                    if (type == 1) {
                        UpgradePrefs.setConnectTipDismissed(true);
                    }
                });
    }

    public final void updateWifiLayout() {
        // Hides the connect layout when the socket is up and the step is not 1, or is 1 during a
        // port switch. Example: socket up, step 1, no switch keeps it visible.
        if (SocketHelper.isSocketConnected()) {
            if (currentStep != 1 ||
                    (currentStep == 1 && portSwitching)) {
                wifiConnectLayout.setVisibility(View.GONE);
                return;
            }
        }
        wifiConnectLayout.setVisibility(View.VISIBLE);
    }

    private void onScanClick(View view) {
        handleScan();
    }

    private void onOpenInternetSettings(View view) {
        // Settings.Panel.ACTION_INTERNET_CONNECTIVITY exists from Android 10. Both callers reach
        // it only on that version or later.
        Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
        startActivity(panelIntent);
    }

    private void onPermissionRetryClick(View view) {
        showPermissionTips();
    }

    private void onOpenInternetSettingsAlt(View view) {
        Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
        startActivity(panelIntent);
    }

    private void onPermissionTipsClick(View view) {
        showPermissionTips();
    }

    /**
     * Time at which throttleStatusCheck last scheduled the 3-second poll, message 0.
     */
    public long lastRefreshTime;

    public final void scheduleStatusTimer() {
        // new Handler() binds to the calling thread's looper. Message 0 polls Wi-Fi, 1 and 9/10
        // check the socket and post status, and 100 reaches default. Handled messages end in
        // throttleStatusCheck, which keeps the loop going.
        statusHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case 0:
                        checkWifiStatus();
                        updateWifiLayout();
                        break;
                    case 1:
                        if (!SocketHelper.isSocketConnected()) {
                            throttleStatusCheck();
                            return;
                        }
                        // When SqApp.state is above 3 the port switch is over: state and pending
                        // prefs are cleared, and NetworkEvent 12000 reschedules with flag true
                        // only when no pending count was stored.
                        if (SqApp.state > 3) {
                            portSwitching = false;
                            SqApp.resetState(false);
                            int pendingCount = UpgradePrefs.getPendingCount();
                            UpgradePrefs.clearPending();
                            EventBus.getDefault().post(new NetworkEvent(12000, pendingCount == 0));
                            return;
                        }
                        EventBus.getDefault().post(new ResultCode(1));
                        OtaManager.getInstance();
                        break;
                    case 9:
                    case 10:
                        if (!SocketHelper.isSocketConnected()) {
                            throttleStatusCheck();
                            return;
                        }
                        EventBus.getDefault().post(new ResultCode(1));
                        OtaManager.getInstance();
                        break;
                    default:
                        break;
                }
                throttleStatusCheck();
            }
        };
        // The first tick is message 100 after 3 s. It reaches default and then
        // throttleStatusCheck, which starts the 3-second polling.
        statusHandler.sendEmptyMessageDelayed(100, 1000 * 3);
    }

    public final void throttleStatusCheck() {
        // Less than 3 s since the last poll: any waiting message 100 is replaced with one 500 ms
        // away instead of adding another poll. Example: last poll at t=0 and a call at t=1000 lead
        // to checks every 500 ms until t=3000, when message 0 is scheduled for t=6000.
        if (System.currentTimeMillis() - lastRefreshTime < 1000 * 3) {
            statusHandler.removeMessages(100);
            statusHandler.sendEmptyMessageDelayed(100, 500);
            return;
        }
        statusHandler.sendEmptyMessageDelayed(0, 1000 * 3);
        lastRefreshTime = System.currentTimeMillis();
    }

    public final void checkWifiStatus() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // An associated network with OtaManager inactive is handled as network code 10001.
        if (!OtaManager.isActive() && wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED) {
            onNetChanged(new NetworkEvent(10001));
        }
        if (wifiManager.getConnectionInfo().getSupplicantState() != SupplicantState.COMPLETED) {
            OtaManager.resetStatus();
            // Without an association, step 1 only sets the not-connected text if it is not already
            // shown. This avoids repeating setStatusText on every poll; other steps post
            // ResultCode(1).
            if (currentStep != 1) {
                OtaLogger.info("MainActivity", "sendStatus = 1");
                EventBus.getDefault().post(new ResultCode(1));
            } else {
                if (!TextUtils.equals(statusView.getText(), getString(R.string.device_not_connect))) {
                    setStatusText(getString(R.string.device_not_connect));
                    deviceNameView.setText("");
                }
            }
            portSwitching = false;
            SqApp.resetState(false);
        }
    }

    @Override
    public void onDestroy() {
        // The static flags outlive the instance, so they are reset here before the next
        // MainActivity starts.
        upgrading = false;
        upgradeVersionCode = 0;
        upgradeState = 0;
        if (wifiStateReceiver != null) {
            unregisterReceiver(wifiStateReceiver);
            wifiStateReceiver = null;
        }
        upgradeCount = 0;
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null /* token */);
        }
        // With these set to null, getProgressListener returns null after destroy.
        progressListener = null;
        disconnectListener = null;
        if (statusHandler != null) {
            statusHandler.removeCallbacksAndMessages(null);
        }
        OtaManager.resetStatus();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // The base class handles the event first; the event's own handle() runs after it.
        event.handle();
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    public void onUserResponse(UserResponse response) {
        OtaLogger.info("MainActivity", "获取APP升级结果：：" + response);
        // A null response continues straight to onConnectState(true). An unsuccessful one returns
        // without starting the status loop. A success shows the update dialog with a Runnable that
        // calls onConnectState(true).
        if (response == null) {
            onConnectState(true);
            return;
        } else if (!response.isSuccess()) {
            return;
        }
        DialogUtils.showUpgradeDialog(this,
                response.getVersion(),
                response.getDescription(),
                response.getDownloadUrl(),
                response.getUpgradeType(),
                new Runnable() {
                    @Override
                    public void run() {
                        onConnectState(true);
                    }
                });
    }

    public void showDeclaration(String title, String content) {
        // An empty title never hides a declaration already shown. A non-empty one sets the flag,
        // but the upgrade button only picks it up on the next updateUpgradeButton call.
        if (TextUtils.isEmpty(title)) {
            if (declarationShown) {
                return;
            }
            declarationShown = false;
            declarationScroll.setVisibility(View.INVISIBLE);
            netErrorView.setVisibility(View.VISIBLE);
        } else {
            declarationShown = true;
            declarationTitle.setText(title);
            declarationContent.setText(content);
            declarationScroll.setVisibility(View.VISIBLE);
            netErrorView.setVisibility(View.INVISIBLE);
        }
    }
}
