/*
 * Static helpers that ask PermissionManager for location, camera with Wi-Fi, or storage
 * permissions and relay the outcome to a PermissionCallback, skipping it whenever it is null. For
 * camera with Wi-Fi, and for location through requestBackgroundLocation, a denial is handed to
 * PermissionManager.showRationale. Acceptance there is relayed as onGranted with all=true, and
 * rejection as onDenied. Storage reaches PermissionManager.showRationaleFor only for a denial
 * marked never, while requestLocation alone reports every denial with never=false.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class PermissionHelper {


    /**
     * Short-circuits with onGranted(null, true) when location is already held. Otherwise
     * DialogUtils.showDialog receives a lambda that runs requestLocation, together with the
     * refuseListener, and the callback fires only if that lambda runs. Because requestLocation
     * forwards every denial with never=false, the onRejected path below always reports never as
     * false.
     */
    public static void requestBackgroundLocation(Activity activity, PermissionCallback callback,
                                                 PermissionRequester.ViewAnchor refuseListener) {
        // 已经拥有打车前置定位权限，直接回调成功
        if (hasLocationPermission(activity)) {
            if (callback != null) {
                callback.onGranted(null, true);
            }
            return;
        }
        // 1. 弹确认框，告诉用户为啥需要授权
        DialogUtils.showDialog(activity, viewHolder -> requestLocation(activity,
                new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (callback != null) {
                            callback.onGranted(permissions, all);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // From here, the caller's callback is reached only through the
                        // RationaleCallback answers.
                        PermissionManager.showRationale(activity, permissions,
                                new RationaleCallback() {
                                    @Override
                                    public void onAccepted() {
                                        // Acceptance is relayed as a full grant that carries the
                                        // list from the denial.
                                        if (callback != null) {
                                            callback.onGranted(permissions, true);
                                        }
                                    }

                                    @Override
                                    public void onRejected() {
                                        if (callback != null) {
                                            callback.onDenied(permissions, never);
                                        }
                                    }
                                });

                    }
                }), refuseListener);
    }

    /**
     * Requests Wi-Fi state, network change and camera in one request. Unlike requestLocation, a
     * denial here goes to showRationale, and its rejection passes PermissionManager's own never
     * flag through.
     */
    public static void requestCameraAndWifi(Activity activity, PermissionCallback callback) {
        String[] permission = new String[]{
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.CAMERA
        };
        PermissionManager.with(activity)
                .permissions(permission)
                .build()
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (callback != null) {
                            callback.onGranted(permissions, all);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        PermissionManager.showRationale(activity, permissions, new RationaleCallback() {
                            @Override
                            public void onAccepted() {
                                if (callback != null) {
                                    callback.onGranted(permissions, true);
                                }
                            }

                            @Override
                            public void onRejected() {
                                if (callback != null) {
                                    callback.onDenied(permissions, never);
                                }
                            }
                        });
                    }
                });
    }


    /**
     * Overrides nothing, so the returned object behaves exactly as PermissionRationale itself
     * defines.
     */
    public static PermissionRationale createRationale() {
        return new PermissionRationale() { };
    }

    /**
     * Asks PermissionManager about coarse and fine location in one call; requestBackgroundLocation
     * uses the answer to skip its prompt.
     */
    public static boolean hasLocationPermission(Context context) {
        return PermissionManager.hasPermissions(context,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Chooses by the app's targetSdkVersion, not the device's API level. R (30) or higher yields
     * only MANAGE_EXTERNAL_STORAGE, and anything lower yields write plus read external storage.
     * For example, targetSdkVersion 29 on a newer device still gets the two-permission array.
     * requestStoragePermissions calls this twice, once to request and once for showRationaleFor.
     */
    public static String[] getStoragePermissions(Context context) {
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R) {
            return new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE};
        } else {
            return new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
    }

    /**
     * Requests fine and coarse location without a rationale or build(). It flattens every denial
     * to never=false, so its callers cannot tell a permanent denial from one that may be asked
     * again.
     */
    public static void requestLocation(Activity activity, PermissionCallback callback) {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        PermissionManager.with(activity)
                .permissions(permissions)
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (callback != null) {
                            callback.onGranted(permissions, all);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (callback != null) {
                            callback.onDenied(permissions, false);
                        }
                    }
                });
    }

    /**
     * Requests the storage set from getStoragePermissions with the empty rationale from
     * createRationale. Each grant and denial is logged with its flag and list before the callback
     * runs.
     */
    public static void requestStoragePermissions(Activity activity, PermissionCallback callback) {
        PermissionManager.with(activity)
                .permissions(getStoragePermissions(activity))
                .rationale(createRationale())
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        OtaLogger.log("PermissionHelper", "授予权限----》》》 " + all + " - " + permissions);
                        if (callback != null) {
                            callback.onGranted(permissions, all);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        OtaLogger.log("PermissionHelper", "拒绝权限----》》》 " + never + " - " + permissions);
                        // A denial that can still be asked again goes straight to the caller.
                        if (!never) {
                            if (callback != null) {
                                callback.onDenied(permissions, false);
                            }
                            // Returning here keeps a retryable denial from also reaching
                            // showRationaleFor.
                            return;
                        }
                        /* 如果是手机存储的权限，且拒绝时，则弹出permission说明拒绝的弹框 */
                            PermissionManager.showRationaleFor(activity,
                                    getStoragePermissions(activity),
                                    new RationaleCallback() {
                                        @Override
                                        public void onAccepted() {
                                            if (callback != null) {
                                                // Acceptance reports a null list with all=true, so
                                                // callers must not read the list on this path.
                                                callback.onGranted(null, true);
                                            }
                                        }

                                        @Override
                                        public void onRejected() {
                                            if (callback != null) {
                                                // Rejection reports a null list and never=false,
                                                // although this branch runs only after a denial
                                                // marked never.
                                                callback.onDenied(null, false);
                                            }
                                        }
                                    });
                    }
                });
    }

}
