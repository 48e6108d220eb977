/*
 * Converter type whose output is an ObservableSource of the same element type as its input.
 */
package unnamed;

import io.reactivex.ObservableConverter;
import io.reactivex.ObservableSource;

public interface ObservableTransformer<T> extends ObservableConverter<T, ObservableSource<T>> {
}
