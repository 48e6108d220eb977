package com.zentalix.kyupgrade.view.about;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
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

    public final void setupProtocolLinks() {
        String string = getContext().getString(R.string.about_private_protocol);
        String format = String.format("《%s》", getString(R.string.privacy_policy));
        String format2 = String.format("《%s》", getString(R.string.user_protocol));
        int indexOf = string.indexOf(format);
        // Fall back to the plain title when the bracketed one is absent
        if (indexOf < 0) {
            format = getString(R.string.privacy_policy);
            indexOf = string.indexOf(format);
        }
        int length = format.length() + indexOf;
        int indexOf2 = string.indexOf(format2);
        if (indexOf2 < 0) {
            format2 = getString(R.string.user_protocol);
            indexOf2 = string.indexOf(format2);
        }
        int length2 = format2.length() + indexOf2;
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.link_color)), indexOf, length, 17);
        spannableString.setSpan(new ClickableSpan() {
            @Override // android.text.style.ClickableSpan
            public void onClick(View view) {
                ProtocolActivity.startProtocol(AboutActivity.this, 0);
            }
        }, indexOf, length, 18);
        spannableString.setSpan(new UnderlineSpan() {
            @Override // android.text.style.UnderlineSpan, android.text.style.CharacterStyle
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(AboutActivity.this.getResources().getColor(R.color.link_color));
                textPaint.setUnderlineText(false);
            }
        }, indexOf, length, 18);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.link_color)), indexOf2, length2, 17);
        spannableString.setSpan(new ClickableSpan() {
            @Override // android.text.style.ClickableSpan
            public void onClick(View view) {
                ProtocolActivity.startProtocol(AboutActivity.this, 1);
            }
        }, indexOf2, length2, 18);
        spannableString.setSpan(new UnderlineSpan() {
            @Override // android.text.style.UnderlineSpan, android.text.style.CharacterStyle
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setColor(AboutActivity.this.getResources().getColor(R.color.link_color));
                textPaint.setUnderlineText(false);
            }
        }, indexOf2, length2, 18);
        this.protocolTextView.setText(spannableString);
        this.protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view.getId() != R.id.rl_check_update) {
            return;
        }
        presenter.checkUpgrade(AppUtils.getAppVersionName());
    }

    @Override // com.zentalix.kyupgrade.base.BaseActivity
    public AboutPresenter createPresenter() {
        return new AboutPresenter();
    }

    @Override // com.zentalix.kyupgrade.base.BaseActivity
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override // com.zentalix.kyupgrade.base.BaseActivity
    public void initView() {
        this.versionTextView = (TextView) findViewById(R.id.tv_version);
        this.protocolTextView = (TextView) findViewById(R.id.tv_protocol);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_check_update);
        this.checkUpdateLayout = relativeLayout;
        relativeLayout.setOnClickListener(this);
        this.versionTextView.setText("V" + AppUtils.getAppVersionName());
    }

    public void onUpgradeResult(UserResponse userResponse) {
        OtaLogger.log("AboutActivity", "获取升级结果：：" + userResponse);
        if (userResponse == null) {
            ToastUtils.showShortResource(this, R.string.is_last_version);
            return;
        }
        String version = userResponse.getVersion();
        String description = userResponse.getDescription();
        String downloadUrl = userResponse.getDownloadUrl();
        DialogUtils.showUpgradeDialog(this, version, description, downloadUrl, userResponse.getUpgradeType(), null);
    }

    @Override // com.zentalix.kyupgrade.base.BaseActivity, androidx.appcompat.app.AppCompatActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, android.app.Activity
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        initContent();
    }

    public final void initContent() {
        this.titleView.setText(R.string.about_us);
        setupProtocolLinks();
    }
}
