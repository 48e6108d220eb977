package unnamed;

import java.util.List;

/**
 * The answer to a permission request, in two shapes that PermissionManager both calls: name lists
 * (all = nothing was denied, never = a denied one can no longer be asked for) and Permission
 * arrays (all granted, or the denied ones). A caller overrides the shape it uses.
 */
public interface PermissionCallback {

    default void onGranted(List<String> permissions, boolean all) {
    }

    default void onDenied(List<String> permissions, boolean never) {
    }

    default void onGranted(Permission[] permissions) {
    }

    default void onDenied(Permission[] permissions) {
    }
}
