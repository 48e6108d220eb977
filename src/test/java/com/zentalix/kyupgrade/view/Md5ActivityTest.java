/*
 * Tests Md5Activity and the hidden way into it from MainActivity. The first test sends real touch
 * events to MainActivity's status text: a 500 ms hold leaves the md5 entry hidden, but a hold of
 * more than ten seconds of wall time reveals it, and tapping it starts Md5Activity. The open
 * helper goes through Md5Activity.start, so the page receives exactly the extras that start
 * writes. pick answers the GET_CONTENT request that a button raises. The remaining tests cover the
 * MD5 shown for a file Uri and for a content Uri, zip extraction next to the archive, and the
 * toast for a missing file.
 */
package com.zentalix.kyupgrade.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.thinkerride.service.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import unnamed.AppConfig;
import unnamed.UrlUtils;

/**
 * The hidden MD5 entry, a picked file's MD5, a picked zip unpacked beside itself.
 */
@RunWith(RobolectricTestRunner.class)
public class Md5ActivityTest {
    /**
     * Each test gets a new folder, which is deleted afterward, so files from one test never reach
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // The first test changes this static URL; restoring it keeps later tests in the same JVM
        // on the default.
        AppConfig.baseUrl = UrlUtils.DEFAULT_BASE_URL;
    }

    private Md5Activity open(String softwareVersion, String firmwareVersion) {
        // A plain Activity is set up only so that the intent built by Md5Activity.start can be
        // captured from it.
        Activity caller = Robolectric.setupActivity(Activity.class);
        Md5Activity.start(caller, softwareVersion, firmwareVersion);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(Md5Activity.class, intent).setup().get();
    }

    /** Taps the button and answers the picker with uri. */
    private void pick(Md5Activity activity, int button, Uri uri) {
        activity.findViewById(button).performClick();
        // receiveResult matches this intent to its pending request and delivers RESULT_OK with the
        // uri to the page's onActivityResult.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        // The seed is the size, so the same size yields the same bytes on every run.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    @Test
    public void holdingTheStatusTextRevealsTheEntryThatOpensTheTool() throws Exception {
        AppConfig.baseUrl = "http://127.0.0.1:1/"; // no server: the page's requests fail at once
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View status = main.findViewById(R.id.tv_status);
        View entry = main.findViewById(R.id.md5_tv);
        int[] at = new int[2];
        status.getLocationInWindow(at);
        // The centre of the status view in window coordinates, so that the dispatched events land
        // on it.
        float x = at[0] + status.getWidth() / 2f;
        float y = at[1] + status.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x, y, 0));
        // assertNotEquals is used because the hidden entry may be either INVISIBLE or GONE.
        assertNotEquals(View.VISIBLE, entry.getVisibility());
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        Thread.sleep(10_100); // the page times the hold with the wall clock
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + 11000, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(View.VISIBLE, entry.getVisibility());

        entry.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Md5Activity.class.getName(), next.getComponent().getClassName());
        // MainActivity is torn down here; the tool is opened again below through its own start
        // path, with version strings.
        controller.destroy();

        Md5Activity tool = open("V2.1.0", "F1.0.7");
        // Both arguments appear in one text, one per line, each after a fixed label.
        assertEquals("软件版本：V2.1.0\n固件版本：F1.0.7",
                ((TextView) tool.findViewById(R.id.version_tv)).getText().toString());
    }

    @Test
    public void pickedFileShowsItsMd5() throws Exception {
        byte[] bytes = randomBytes(20000);
        File file = tmp.newFile("fw.bin");
        Files.write(file.toPath(), bytes);
        // The digest is read as an unsigned BigInteger, and %032x keeps leading zeros, so a digest
        // that begins with byte 0x0a still yields 32 hex characters.
        String expected = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        Md5Activity activity = open("", "");
        TextView md5 = activity.findViewById(R.id.md5);

        pick(activity, R.id.btn, Uri.fromFile(file));
        assertEquals(expected, md5.getText().toString());

        // Cleared so that the next assertion proves the content Uri produced the digest itself.
        md5.setText("");
        Uri content = Uri.parse("content://com.android.providers.downloads.documents/document/fw.bin");
        // The shadow resolver serves these bytes for the content Uri, so the page must read
        // through its ContentResolver, since there is no file path to use.
        shadowOf(activity.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(bytes));
        pick(activity, R.id.btn, content);
        assertEquals(expected, md5.getText().toString());
    }

    @Test
    public void pickedZipUnpacksBesideItself() throws Exception {
        byte[] image = randomBytes(70000);
        byte[] info = "version=2.1.0\n".getBytes("UTF-8");
        File zip = new File(tmp.newFolder("pkg"), "package.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The entry name holds a folder, so the check below also proves that sys is created
            // under the zip's folder.
            out.putNextEntry(new ZipEntry("sys/image.bin"));
            out.write(image);
            out.putNextEntry(new ZipEntry("info.txt"));
            out.write(info);
        }
        pick(open("", ""), R.id.btn_zip, Uri.fromFile(zip));
        // Files are unpacked relative to the zip's parent folder, pkg, not into some other
        // directory.
        assertArrayEquals(image, Files.readAllBytes(new File(zip.getParent(), "sys/image.bin").toPath()));
        assertArrayEquals(info, Files.readAllBytes(new File(zip.getParent(), "info.txt").toPath()));
    }

    @Test
    public void missingFileShowsItsToast() {
        File missing = new File(tmp.getRoot(), "gone.bin");
        pick(open("", ""), R.id.btn, Uri.fromFile(missing));
        // The expected text is a fixed prefix followed by the full path of the file that was never
        // created.
        assertEquals("文件不存在：" + missing.getPath(), ShadowToast.getTextOfLatestToast());
    }
}
