package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observable;

/**
 * Lifecycle events as Rx signals.
 */
public class LifecycleUtils {

    /**
     * Emits once the owner reaches the event. Subscribe and dispose on the main thread, as the
     * lifecycle requires.
     */
    public static Observable<Lifecycle.Event> untilEvent(LifecycleOwner owner, Lifecycle.Event event) {
        return Observable.<Lifecycle.Event>create(emitter -> {
            LifecycleEventObserver observer = (source, e) -> {
                if (e == event) {
                    emitter.onNext(e);
                }
            };
            owner.getLifecycle().addObserver(observer);
            emitter.setCancellable(() -> owner.getLifecycle().removeObserver(observer));
        });
    }
}
