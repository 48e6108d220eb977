/*
 * Privacy consent screen. It shows a statement in which the privacy-policy and user-protocol
 * titles become colored tap targets that open ProtocolActivity with type 0 or 1. Agreeing stores
 * consent and moves on to the guide, or to login if the guide was already shown. Refusing opens a
 * confirmation dialog: its continue button takes the same agree path, while its other button
 * stores the refusal, closes every activity in the task and ends the process.
 */
package com.zentalix.kyupgrade.launcher;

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
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zentalix.kyupgrade.base.BaseActivity;
import com.zentalix.kyupgrade.view.login.LoginActivity;
import com.thinkerride.service.R;

import unnamed.FileUtils;
import unnamed.OtaLogger;
import unnamed.PermissionRequester;

/**
 * 隐私政策页面
 */
public class PrivacyActivity extends BaseActivity {
    public TextView contentView;
    public Button agreeButton;
    public Button refuseButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    public boolean showBackButton() {
        return false;
    }

    @Override
    public void initView() {
        contentView = findViewById(R.id.tv_content);
        agreeButton = findViewById(R.id.btn_agree);
        refuseButton = findViewById(R.id.btn_refuse);
        setupContent();
        // The activity is the listener for both buttons, and onClick tells them apart by view id.
        agreeButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitle();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agree:
                agreePrivacy();
                break;
            case R.id.btn_refuse:
                // Refusal is not final at this point; the dialog offers a second chance to agree.
                PermissionRequester.builder(this)
                        .setMessage(getString(R.string.user_not_privacy))
                        .setPositiveButton(getString(R.string.user_continue), new PermissionRequester.ContinueListener() {
                            @Override
                            public void onClick(View view) {
                                agreeFromDialog(PrivacyActivity.this);
                            }
                        })
                        .setNegativeButton(getString(R.string.user_not_all), new PermissionRequester.ViewAnchor() {
                            @Override
                            public void onClick(View view) {
                                // The refusal is stored before finishAffinity closes the task's
                                // activities and System.exit ends the process.
                                FileUtils.setPrivacyAgreed(false);
                                finishAffinity();
                                System.exit(0);
                            }
                        })
                        .build()
                        .show();
                break;
            default:
                break;
        }
    }

    public final void setupTitle() {
        titleView.setText(R.string.declaration_and_terms);
    }

    public final void setupContent() {
        contentView.setText(buildPrivacyText());
        // Without LinkMovementMethod, taps on the ClickableSpans would never reach their onClick.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Static bridge that lets the dialog's anonymous listener run agreePrivacy on this activity.
     */
    public static void agreeFromDialog(PrivacyActivity privacyActivity) {
        privacyActivity.agreePrivacy();
    }

    public final void agreePrivacy() {
        FileUtils.setPrivacyAgreed(true);
        // Follows the same order as LauncherActivity.navigateNext, minus the consent check that
        // has just been satisfied.
        if (!FileUtils.isGuideShown()) {
            GuideActivity.launch(this);
        } else {
            LoginActivity.start(this);
        }
        finish();
    }

    /**
     * Finds both titles inside the dialog_privacy text and wraps each in color, click and draw
     * spans. If either title cannot be found, it returns the text with no spans.
     */
    public final SpannableString buildPrivacyText() {
        String text = getString(R.string.dialog_privacy);
        // The first search looks for the title wrapped in 《》: if privacy_policy is "X", it
        // searches for "《X》".
        String privacyPolicy = String.format("《%s》", getString(R.string.privacy_policy));
        String userProtocol = String.format("《%s》", getString(R.string.user_protocol));

        int privacyPolicyIndex = text.indexOf(privacyPolicy, 0);
        // Falls back to the bare title; if that is also absent, the index stays -1.
        if (privacyPolicyIndex < 0) {
            privacyPolicy = getString(R.string.privacy_policy);
            privacyPolicyIndex = text.indexOf(privacyPolicy, 0);
        }
        // The end index is exclusive: a match at 10 of length 6 gives the span 10 to 16. When the
        // index is -1 this value is never used.
        int privacyPolicyEndIndex = privacyPolicyIndex + privacyPolicy.length();
        int userProtocolIndex = text.indexOf(userProtocol, 0);
        if (userProtocolIndex < 0) {
            userProtocol = getString(R.string.user_protocol);
            userProtocolIndex = text.indexOf(userProtocol, 0);
        }
        int userProtocolEndIndex = userProtocolIndex + userProtocol.length();
        OtaLogger.log("PrivacyActivity", "位置----》》" + privacyPolicyIndex + " - " +
                userProtocolEndIndex);
        // One missing title is enough to skip all spans, including those for the title that was
        // found.
        if (privacyPolicyIndex < 0 || userProtocolIndex < 0) {
            return new SpannableString(text);
        } else {
            SpannableString string = new SpannableString(text);
            string.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.link_color)), privacyPolicyIndex, privacyPolicyEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            string.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Type 0 selects the privacy-policy page in ProtocolActivity.loadDefaultUrl.
                    ProtocolActivity.startProtocol(getContext(), 0);
                }
            }, privacyPolicyIndex, privacyPolicyEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // This span repaints the title in link_color and clears the underline flag.
            string.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.link_color));
                    ds.setUnderlineText(false);
                }
            }, privacyPolicyIndex, privacyPolicyEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            string.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.link_color)), userProtocolIndex, userProtocolEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            string.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Type 1 selects the user-policy page in ProtocolActivity.loadDefaultUrl.
                    ProtocolActivity.startProtocol(getContext(), 1);
                }
            }, userProtocolIndex, userProtocolEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            string.setSpan(new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.link_color));
                    ds.setUnderlineText(false);
                }
            }, userProtocolIndex, userProtocolEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            return string;
        }
    }
}
