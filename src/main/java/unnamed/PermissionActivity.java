/*
 * Runs one permission round trip for PermissionManager. The launch extras choose between the
 * system permission prompt and the app's settings page, and the answer goes back through
 * PermissionManager.onResult.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

/**
 * Transparent page for PermissionManager: asks the system for the pending permissions (or opens
 * the app's system settings page) and hands the answer back once it comes.
 */
public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only PermissionManager.start(true) sets this extra. When it is absent it reads false, so
        // the permission prompt is used.
        if (getIntent().getBooleanExtra("settings", false)) {
            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null)), 2);
        } else {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra("permissions"), 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The page finishes first, then reports. PermissionManager reads the granted state again,
        // so grantResults is not used.
        finish();
        PermissionManager.onResult(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not read: the settings page gives no answer, so only the granted
        // state counts.
        finish();
        PermissionManager.onResult(this);
    }
}
