/*
 * Screen shown after a successful account deletion, with one button to finish. Its click posts a
 * MessageEvent with code 1000 on the default EventBus, which each registered BaseActivity handles
 * by finishing, and MainActivity by opening the login screen first.
 */
package com.zentalix.kyupgrade.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.zentalix.kyupgrade.base.BaseActivity;
import com.thinkerride.service.R;

import org.greenrobot.eventbus.EventBus;
import unnamed.MessageEvent;

public class AccountDeleteResultActivity extends BaseActivity {

  public Button doneButton;

  @Override
  public int getLayoutId() {
    return R.layout.activity_account_delete_result;
  }

  @Override
  public void initView() {
    doneButton = findViewById(R.id.bt_done);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initListeners();
  }

  public final void initListeners() {
    doneButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // The view id is not checked; doneButton is the only view given this listener here.
    EventBus.getDefault().post(new MessageEvent(1000));
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, AccountDeleteResultActivity.class);
    context.startActivity(intent);
  }
}
