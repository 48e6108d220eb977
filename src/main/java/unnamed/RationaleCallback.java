package unnamed;

/**
 * The outcome of PermissionManager.showRationale: accepted once the permissions are granted in
 * the system settings, rejected otherwise.
 */
public interface RationaleCallback {

    void onAccepted();

    void onRejected();
}
