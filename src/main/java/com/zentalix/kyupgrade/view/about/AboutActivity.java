/*
 * About screen that shows the app version, a check-for-update row and a protocol sentence whose
 * privacy policy and user agreement titles are clickable. Clicking the update row sends the
 * current version name to AboutPresenter, which reports back through onUpgradeResult. A null
 * result means the app is current; any other result opens an upgrade dialog. setupProtocolLinks
 * needs protocolTextView, which initView binds.
 */
package com.zentalix.kyupgrade.view.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zentalix.kyupgrade.base.BaseActivity;
import com.zentalix.kyupgrade.launcher.ProtocolActivity;
import com.thinkerride.service.R;

import unnamed.UserResponse;
import unnamed.AboutView;
import unnamed.OtaLogger;
import unnamed.ToastUtils;
import unnamed.DialogUtils;
import unnamed.AboutPresenter;
import unnamed.AppUtils;

public class AboutActivity extends BaseActivity<AboutPresenter> implements AboutView {
    public RelativeLayout checkUpdateLayout;
    public TextView protocolTextView;
    public TextView versionTextView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    /**
     * Finds each title in the sentence, first inside 《》 brackets and then bare. Each range gets a
     * link color, a click span that opens ProtocolActivity (type 0 for privacy, 1 for the user
     * agreement) and an underline-free draw style.
     */
    public final void setupProtocolLinks() {
        String text = getContext().getString(R.string.about_private_protocol);
        // Bracketed forms are tried first so the link also covers the 《》 marks.
        String privacyPolicy = String.format("《%s》", getString(R.string.privacy_policy));
        String userProtocol = String.format("《%s》", getString(R.string.user_protocol));
        int privacyPolicyIndex = text.indexOf(privacyPolicy);
        // Fall back to the plain title when the bracketed one is absent
        if (privacyPolicyIndex < 0) {
            privacyPolicy = getString(R.string.privacy_policy);
            privacyPolicyIndex = text.indexOf(privacyPolicy);
        }
        // The end is exclusive: a 6-character title found at index 10 spans 10 to 16.
        int privacyPolicyEndIndex = privacyPolicy.length() + privacyPolicyIndex;
        int userProtocolIndex = text.indexOf(userProtocol);
        if (userProtocolIndex < 0) {
            userProtocol = getString(R.string.user_protocol);
            userProtocolIndex = text.indexOf(userProtocol);
        }
        int userProtocolEndIndex = userProtocol.length() + userProtocolIndex;
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.link_color)), privacyPolicyIndex, privacyPolicyEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ProtocolActivity.startProtocol(AboutActivity.this, 0);
            }
        }, privacyPolicyIndex, privacyPolicyEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Overrides drawing so this range keeps the link color and shows no underline.
        spannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(getResources().getColor(R.color.link_color));
                textPaint.setUnderlineText(false);
            }
        }, privacyPolicyIndex, privacyPolicyEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // The user agreement gets the same three spans as the privacy policy.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.link_color)), userProtocolIndex, userProtocolEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ProtocolActivity.startProtocol(AboutActivity.this, 1);
            }
        }, userProtocolIndex, userProtocolEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(getResources().getColor(R.color.link_color));
                textPaint.setUnderlineText(false);
            }
        }, userProtocolIndex, userProtocolEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        protocolTextView.setText(spannableString);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans.
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        // Only the check-update row is handled.
        if (view.getId() != R.id.rl_check_update) {
            return;
        }
        // The current version name is sent to the presenter; onUpgradeResult handles the reply.
        presenter.checkUpgrade(AppUtils.getAppVersionName());
    }

    @Override
    public AboutPresenter createPresenter() {
        return new AboutPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        versionTextView = findViewById(R.id.tv_version);
        protocolTextView = findViewById(R.id.tv_protocol);
        checkUpdateLayout = findViewById(R.id.rl_check_update);
        checkUpdateLayout.setOnClickListener(this);
        versionTextView.setText("V" + AppUtils.getAppVersionName());
    }

    public void onUpgradeResult(UserResponse userResponse) {
        OtaLogger.log("AboutActivity", "获取升级结果：：" + userResponse);
        // A null response is treated as already being on the latest version.
        if (userResponse == null) {
            ToastUtils.showShortResource(this, R.string.is_last_version);
            return;
        }
        String version = userResponse.getVersion();
        String description = userResponse.getDescription();
        String downloadUrl = userResponse.getDownloadUrl();
        // Version, description, URL and upgrade type are handed to the dialog; the last argument
        // is left null.
        DialogUtils.showUpgradeDialog(this, version, description, downloadUrl, userResponse.getUpgradeType(), null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, by which time the title and protocol views must already be
        // bound.
        initContent();
    }

    public final void initContent() {
        titleView.setText(R.string.about_us);
        setupProtocolLinks();
    }
}
