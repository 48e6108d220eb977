/*
 * Screen that asks the user to confirm deleting their account and then has the presenter carry it
 * out. Tapping the submit button opens a confirm dialog, and its positive button goes through
 * onLogoutConfirmed to deleteAccount, which passes the current User.SELF token to the presenter.
 * onDeleteResult takes the outcome: on success it drops the local session and opens the result
 * screen.
 */
package com.zentalix.kyupgrade.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.zentalix.kyupgrade.base.BaseActivity;
import com.zentalix.kyupgrade.entity.User;
import com.thinkerride.service.R;

import unnamed.AccountDeletePresenter;
import unnamed.BaseView;
import unnamed.PermissionRequester;
import unnamed.ToastUtils;

public class AccountDeleteActivity extends BaseActivity<AccountDeletePresenter> implements BaseView {

  public Button submitButton;

  @Override
  public int getLayoutId() {
    return R.layout.activity_account_delete;
  }

  @Override
  public void initView() {
    submitButton = findViewById(R.id.submit_bt);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must run after super.onCreate, because only then has the base class set the layout and
    // filled titleView and submitButton; called earlier, both would be null.
    initViews();
  }

  public final void initViews() {
    titleView.setText(R.string.account_delete);
    submitButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.submit_bt:
        showDeleteDialog();
        break;
    }
  }

  public final void showDeleteDialog() {
    PermissionRequester.create(getContext())
        .setMessage(getString(R.string.logout_notice05))
        .setPositiveButton(getString(R.string.logout_continue), new PermissionRequester.ClickListener() {
          @Override
          public void onClick(View v) {
            onLogoutConfirmed(AccountDeleteActivity.this);
          }
        })
        .setNegativeButton(getString(R.string.logout_cancle), null)
        .build().show();
  }

  public final void deleteAccount() {
    presenter.deleteAccount(User.SELF.getToken());
  }

  public void onDeleteResult(boolean success, String errMessage) {
    if (!success) {
      // On failure the token and online flag are left untouched and the user stays on this screen,
      // so the delete can be tried again.
      ToastUtils.showShortText(this, errMessage);
      return;
    }

    //clear token and login status
    User.SELF.setOnline(false);
    User.SELF.setToken("");

    AccountDeleteResultActivity.start(this);
  }

  /**
   * Static bridge used by the dialog's anonymous listener; it only forwards to deleteAccount on
   * the given activity.
   */
  public static void onLogoutConfirmed(AccountDeleteActivity instance) {
    instance.deleteAccount();
  }

  @Override
  public AccountDeletePresenter createPresenter() {
    return new AccountDeletePresenter();
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, AccountDeleteActivity.class);
    context.startActivity(intent);
  }
}
