/*
 * Application class that holds process-wide statics: the Application instance set in onCreate, a
 * volatile int state that resetState puts back to 0, and a background LogThread for log output.
 * writeLog reuses the log thread while it is alive and writable, and otherwise starts a new one,
 * so callers need no setup. getOtaDir builds a folder path under external storage and creates the
 * folder when it is absent.
 */
package com.zentalix.kyupgrade.base;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import androidx.annotation.StringRes;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import unnamed.LogThread;

public class SqApp extends Application {

  public static volatile int state = 0;
  /**
   * Read once when the class loads, so later network changes do not show up in the log tags.
   */
  public static String netType = LogThread.getNetType();
  public static boolean logEnabled = false;
  public static LogThread logThread;

  /**
   * Set in onCreate; getContext and getAppString throw NullPointerException if called before that.
   */
  public static Application application;

  public static Application getApplication() {
    return application;
  }

  public static Context getContext() {
    return SqApp.application.getApplicationContext();
  }

  public static String getOtaDir() {
    String otaDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "a_ota";
    File f = new File(otaDir);
    if (!f.exists()) {
      f.mkdirs();
    }
    return otaDir;
  }

  public static String getAppString(@StringRes int resId) {
    return application.getResources().getString(resId);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    application = this;
  }

  public static synchronized void resetState(boolean notify) {
    SqApp.state = 0;
    if (notify) {
      // The posted event is a plain Integer rather than a MessageEvent, and it is sent only when
      // notify is true.
      EventBus.getDefault().post(123);
    }
  }

  public static void writeLog(String log) {
    try {
      if (null != SqApp.logThread && SqApp.logThread.isAlive() && SqApp.logThread.isWritable()) {
        SqApp.logThread.append(new String[]{"wifi_" + SqApp.netType, log});
        return;
      }
      SqApp.logThread = new LogThread("log");
      SqApp.logThread.append(new String[]{"wifi_" + SqApp.netType, log});
      SqApp.logThread.start();
    } catch (Exception e) {
    }
  }
}
