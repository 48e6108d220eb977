package unnamed;

import io.reactivex.Observable;

/**
 * Rx helpers of the screens.
 */
public class RxUtils {

    /**
     * A transformer that ends the stream when the lifecycle signal emits.
     */
    public static <T> LifecycleConverter<T> bindToLifecycle(Observable<?> lifecycle) {
        return new LifecycleConverter<>(lifecycle);
    }
}
