package unnamed;

import android.app.Activity;

import java.util.List;

/**
 * Explains permissions the user refused once before they are asked for again; request runs the
 * request. By default it asks again straight away.
 */
public interface PermissionRationale {

    default void showRationale(Activity activity, List<String> permissions, Runnable request) {
        request.run();
    }
}
