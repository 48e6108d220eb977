/*
 * Settings-style screen that lists account security entries in a vertical RecyclerView. initList
 * runs after the base onCreate has bound recyclerView and titleView, fills a SettingAdapter with
 * every item from SettingItem.getAll() and registers this activity as the click listener. A click
 * is routed by the item's key string, and only "account_delete" leads anywhere, to the account
 * deletion screen.
 */
package com.zentalix.kyupgrade.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalix.kyupgrade.base.BaseActivity;
import com.zentalix.kyupgrade.view.setting.SettingAdapter;
import com.thinkerride.service.R;

import java.util.Objects;

import unnamed.OnItemClickListener;
import unnamed.SettingItem;

public class AccountSecurityActivity extends BaseActivity implements OnItemClickListener<SettingItem> {

  public RecyclerView recyclerView;
  public SettingAdapter adapter;

  @Override
  public int getLayoutId() {
    return R.layout.activity_account_security;
  }

  @Override
  public void initView() {
    recyclerView = findViewById(R.id.recycler_view);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initList();
  }

  public final void initList() {
    titleView.setText(R.string.account_security);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
    // requireNonNull makes this fail with a NullPointerException right here if the divider
    // drawable cannot be loaded.
    divider.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider_light)));
    recyclerView.addItemDecoration(divider);
    adapter = new SettingAdapter(this, SettingItem.getAll(), this);
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onItemClick(SettingItem item, int position) {
    // Keys other than "account_delete" fall through the switch, and the click does nothing.
    switch (item.getKey()) {
      case "account_delete":
        AccountDeleteActivity.start(this);
        break;
    }
  }

  public static void start(Context context) {
    Intent intent = new Intent(context, AccountSecurityActivity.class);
    context.startActivity(intent);
  }
}
