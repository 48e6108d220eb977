/*
 * Tests ProtocolActivity against a fixed local address, set as both AppConfig URLs before each
 * test and reset to the UrlUtils defaults after. open builds the page from the intent
 * startProtocol records and can add a url extra. The tests read the last URL loaded through the
 * WebView's shadow. They cover the URL chosen for each type, and the rewriting of a default-base
 * URL to the configured base while other hosts stay as given. They also cover link handling, back
 * presses through the activity's history, and the page title copied to the toolbar.
 */
package com.zentalix.kyupgrade.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.thinkerride.service.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import unnamed.AppConfig;
import unnamed.UrlUtils;

/**
 * Each type loads its page from the configured server, followed links and back, the title.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolActivityTest {
    /**
     * Nothing listens here: the Robolectric WebView records loaded URLs without fetching them.
     */
    private static final String BASE = "http://127.0.0.1:18089/";

    @Before
    public void setUp() {
        AppConfig.baseUrl = BASE;
        AppConfig.helpBaseUrl = BASE;
    }

    @After
    public void tearDown() {
        // The AppConfig fields are static, so they are reset for the tests that follow.
        AppConfig.baseUrl = UrlUtils.DEFAULT_BASE_URL;
        AppConfig.helpBaseUrl = UrlUtils.HELP_BASE_URL;
    }

    /** Opens the page the way another page does, optionally with a "url" extra. */
    private ProtocolActivity open(int type, String url) {
        // A plain page is the caller, so the intent startProtocol builds is recorded instead of
        // started.
        Activity caller = Robolectric.setupActivity(Activity.class);
        ProtocolActivity.startProtocol(caller, type);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        if (url != null) {
            intent.putExtra("url", url);
        }
        return Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
    }

    private static String loaded(ProtocolActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void eachTypeLoadsItsPage() {
        assertEquals(BASE + "service/privacyPolicy.html", loaded(open(0, null)));
        assertEquals(BASE + "service/userPolicy.html", loaded(open(1, null)));
        assertEquals(BASE + "service/otaPolicy.html", loaded(open(2, null)));
        assertEquals(BASE + "question/mobile/wifi.html", loaded(open(3, null)));
        // A url under the default base is loaded from the configured one: DEFAULT_BASE_URL +
        // "notice/1.html" becomes BASE + "notice/1.html".
        assertEquals(BASE + "notice/1.html",
                loaded(open(-1, UrlUtils.DEFAULT_BASE_URL + "notice/1.html")));
        // A url on another host is loaded unchanged.
        assertEquals("http://127.0.0.1:18090/other.html",
                loaded(open(-1, "http://127.0.0.1:18090/other.html")));
    }

    @Test
    public void backWalksFollowedLinksToTheDefaultPageThenCloses() {
        ProtocolActivity activity = open(2, null);
        WebView webView = activity.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String first = BASE + "service/a.html";
        String second = BASE + "service/b.html";
        // An empty URL returns true, so the WebView does not load it. The two pages return false
        // and are left to the WebView.
        assertTrue(client.shouldOverrideUrlLoading(webView, ""));
        assertFalse(client.shouldOverrideUrlLoading(webView, first));
        // The shadow WebView does not load pages on its own after the client returns false, so the
        // test loads each one itself.
        webView.loadUrl(first);
        assertFalse(client.shouldOverrideUrlLoading(webView, second));
        webView.loadUrl(second);
        // History holds only the followed links, not the page the type opened.
        assertEquals(Arrays.asList(first, second), activity.history);

        // Each back press loads the previous link. Once the history is empty, the type's own page
        // loads, and the next press finishes the activity.
        activity.onBackPressed();
        assertEquals(first, loaded(activity));
        activity.onBackPressed();
        assertEquals(BASE + "service/otaPolicy.html", loaded(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageTitleBecomesToolbarTitle() {
        ProtocolActivity activity = open(0, null);
        shadowOf(activity.webView).getWebChromeClient().onReceivedTitle(activity.webView, "隐私政策");
        assertEquals("隐私政策", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }
}
