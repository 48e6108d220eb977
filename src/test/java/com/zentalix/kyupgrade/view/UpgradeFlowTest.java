/*
 * Runs the whole upgrade path: MeterStub connects over TCP to the listener MainActivity starts,
 * and the page talks to the server that NetTestSupport serves. setUp stops any OtaListenThread
 * left from earlier tests, clears static state in OtaManager, ConnectionHelper, AlertHelper and
 * the OTA directory, logs in, saves the token and reports Wi-Fi as disconnected. connect opens the
 * page, waits for its listener, switches Wi-Fi to associated, connects the meter and answers the
 * network request that follows. pressUpgrade then waits for code 5, ticks the declaration checkbox
 * and taps upgrade, and upgrade also grants storage. Progress is watched through EventBus
 * ResultCode and DownloadProgressEvent, a wrapper around MainActivity.progressListener, and a
 * watcher on the status text.
 */
package com.zentalix.kyupgrade.view;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.thinkerride.service.R;
import com.zentalix.kyupgrade.NetTestSupport;
import com.zentalix.kyupgrade.base.SqApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.MeterStub;
import stubs.UpgradeTasks;
import unnamed.AlertHelper;
import unnamed.ConnectionHelper;
import unnamed.DownloadProgressEvent;
import unnamed.FileCleaner;
import unnamed.FileUtils;
import unnamed.OtaListenThread;
import unnamed.OtaManager;
import unnamed.PermissionActivity;
import unnamed.ResultCode;
import unnamed.SendProgressListener;
import unnamed.UpgradePrefs;

/**
 * The meter stand-in connects to MainActivity's listener, its versions are checked
 * with the server stand-in, and the upgrade downloads the task's files and sends them to the meter.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeFlowTest extends NetTestSupport {
    /**
     * Synchronized lists, since events may be posted from threads other than the test's; copying
     * with new ArrayList, as assertOrder does, takes one consistent snapshot.
     */
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> downloaded = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> sent = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every text the status view takes, in order, so the positions of two messages can be
     * compared.
     */
    private final List<String> statuses = new ArrayList<>();
    private MeterStub meter;
    private MainActivity activity;

    @Subscribe
    public void onCode(ResultCode code) {
        codes.add(code.getCode());
    }

    @Subscribe
    public void onDownload(DownloadProgressEvent event) {
        // Stored as a whole percentage computed with integer maths, for example current 50 of
        // total 200 gives 25.
        downloaded.add(event.getCurrent() * 100 / event.getTotal());
    }

    @Before
    public void setUp() throws Exception {
        OtaManager.resetStatus();
        // A listener of an earlier test reports its port's end once it stops, which must not
        // reach this test's page.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof OtaListenThread) {
                ((OtaListenThread) thread).closeConnections();
                // Closing the connections first, then interrupting and joining for up to 5 s,
                // gives the old thread the chance to end before this test starts its own.
                thread.interrupt();
                thread.join(5000);
            }
        }
        ConnectionHelper.cancelPending();
        AlertHelper.alertDialog = null;
        // Emptied so that a package left by an earlier test cannot skip the storage request;
        // downloadedPackageSkipsTheStorageRequest relies on this.
        FileCleaner.clearDirectory(SqApp.getOtaDir());
        server.appVersion = "0";
        FileUtils.saveToken(login("tester", "123456"));
        UpgradePrefs.setConnectTipDismissed(true);
        // Wi-Fi starts unassociated; openAndJoinWifi switches it to COMPLETED only once the page's
        // listener is running.
        wifi(SupplicantState.DISCONNECTED, "0.0.0.0");
        EventBus.getDefault().register(this);
    }

    @After
    public void stopMeter() {
        // Unregistered before the meter closes, so events posted while it shuts down no longer
        // reach this instance.
        EventBus.getDefault().unregister(this);
        if (meter != null) {
            meter.close();
        }
    }

    @Test
    public void meterConnectsAndItsVersionsAreChecked() throws Exception {
        connect(UpgradeTasks.TWO_FILE_METER);
        awaitCode(5);
        // The connected message must appear, and it must come before the message that version
        // checking has begun.
        int connected = statuses.indexOf("设备连接成功");
        assertTrue(statuses.toString(), connected >= 0 && connected < statuses.indexOf("正在检查新版本…"));
        assertOrder(2, 3, 5);
        assertEquals("发现新版本：1.1.0", activity.statusView.getText().toString());
        // The first version check the server received carries exactly the meter's two versions.
        assertArrayEquals(UpgradeTasks.TWO_FILE_METER, UpgradeTasks.checks.get(0));
        assertEquals("表计 MTR100 \n当前版本：V1.0.0", activity.deviceNameView.getText().toString());
    }

    @Test
    public void meterWithoutTaskGetsCode4() throws Exception {
        connect(UpgradeTasks.LATEST_METER);
        awaitCode(4);
        // Without a task, code 4 arrives and code 5 never does.
        assertFalse(codes.contains(5));
        assertEquals("当前已是最新版本，无需升级", activity.statusView.getText().toString());
        assertEquals("表计 MTR100 \n当前版本：V1.1.0", activity.deviceNameView.getText().toString());
    }

    @Test
    public void twoFileTaskUpgradesTheMeter() throws Exception {
        upgrade(UpgradeTasks.TWO_FILE_METER);
        awaitCode(16);
        // Each listed code must appear after the previous one; other codes may come in between.
        assertOrder(6, 7, 9, 11, 13, 15, 16);
        // Each file on the meter must equal the task's file byte for byte.
        assertArrayEquals(UpgradeTasks.bytes("task101/tdGUI.ini"), meter.files.get("tdGUI.ini"));
        assertArrayEquals(UpgradeTasks.bytes("task101/tdgui.sqfs"), meter.files.get("tdgui.sqfs"));
        assertFinished("101");
    }

    @Test
    public void refusedStorageStartsNothing() throws Exception {
        pressUpgrade(UpgradeTasks.TWO_FILE_METER);
        answerStorageRequest(false);
        // The looper is moved 2 s on, real threads get 500 ms, and the looper is drained again, so
        // that delayed work has had its chance before the test asserts that nothing started.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertFalse(codes.toString(), codes.contains(6) || codes.contains(7));
        // "101:1" must be absent from the reports the server received for task 101.
        assertFalse(UpgradeTasks.reports.contains("101:1"));
    }

    @Test
    public void refusalThatCanBeAskedAgainReachesTheMainScreen() throws Exception {
        pressUpgrade(UpgradeTasks.TWO_FILE_METER);
        // With a rationale available, the refusal counts as one that can be asked again, and the
        // page must log onDenied.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        answerStorageRequest(false);
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.startsWith("onDenied")));
        assertFalse(codes.contains(6) || codes.contains(7));
    }

    @Test
    public void downloadedPackageSkipsTheStorageRequest() throws Exception {
        // A task folder that already holds a file counts as a downloaded package, so the upgrade
        // reaches code 13 without starting PermissionActivity.
        File task = new File(SqApp.getOtaDir(), "task100");
        assertTrue(task.mkdirs());
        Files.write(new File(task, "tdGUI.ini").toPath(), new byte[]{1});
        pressUpgrade(UpgradeTasks.TWO_FILE_METER);
        awaitCode(13);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void zipTaskUpgradesTheMeter() throws Exception {
        upgrade(UpgradeTasks.ZIP_METER);
        awaitCode(16);
        // The zip task adds code 21 between 9 and 11.
        assertOrder(6, 7, 9, 21, 11, 13, 15, 16);
        // Exactly three files arrive, matching the task's source files, so the meter receives the
        // unpacked contents, not the zip itself.
        assertEquals(3, meter.files.size());
        for (String name : new String[]{"upgrade.sh", "tdGUI.ini", "tdgui.sqfs"}) {
            assertArrayEquals(name, UpgradeTasks.bytes("task102-src/" + name), meter.files.get(name));
        }
        assertFinished("102");
    }

    @Test
    public void wrongMd5FailsTheDownload() throws Exception {
        UpgradeTasks.wrongMd5 = true;
        upgrade(UpgradeTasks.TWO_FILE_METER);
        awaitCode(8);
        assertEquals("文件下载失败", activity.statusView.getText().toString());
        assertTrue(AlertHelper.isAlertShowing());
        assertFalse(codes.contains(11));
    }

    @Test
    public void refusedFileStopsTheTransfer() throws Exception {
        // The option is applied to the MeterStub before it connects, so it refuses this file
        // during the transfer.
        upgrade(UpgradeTasks.TWO_FILE_METER, meter -> meter.refuseFile = "tdGUI.ini");
        awaitCode(900003);
        assertEquals("请重新连接表计后再升级", activity.statusView.getText().toString());
        assertFalse(meter.files.containsKey("tdGUI.ini"));
        assertFalse(codes.contains(13));
    }

    @Test
    public void lostMeterShowsTheReconnectDialog() throws Exception {
        // The meter drops the connection after its second packet, before the transfer can finish.
        upgrade(UpgradeTasks.TWO_FILE_METER, meter -> meter.disconnectAfterPackets = 2);
        await(() -> ConnectionHelper.isPending() && ConnectionHelper.dialog.isShowing());
        assertEquals("请重新连接表计后再升级",
                ((TextView) ConnectionHelper.dialog.findViewById(android.R.id.message)).getText().toString());
        // The static upgrading flag must be cleared once the meter is lost.
        assertFalse(MainActivity.upgrading);
        assertFalse(codes.contains(13));
    }

    @Test
    public void listenerStartsAgainAfterItsTimeout() throws Exception {
        openAndJoinWifi();
        // The first listener is captured so that its end, and a different thread taking its place,
        // can be seen.
        OtaListenThread first = OtaManager.instance.listenThread;
        await(() -> !first.isAlive());
        await(() -> OtaManager.isActive() && OtaManager.instance.listenThread != first);
        awaitListening();
        // Port 19000 is the listener's port; this meter connects to the second listener and must
        // get code 3.
        meter = new MeterStub(UpgradeTasks.LATEST_METER[0], UpgradeTasks.LATEST_METER[1]).connect(19000, 15000);
        awaitCode(3);
    }

    /** Opens the main page, joins the meter's Wi-Fi, lets the meter connect and binds the network. */
    private void connect(String[] versions, MeterOption... options) throws Exception {
        openAndJoinWifi();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Callbacks present before the meter connects; only the ones added afterward are answered
        // below.
        Set<ConnectivityManager.NetworkCallback> before = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        meter = new MeterStub(versions[0], versions[1]);
        for (MeterOption option : options) {
            option.apply(meter);
        }
        awaitListening();
        meter.connect(19000, 15000);
        awaitCode(3);
        // Waits until the page has registered at least one new network request after the meter
        // connected.
        await(() -> shadowOf(cm).getNetworkCallbacks().size() > before.size());
        for (ConnectivityManager.NetworkCallback callback : new HashSet<>(shadowOf(cm).getNetworkCallbacks())) {
            if (!before.contains(callback)) {
                callback.onAvailable(ShadowNetwork.newInstance(7));
            }
        }
    }

    /** Opens the main page; once its listener runs, the phone joins the meter's Wi-Fi. */
    private void openAndJoinWifi() throws Exception {
        activity = open(MainActivity.class, null);
        // The watcher records every status text in order for the checks that compare positions.
        activity.statusView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                statuses.add(s.toString());
            }
        });
        // Only once the page reports Wi-Fi and its listener is active does the phone's Wi-Fi
        // change, so the change reaches a running listener.
        waitFor(() -> activity.wifiConnected && OtaManager.isActive());
        wifi(SupplicantState.COMPLETED, "192.168.4.2");
    }

    /** Upgrades with the storage permissions that Android grants on the app's request. */
    private void upgrade(String[] versions, MeterOption... options) throws Exception {
        pressUpgrade(versions, options);
        answerStorageRequest(true);
    }

    /** Continues the storage explanation; Android grants or refuses what the app asks for. */
    private void answerStorageRequest(boolean granted) {
        // The storage explanation dialog must be the latest dialog when the answer is given.
        assertEquals(activity.getString(R.string.perm_storage_tips),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        // Building PermissionActivity with the captured intent makes it issue its request, whose
        // permissions are checked next.
        PermissionActivity page = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        String[] storage = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
        assertArrayEquals(storage, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        if (granted) {
            // Granted only on a yes, so the permission state the app checks agrees with the answer
            // passed below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        }
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        int answer = granted ? 0 : -1;
        page.onRequestPermissionsResult(1, storage, new int[]{answer, answer});
    }

    /** Connects, ticks the declaration's checkbox and taps upgrade. */
    private void pressUpgrade(String[] versions, MeterOption... options) throws Exception {
        connect(versions, options);
        awaitCode(5);
        await(() -> activity.declarationShown);
        // The upgrade button stays disabled until the declaration's checkbox is ticked.
        assertFalse(activity.upgradeButton.isEnabled());
        activity.checkBox.setChecked(true);
        assertTrue(activity.upgradeButton.isEnabled());
        // The static listener is wrapped: each event records its percentage in sent and is then
        // passed on, so the page still shows progress.
        SendProgressListener shown = MainActivity.progressListener;
        MainActivity.progressListener = event -> {
            sent.add(event.getCurrent() * 100 / event.getTotal());
            shown.onSendProgress(event);
        };
        activity.upgradeButton.performClick();
    }

    private void assertFinished(String taskId) throws Exception {
        assertEquals("升级指令已发送，表计正在升级", activity.statusView.getText().toString());
        await(() -> meter.upgradeCommandReceived);
        // More than two download events must have arrived, one of them reaching 100 percent; sent
        // is checked the same way.
        assertTrue(downloaded.toString(), downloaded.size() > 2 && downloaded.contains(100));
        assertTrue(sent.toString(), sent.size() > 2 && sent.contains(100));
        assertTrue(AlertHelper.isAlertShowing());
        // Waits until the server has received report 2 for this task.
        await(() -> UpgradeTasks.reports.contains(taskId + ":2"));
    }

    private void assertOrder(int... expected) {
        List<Integer> seen = new ArrayList<>(codes);
        // For example, with codes 2,3,4,3,5 and expected 2,3,5: 2 is found at 0 so from becomes 1,
        // 3 is found at 1 so from becomes 2, and 5 is found at 4 so from becomes 5.
        int from = 0;
        for (int code : expected) {
            int at = seen.subList(from, seen.size()).indexOf(code);
            assertTrue(code + " in order in " + seen, at >= 0);
            from += at + 1;
        }
    }

    /** Port 19000 is bound by this app's listener (not by another test process). */
    private void awaitListening() throws InterruptedException {
        // A non-null server socket means the listener has bound its port.
        await(() -> OtaManager.isActive() && OtaManager.instance.listenThread.serverSocket != null);
    }

    private void awaitCode(int code) throws InterruptedException {
        await(() -> codes.contains(code));
        // Drains the main looper, so work that the code's arrival queued there has run before the
        // caller asserts anything.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper, moving its clock on, until the condition holds (about 15 s at most). */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // The 1500 rounds of 10 ms real sleep bound the wait at about 15 s, while each round also
        // moves the looper clock on by 100 ms, 150 s in all.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 1500) {
                fail("condition not met within 15 s; codes " + codes);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    private static void wifi(SupplicantState state, String address) throws Exception {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSupplicantState(state);
        // For a literal IP address, getByName parses the text without any name lookup.
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    /**
     * Each option changes the MeterStub after it is created and before it connects.
     */
    private interface MeterOption {
        void apply(MeterStub meter);
    }
}
