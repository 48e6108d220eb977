/*
 * Runs the login screen, which takes either an access token or an account and password, depending
 * on AppConfig.isAccountLogin, and passes them to LoginPresenter. A button tap passes validation,
 * sets loginState to 1 to block repeat taps, then checks Wi‑Fi. A finished Wi‑Fi association goes
 * to NetworkBinder; any other state goes straight to attemptLogin, which also runs when a network
 * event with code 1 arrives. attemptLogin and doLogin show a loading dialog and call the
 * presenter, and onLoginResult or onLoginError closes it, re-enables the button and resets
 * loginState to 0. On success the token is stored on User.SELF and through FileUtils, the account
 * is recorded and MainActivity opens.
 */
package com.zentalix.kyupgrade.view.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zentalix.kyupgrade.base.BaseActivity;
import com.zentalix.kyupgrade.base.SqApp;
import com.zentalix.kyupgrade.entity.User;
import com.zentalix.kyupgrade.view.MainActivity;
import com.thinkerride.service.R;

import java.util.Calendar;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.FileUtils;
import unnamed.KeySet;
import unnamed.LoginPresenter;
import unnamed.LoginView;
import unnamed.NetworkBinder;
import unnamed.NetworkEvent;
import unnamed.OtaLogger;
import unnamed.Permission;
import unnamed.PermissionCallback;
import unnamed.PermissionManager;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ToastUtils;
import unnamed.VersionResponse;

public class LoginActivity extends BaseActivity<LoginPresenter> implements LoginView {

    public EditText tokenInput;
    public TextView loginButton;
    public EditText loginInput;
    public EditText passwordInput;
    public TextView versionText;
    /**
     * 1 while a login attempt is running, 0 otherwise. validateAndLogin ignores taps while it is
     * 1, so every path that ends an attempt must set it back to 0 or the button stops responding.
     */
    public int loginState = 0;

    /**
     * Parallel to presetPasswords: both are read with the same index, presetIndex modulo
     * presetLogins.length, so the two arrays must keep the same length.
     */
    public String[] presetLogins = {"", ""};
    public String[] presetPasswords = {"", ""};
    public int presetIndex = 0;
    /**
     * Compared with Calendar.DAY_OF_MONTH and Calendar.MONTH, and Calendar.MONTH counts from 0, so
     * unlockMonth must use that zero-based numbering.
     */
    public int unlockDay = 4;
    public int unlockMonth = 7;
    /**
     * Epoch milliseconds of the tap that opened the current five-second window in onVersionTapped;
     * tapCount counts the taps that followed inside it.
     */
    public long lastTapTime;
    public int tapCount = 0;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    public void initView() {
        loginButton = findViewById(R.id.bt_login);
        tokenInput = findViewById(R.id.et_token);
        loginInput = findViewById(R.id.et_login);
        passwordInput = findViewById(R.id.et_password);
        versionText = findViewById(R.id.tv_version);

        // Token mode shows only the token field; account mode shows only the account and password
        // fields.
        boolean isAccountLogin = AppConfig.isAccountLogin;
        tokenInput.setVisibility(isAccountLogin ? View.GONE : View.VISIBLE);
        loginInput.setVisibility(isAccountLogin ? View.VISIBLE : View.GONE);
        passwordInput.setVisibility(isAccountLogin ? View.VISIBLE : View.GONE);

        if (isAccountLogin) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loginButton.getLayoutParams();
            // LayoutParams margins are raw pixels, not density-independent units.
            params.topMargin = 400;
        }

        loginButton.setOnClickListener(this);
        versionText.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is handled only on Android 11 (R) and later, where
        // isExternalStorageManager reports all-files access. If access is granted, the runtime
        // permission request runs 300 ms later through a Handler on the current thread; if not,
        // the attempt ends and loginState returns to 0.
        if (requestCode == 10 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                new Handler().postDelayed(this::requestPermissions, 300);
            } else {
                loginState = 0;
                ToastUtils.showShortResource(this, R.string.permission_denied_tips);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_login) {
            validateAndLogin();
        } else if (id == R.id.tv_version) {
            onVersionTapped();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Logs the three status counters kept by FileUtils each time the screen is created.
        OtaLogger.log("数据统计", "status 0 次数：" + FileUtils.getStatus0Count()
                + ",status 1 次数：" + FileUtils.getStatus1Count()
                + ",status 2 次数：" + FileUtils.getStatus2Count());
        setupHeader();
    }

    @Override
    public boolean showBackButton() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Delivered on the main thread because it touches views. Code 1 continues the login; code 100
     * ends the attempt with a network error. Any other code is ignored and leaves loginState
     * unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetChanged(NetworkEvent event) {
        int state = event.getCode();
        if (state == 1) {
            attemptLogin();
        } else if (state == 100) {
            loginState = 0;
            ToastUtils.showShortResource(this, R.string.network_error);
        }
    }

    public final void setupHeader() {
        titleView.setText(R.string.login);
        versionText.setText("V" + AppUtils.getAppVersionName());
        versionText.setVisibility(View.GONE);
    }

    public final void enterAppDirectly() {
        // Passes the application context, not the activity, together with the value 1.
        NetworkBinder.bindNetwork(SqApp.getContext(), 1);
    }

    /**
     * Asks for storage and network-state permissions in one request. The grant callback continues
     * into checkWifiState; the deny callback ends the attempt and resets loginState.
     */
    public void requestPermissions() {
        PermissionManager.getInstance()
                .request(KeySet.ofNames(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CHANGE_NETWORK_STATE,
                                Manifest.permission.ACCESS_NETWORK_STATE
                        ), new PermissionCallback() {
                            @Override
                            public void onGranted(Permission[] permissions) {
                                checkWifiState();
                            }

                            @Override
                            public void onDenied(Permission[] permissions) {
                                loginState = 0;
                                ToastUtils.showShortResource(LoginActivity.this, R.string.permission_denied_tips);
                            }
                        }
                );
    }

    public final void checkWifiState() {
        // Takes the Wi‑Fi service from the application context so the manager does not hold a
        // reference to this activity.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // COMPLETED means the Wi‑Fi supplicant has finished associating and authenticating. Any
        // other state, including disconnected, skips the network binding and logs in directly.
        if (wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED) {
            enterAppDirectly();
        } else {
            attemptLogin();
        }
    }

    @SuppressLint("AutoDispose")
    public final void attemptLogin() {
        // In token mode spaces are stripped before the empty check, so a token of only spaces
        // counts as empty. The check comes before the button is disabled, so returning here leaves
        // nothing to re-enable.
        if (!AppConfig.isAccountLogin) {
            String tokenText = tokenInput.getText().toString();
            if (!TextUtils.isEmpty(tokenText)) {
                tokenText = tokenText.replaceAll(" ", "");
            }
            if (TextUtils.isEmpty(tokenText)) {
                loginState = 0;
                ToastUtils.showShortResource(this, R.string.login_code_empty);
                return;
            }
        }

        // Stays disabled until onLoginResult or onLoginError enables it again.
        loginButton.setEnabled(false);
        // The second presenter argument is the saved token if one exists, otherwise the saved last
        // login, otherwise the literal "NULL".
        String savedToken = FileUtils.getSavedToken();
        if (!TextUtils.isEmpty(savedToken)) {
            doLogin(savedToken);
            return;
        }
        String lastLogin = FileUtils.getSavedLogin();
        if (TextUtils.isEmpty(lastLogin)) {
            lastLogin = "NULL";
        }
        doLogin(lastLogin);
    }

    /**
     * The parameter may carry the saved token rather than a login; it is passed through unchanged.
     * Account fields are only trimmed, while the token loses every inner space, so "ab 12 cd" is
     * sent as "ab12cd".
     */
    public final void doLogin(String lastLogin) {
        showLoading(getString(R.string.logining));
        if (AppConfig.isAccountLogin) {
            String account = loginInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            presenter.loginByAccount(account, password, lastLogin);
        } else {
            presenter.loginByToken(getTokenText(), lastLogin);
        }
    }

    /**
     * Applies the same cleanup as attemptLogin, so the value checked there matches the one sent
     * and later saved. replaceAll(" ", "") removes only ASCII spaces, not tabs or other
     * whitespace.
     */
    public final String getTokenText() {
        String tokenText = tokenInput.getText().toString();
        if (!TextUtils.isEmpty(tokenText)) {
            return tokenText.replaceAll(" ", "");
        }
        return tokenText;
    }

    /**
     * In account mode both fields must be non-empty after trimming; the token is checked by
     * attemptLogin. No login may already be in progress.
     */
    public final void validateAndLogin() {
        String account = loginInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (AppConfig.isAccountLogin && TextUtils.isEmpty(account)) {
            ToastUtils.showShortResource(this, R.string.input_account);
            return;
        }
        if (AppConfig.isAccountLogin && TextUtils.isEmpty(password)) {
            ToastUtils.showShortResource(this, R.string.input_password);
            return;
        }
        // The validation toasts above still show during a running attempt; only the login itself
        // is blocked here.
        if (loginState == 1) {
            return;
        }
        // Set before checkWifiState so that taps made while permissions, Wi‑Fi or the network
        // event are pending are ignored.
        loginState = 1;
        checkWifiState();
    }

    /**
     * Does nothing unless today's day and month equal unlockDay and unlockMonth.
     */
    public final void onVersionTapped() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        if (day != unlockDay || month != unlockMonth) {
            return;
        }
        // The window does not slide: lastTapTime is set only by the tap that opens it, so all
        // later taps must land within 5000 ms of that tap. Example: the tap at t=0 opens the
        // window with tapCount 0; the next seven taps raise it to 7, and that eighth tap fills
        // preset 0. A ninth tap fills preset 1, and a tenth tap wraps back to 0 with two presets.
        if (System.currentTimeMillis() - lastTapTime < 5000) {
            tapCount++;
            if (tapCount > 6) {
                int index = presetIndex % presetLogins.length;
                loginInput.setText(presetLogins[index]);
                passwordInput.setText(presetPasswords[index]);
                presetIndex++;
            }
        } else {
            tapCount = 0;
            lastTapTime = System.currentTimeMillis();
        }
    }

    /**
     * Receives the presenter's reply for the given account.
     */
    public void onLoginResult(String account, VersionResponse response) {
        OtaLogger.log("登录结果", "返回码：" + response.getCode());
        // If the activity is already destroyed, it only resets loginState and touches no views or
        // dialogs.
        if (isDestroyed()) {
            loginState = 0;
            return;
        }
        dismissLoading();
        loginButton.setEnabled(true);

        // Any code other than 200 is a failure; the server's message is shown, or the default
        // login_failed text if that message is empty.
        if (response.getCode() != 200) {
            loginState = 0;
            String msg = TextUtils.isEmpty(response.getMessage()) ? getString(R.string.login_failed)
                    : response.getMessage();
            ToastUtils.showShortText(this, msg);
            return;
        }
        if (AppConfig.isAccountLogin) {
            // In account mode the token comes from the response data, so a 200 reply without data
            // is also treated as a failure.
            if (response.getData() == null) {
                loginState = 0;
                ToastUtils.showShortText(this, response.getMessage());
                return;
            }
            User.SELF.setOnline(true);
            User.SELF.setToken(response.getData().getToken());
            FileUtils.saveToken(response.getData().getToken());
        } else {
            User.SELF.setOnline(true);
            // In token mode the saved token is the cleaned text the user typed, not a value from
            // the response.
            User.SELF.setToken(getTokenText());
            FileUtils.saveToken(getTokenText());
        }

        SqApp.writeLog(account + "  登录成功");
        FileUtils.saveLastLogin(account);
        // finish follows so that Back from MainActivity does not return to the login screen.
        startActivity(new Intent(this, MainActivity.class));
        loginState = 0;
        finish();
    }

    /**
     * Unlike onLoginResult, it re-enables the button and resets loginState before the destroyed
     * check, so both happen even when the activity is gone.
     */
    public void onLoginError(String account, String errorMessage) {
        loginButton.setEnabled(true);
        OtaLogger.log("网络异常", "报错信息：" + errorMessage);
        loginState = 0;
        if (isDestroyed()) {
            return;
        }
        dismissLoading();
        ToastUtils.showShortResource(this, R.string.network_error);
    }
}
