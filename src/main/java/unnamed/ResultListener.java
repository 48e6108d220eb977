/*
 * Glide lifecycle listener with a nested Callback that receives a single boolean result.
 */
package unnamed;

import com.bumptech.glide.manager.LifecycleListener;

public interface ResultListener extends LifecycleListener {

    interface Callback {
        void onResult(boolean result);
    }
}
