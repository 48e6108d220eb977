/*
 * Builds a request from a context and permission names, and reports already granted ones at once.
 * Otherwise it may show a rationale first, then launches PermissionActivity, whose return reaches
 * report through the static pending field. The answer goes either to a PermissionCallback in both
 * its shapes, or, for the settings route of showRationaleFor, only to a RationaleCallback.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.ActivityCompat;

import com.thinkerride.service.R;
import com.zentalix.kyupgrade.base.SqApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks for runtime permissions. Permissions already granted are reported at once; otherwise
 * PermissionActivity asks the system and the answer is read back from the granted state.
 */
public class PermissionManager extends PermissionUtils {

    /**
     * The instance from getInstance carries no context or permissions. It serves the
     * request(KeySet, …) entry, which builds its own manager.
     */
    public static PermissionManager instance;
    /**
     * The request PermissionActivity is answering.
     */
    public static PermissionManager pending;

    public Context context;
    public String[] permissions;
    public PermissionRationale rationale;
    public PermissionCallback callback;
    /**
     * When set, report answers only this callback and skips callback entirely.
     */
    public RationaleCallback rationaleCallback;

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public static PermissionManager with(Activity activity) {
        PermissionManager manager = new PermissionManager();
        manager.context = activity;
        return manager;
    }

    public PermissionManager permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionManager rationale(PermissionRationale rationale) {
        this.rationale = rationale;
        return this;
    }

    public PermissionManager build() {
        return this;
    }

    /**
     * Asks without a page of the app's own, from the application.
     */
    public void request(KeySet keySet, PermissionCallback callback) {
        PermissionManager manager = new PermissionManager();
        // The application context is not an Activity, so the rationale is skipped and start adds
        // FLAG_ACTIVITY_NEW_TASK.
        manager.context = SqApp.getContext();
        manager.permissions(keySet.getNames()).request(callback);
    }

    public void request(PermissionCallback callback) {
        this.callback = callback;
        if (hasPermissions(context, permissions)) {
            // Nothing is denied, so report never reads its null activity.
            report(null);
            return;
        }
        List<String> list = Arrays.asList(permissions);
        // The rationale shows only when it is set, the context is an Activity, and at least one of
        // the permissions would show the system rationale.
        if (rationale != null && context instanceof Activity && canAskAgain((Activity) context, list)) {
            rationale.showRationale((Activity) context, list, () -> start(false));
        } else {
            start(false);
        }
    }

    /**
     * Explains that the permissions were refused and offers the app's system settings page; the
     * callback hears whether they are granted on return.
     */
    public static void showRationale(Activity activity, List<String> permissions, RationaleCallback callback) {
        showRationaleFor(activity, permissions.toArray(new String[0]), callback);
    }

    public static void showRationaleFor(Activity activity, String[] permissions, RationaleCallback callback) {
        // A fresh manager carries rationaleCallback, so its report answers only that callback.
        PermissionManager manager = with(activity).permissions(permissions);
        manager.rationaleCallback = callback;
        PermissionRequester.builder(activity)
                .setMessage(activity.getString(R.string.perm_settings_tips))
                .setPositiveButton(activity.getString(R.string.perm_go_settings), v -> manager.start(true))
                .setNegativeButton(activity.getString(R.string.perm_cancel), v -> callback.onRejected())
                .build().show();
    }

    public void start(boolean settings) {
        // A single static slot: a second start before the answer replaces the first, and only the
        // latest request is reported.
        pending = this;
        Intent intent = new Intent(context, PermissionActivity.class)
                .putExtra("permissions", permissions)
                .putExtra("settings", settings);
        // Starting a page from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void onResult(Activity activity) {
        PermissionManager manager = pending;
        // pending is cleared before reporting, so a second onResult reports nothing.
        pending = null;
        if (manager != null) {
            manager.report(activity);
        }
    }

    /**
     * activity answers whether a denied permission can be asked for again; it is only read when
     * one was denied.
     */
    public void report(Activity activity) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Each name lands in exactly one list. For example, A granted and B denied give granted
        // [A] and denied [B].
        for (String permission : permissions) {
            (hasPermissions(context, permission) ? granted : denied).add(permission);
        }
        if (rationaleCallback != null) {
            if (denied.isEmpty()) {
                rationaleCallback.onAccepted();
            } else {
                rationaleCallback.onRejected();
            }
            return;
        }
        // With A granted and B denied this calls onGranted([A], false), then onDenied([B], never)
        // and onDenied with Permission B.
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        // When every permission is granted, both onGranted shapes run, the list one with all true.
        if (denied.isEmpty()) {
            callback.onGranted(toPermissions(granted));
        } else {
            // never is true when no denied permission would show the system rationale.
            callback.onDenied(denied, !canAskAgain(activity, denied));
            callback.onDenied(toPermissions(denied));
        }
    }

    /**
     * True if any listed permission should show a rationale; an empty list gives false.
     */
    public static boolean canAskAgain(Activity activity, List<String> permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static Permission[] toPermissions(List<String> names) {
        Permission[] result = new Permission[names.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Permission(names.get(i));
        }
        return result;
    }
}
