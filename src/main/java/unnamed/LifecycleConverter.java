package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Lets a stream run until the given signal emits, then disposes it.
 */
public class LifecycleConverter<T> implements ObservableTransformer<T, T> {
    public final Observable<?> until;

    public LifecycleConverter(Observable<?> until) {
        this.until = until;
    }

    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.takeUntil(until);
    }
}
