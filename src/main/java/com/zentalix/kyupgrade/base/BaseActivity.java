/*
 * Shared base for the app's activities, with an optional presenter of type P. onCreate fixes the
 * setup order: it creates and attaches the presenter, inflates the layout from getLayoutId, finds
 * the toolbar and title, calls the subclass initView, then registers with EventBus. onDestroy
 * undoes these steps, unregistering, disposing the held disposable and detaching the presenter.
 * Subclasses may touch titleView and their own views only after super.onCreate returns.
 */
package com.zentalix.kyupgrade.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import com.zentalix.kyupgrade.loadingdialog.view.LoadingDialog;
import com.zentalix.kyupgrade.view.MainActivity;
import com.zentalix.kyupgrade.view.login.LoginActivity;
import com.thinkerride.service.R;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseView;
import org.greenrobot.eventbus.EventBus;
import unnamed.LifecycleConverter;
import unnamed.LifecycleUtils;
import unnamed.MainContract;
import unnamed.MessageEvent;
import unnamed.RxUtils;
import unnamed.StatusBarUtils;
import org.greenrobot.eventbus.Subscribe;
import io.reactivex.disposables.Disposable;

public abstract class BaseActivity<P extends MainContract> extends AppCompatActivity implements
    BaseView, View.OnClickListener {

  public Toolbar toolbar;
  public TextView titleView;
  public P presenter;
  public Disposable disposable;

  public LoadingDialog loadingDialog = null;

  /**
   * 获取当前Activity的布局Id
   */
  @LayoutRes
  public int getLayoutId() {
    // -1 is the marker onCreate checks; a subclass that does not override this gets a
    // RuntimeException when it is created.
    return -1;
  }

  public abstract void initView();

  /**
   * 初始化toolbar
   */
  public final void initToolbar() {
    toolbar = findViewById(R.id.toolbar);
    titleView = findViewById(R.id.tv_title);
    // Layouts without a toolbar are allowed; then no back icon is set.
    if (toolbar != null) {
      if (showBackButton()) {
        toolbar.setNavigationIcon(R.drawable.sq_icon_back);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
      }
    }
  }

  public boolean showBackButton() {
    return true;
  }

  public Context getContext() {
    return this;
  }

  private void onNavigationClick(View view) {
    onBackPressed();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getLayoutId() != -1) {
      presenter = createPresenter();
      if (presenter != null) {
        presenter.attachView(this);
      }
      // The presenter is attached before any view exists; initToolbar and initView must follow
      // setContentView, or findViewById returns null.
      setContentView(getLayoutId());
      initToolbar();
      initView();
      if (useEventBus()) {
        //如果要使用eventbus请将此方法返回true
        if (!EventBus.getDefault().isRegistered(this)) {
          EventBus.getDefault().register(this);
        }
      }
    } else {
      throw new RuntimeException("\u8bf7\u5b9e\u73b0getLayoutId\u65b9\u6cd5\u8fd4\u56de\u5f53\u524d\u9875\u9762\u7684\u5e03\u5c40");
    }
  }

  /**
   * 是否在Activity中使用EventBus,默认使用
   * 在 {@link BaseActivity#onDestroy()} 中注销
   */
  public boolean useEventBus() {
    return true;
  }

  /**
   * 创建当前Activity的Presenter,如果当前Activity不需要Presenter或则不继承MainContract,返回null即可
   *
   * @return 当前类的Presenter
   */
  public P createPresenter() {
    return null;
  }

  public void showLoading(String msg) {
    loadingDialog = new LoadingDialog(this);
    loadingDialog.setCancelable(true).setMessage(msg).show();
  }

  public void dismissLoading() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
    loadingDialog = null;
  }

  @Override
  public void onDestroy() {
    if (useEventBus()) {
      if (EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().unregister(this);
      }
    }
    if (disposable != null && !disposable.isDisposed()) {
      disposable.dispose();
    }
    if (presenter != null) {
      presenter.detachView();
      // Nulled so that code running after destruction sees no presenter rather than a detached
      // one.
      presenter = null;
    }
    super.onDestroy();
  }

  /**
   * 绑定到activity Destroy的生命周期管理
   */
  public <T> LifecycleConverter<T> bindToDestroy() {
    return RxUtils.bindToLifecycle(LifecycleUtils.untilEvent(this, Lifecycle.Event.ON_DESTROY));
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(MessageEvent messageEvent) {
    switch (messageEvent.getCode()) {
      case 1000:
        // MainActivity opens the login screen before finishing, so a 1000 event closes the other
        // screens and leaves the user at login; other codes are ignored.
        if (this instanceof MainActivity) {
          LoginActivity.start(this);
          this.finish();
        } else {
          finish();
        }
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on each resume, so the light status bar is applied again when returning from another
    // screen.
    StatusBarUtils.setLightMode(this, true);
  }

  @Override
  public void onClick(View v) {

  }
}
