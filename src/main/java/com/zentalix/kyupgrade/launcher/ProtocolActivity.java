/*
 * Displays a web page chosen by the integer "type" extra. Values 0 to 3 pick fixed pages, -1 takes
 * the address from the "url" extra, and every address is passed through UrlUtils.resolveUrl before
 * loading. Links followed inside the WebView are pushed onto history, and back steps through that
 * list before leaving the activity. The page title replaces the screen title, and full-screen
 * video swaps the WebView for the supplied view in landscape until it is hidden again.
 */
package com.zentalix.kyupgrade.launcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zentalix.kyupgrade.base.BaseActivity;
import com.thinkerride.service.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.OtaLogger;
import unnamed.UrlUtils;

/**
 * 用户协议，隐私政策
 */
public class ProtocolActivity extends BaseActivity {
    public LinearLayout webContainer;
    public WebView webView;

    /**
     * Holds only URLs reached by following links; the start page chosen by urlType is never added.
     */
    public List<String> history = new ArrayList<>();
    public int urlType = 0;

    public View customView;
    public Handler handler = new Handler();

    public static void startProtocol(Context context, int type) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    public void initView() {
        webContainer = findViewById(R.id.ll_web_container);
        webView = findViewById(R.id.details);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webView == null) {
            finish();
        } else {
            // An empty history means the start page is showing, so back leaves the activity.
            if (history.size() == 0) {
                finish();
            } else if (history.size() == 1) {
                history.remove(history.size() - 1);
                loadDefaultUrl();
            } else {
                // With history [A, B, C], C is showing, so B is loaded and the list becomes [A,
                // B].
                String previousUrl = history.get(history.size() - 2);
                history.remove(history.size() - 1);
                loadPage(previousUrl);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called here before configureWebView and loadDefaultUrl because both use webView.
        initView();
        // A missing extra defaults to 0, the privacy-policy page.
        urlType = getIntent().getIntExtra("type", 0);
        configureWebView();
        loadDefaultUrl();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public final void configureWebView() {
        WebSettings setting = webView.getSettings();
        // Appends ";vendor" to the WebView's default user-agent string.
        setting.setUserAgentString(setting.getUserAgentString() + ";vendor");
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.setJavaScriptEnabled(true);

        // The page is laid out at its own viewport width and zoomed out to fit the screen.
        setting.setUseWideViewPort(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        setting.setLoadWithOverviewMode(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // Enters full-screen video: landscape orientation, toolbar and WebView hidden, and
                // the video view added to the container.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                toolbar.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                // Kept so that onHideCustomView can remove the same view later.
                customView = view;
                webContainer.addView(view);
            }

            /**
             * 视频播放退出全屏会被调用的
             */
            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//切换竖屏

                toolbar.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);

                webContainer.removeView(customView);//移除全屏视频布局
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                OtaLogger.log("加载网页", "地址：" + url);
                // Returning true cancels loading an empty URL and leaves history unchanged.
                if (TextUtils.isEmpty(url)) {
                    return true;
                }
                // Recorded for back navigation; returning false lets the WebView load the URL
                // itself.
                history.add(url);
                return false;
            }
        });
    }

    public final void loadDefaultUrl() {
        switch (urlType) {
            case 0:
                loadPage("http://update.ota.internal.vendor.example/service/privacyPolicy.html");
                break;
            case 1:
                loadPage("http://update.ota.internal.vendor.example/service/userPolicy.html");
                break;
            case 2:
                loadPage("http://update.ota.internal.vendor.example/service/otaPolicy.html");
                break;
            case 3:
                loadPage("http://www.vendor.example/question/mobile/wifi.html");
                break;
            // Falls through into default, which does nothing more; any type outside 0 to 3 and -1
            // loads no page.
            case -1:
                String url = getIntent().getStringExtra("url");
                loadPage(url);
            default:
                break;
        }
    }

    public final void loadPage(String url) {
        // Every page, including history entries replayed on back, goes through resolveUrl before
        // loading.
        url = UrlUtils.resolveUrl(url);
        webView.loadUrl(url);
    }
}
