/*
 * Shows the settings list and an exit button. In onCreate, setupRecyclerView builds a vertical
 * list with light dividers from SettingItem.getDefaultItems and registers this activity as the
 * item listener. onItemClick picks the next screen from the item's string key, and the three
 * protocol pages differ only by the integer passed to ProtocolActivity. The exit button clears the
 * online flag and token on User.SELF, then posts an ExitEvent with code 1000 on the default
 * EventBus.
 */
package com.zentalix.kyupgrade.view.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentalix.kyupgrade.account.AccountSecurityActivity;
import com.zentalix.kyupgrade.base.BaseActivity;
import com.zentalix.kyupgrade.entity.User;
import com.zentalix.kyupgrade.launcher.ProtocolActivity;
import com.zentalix.kyupgrade.view.about.AboutActivity;
import com.thinkerride.service.R;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import unnamed.ExitEvent;
import unnamed.OnItemClickListener;
import unnamed.SettingItem;

public class SettingActivity extends BaseActivity implements OnItemClickListener<SettingItem> {

    public RecyclerView recyclerView;
    public SettingAdapter adapter;
    public Button exitButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recycler_view);
        exitButton = findViewById(R.id.bt_exit);
        exitButton.setOnClickListener(this);
    }

    @Override
    public void onItemClick(SettingItem item, int position) {
        String key = item.getKey();
        // Keys must match the SettingItem keys exactly; an unknown key falls through the switch
        // and does nothing.
        switch (key) {
            case "ota_disclaimer":
                // The integer selects the protocol page: 2 for the OTA disclaimer, 1 for the user
                // protocol and 0 for the privacy policy.
                ProtocolActivity.startProtocol(this, 2);
                break;
            case "account_security":
                AccountSecurityActivity.start(this);
                break;
            case "user_protocol":
                ProtocolActivity.startProtocol(this, 1);
                break;
            case "privacy_policy":
                ProtocolActivity.startProtocol(this, 0);
                break;
            case "about":
                AboutActivity.start(this);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_exit) {
            // The session is cleared before the event is posted, so anything handling ExitEvent
            // already sees the user as offline with an empty token.
            User.SELF.setOnline(false);
            User.SELF.setToken("");
            EventBus.getDefault().post(new ExitEvent(1000));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupRecyclerView();
    }

    /**
     * Needs recyclerView and titleView assigned before it runs, because it uses both directly.
     */
    public final void setupRecyclerView() {
        titleView.setText(R.string.setting);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.divider_light);
        // Fails at once with NullPointerException if the divider drawable cannot be loaded,
        // instead of passing null to the decoration.
        Objects.requireNonNull(drawable);
        dividerItemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The activity serves as both the inflation context and the click listener.
        adapter = new SettingAdapter(this, SettingItem.getDefaultItems(), this);
        recyclerView.setAdapter(adapter);
    }
}
