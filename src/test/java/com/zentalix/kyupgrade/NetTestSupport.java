/*
 * Gives each network test a new UpgradeServer and points AppConfig's base and help URLs at the
 * address it returns before the test runs. After the test it destroys every activity opened
 * through open and stops the server. Subclasses call login to get a token the server really issued
 * and open to start pages that are cleaned up for them. waitFor pumps the main looper while Rx and
 * OkHttp threads finish, and toastText and clickText read toasts and press dialog buttons by their
 * label. The AppConfig URLs are static, so each test's server address replaces the last one.
 */
package com.zentalix.kyupgrade;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.thinkerride.service.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.UpgradeServer;
import unnamed.ApiClient;
import unnamed.AppConfig;

/**
 * Shared set-up of the network jobs' tests: the upgrade server stand-in on 127.0.0.1 with
 * AppConfig pointed at it, bounded waits for Rx and OkHttp threads, toast and dialog helpers.
 */
public abstract class NetTestSupport {
    /**
     * Created anew before every test and stopped after it, so no server instance is shared between
     * tests.
     */
    protected UpgradeServer server;
    /**
     * Holds every controller made by open, so tearDown can destroy pages the test left alive.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new UpgradeServer();
        AppConfig.baseUrl = server.start(0);
        // Help pages are requested from the same server as the API.
        AppConfig.helpBaseUrl = AppConfig.baseUrl;
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Only pages that are still alive are destroyed, so a test may already have destroyed
            // some of its own.
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        server.stop();
    }

    /** Points the app at a port where nothing listens. */
    protected void serverDown() throws Exception {
        // Binding port 0 gets a free port from the system. The socket is closed when the try block
        // ends, so that port has no listener and requests to it fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            AppConfig.baseUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** Logs in through the app's service and returns the token the server issued. */
    protected String login(String account, String password) {
        // blockingFirst waits on the calling thread for the first reply. The token is read from
        // data.token of the JSON body, so a reply without it throws rather than returning null.
        return ApiClient.getInstance().getService().login(account, password, "NULL").blockingFirst()
                .getAsJsonObject("data").get("token").getAsString();
    }

    /**
     * setup runs the page through create, start and resume. The intent may be null. The controller
     * is kept so tearDown can destroy the page.
     */
    protected <T extends Activity> T open(Class<T> type, android.content.Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /**
     * Each pass runs the tasks posted to the main looper before testing the condition, so results
     * that background threads post back are delivered first. The deadline is checked only after
     * the condition, so a condition that is met on the last pass still passes. Passes are 20 ms
     * apart, and the test fails after 10 s.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met within 10 s");
            }
            Thread.sleep(20);
        }
    }

    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the R.id.toast_text view inside the latest toast's custom view. It returns null
        // before any toast, which the equals calls in waitFor conditions handle.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Clicks the first view under root whose text is the given text. */
    protected static boolean clickText(View root, String text) {
        // contentEquals compares characters, so styled text matches a plain String with the same
        // characters.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // If a matching view's performClick returns false, the search carries on with its
                // later siblings.
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
