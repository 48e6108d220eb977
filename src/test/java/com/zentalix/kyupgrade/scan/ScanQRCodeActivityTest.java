/*
 * Checks the QR scan page in one pass. It grants the camera permission before setup and expects
 * the barcode view to be visible. Pressing the torch either toasts that the torch is unsupported
 * or shows the torch-on icon. The help menu item records a start of ProtocolActivity with type 3.
 * An OtaStateEvent of 200 leaves the page open, while 414 finishes it.
 */
package com.zentalix.kyupgrade.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.thinkerride.service.R;
import com.zentalix.kyupgrade.launcher.ProtocolActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.OtaStateEvent;

/**
 * The scan page itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeActivityTest {

    @Test
    public void scanPageShowsCameraTorchHelpAndClosesWhenMeterConnects() {
        // Granted before setup so the page starts with the camera allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ScanQRCodeActivity> controller = Robolectric.buildActivity(ScanQRCodeActivity.class).setup();
        ScanQRCodeActivity scan = controller.get();
        View camera = scan.findViewById(R.id.zxing_barcode_scanner);
        assertTrue(camera instanceof DecoratedBarcodeView);
        assertEquals(View.VISIBLE, camera.getVisibility());

        // Without a camera the torch can't switch and says so; with one, the icon follows it.
        scan.findViewById(R.id.scan_qrcode_torch_iv).performClick();
        // A toast after the click means the torch could not switch.
        if (ShadowToast.getLatestToast() != null) {
            TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
            assertEquals(scan.getString(R.string.torch_not_support), text.getText().toString());
        } else {
            assertEquals(R.drawable.torch_turn_on, shadowOf(scan.torchImageView.getDrawable()).getCreatedFromResId());
        }

        // performIdentifierAction runs the item's handler without showing the menu.
        scan.toolbar.getMenu().performIdentifierAction(R.id.action_help, 0);
        Intent help = shadowOf(scan).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(3, help.getIntExtra("type", -1));

        // Posted from the test's thread, and isFinishing is checked straight after each post.
        EventBus.getDefault().post(new OtaStateEvent(200));
        assertFalse(scan.isFinishing());
        EventBus.getDefault().post(new OtaStateEvent(414));
        assertTrue(scan.isFinishing());
        controller.pause().stop().destroy();
    }
}
