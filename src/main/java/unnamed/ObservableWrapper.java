/*
 * Base for operators that emit R while holding an upstream Observable of T, rejecting a null
 * upstream at construction.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.internal.functions.ObjectHelper;

public abstract class ObservableWrapper<T, R> extends Observable<R> {
    public final Observable<T> source;

    public ObservableWrapper(Observable<T> source) {
        this.source = ObjectHelper.requireNonNull(source, "source is null");
    }
}
