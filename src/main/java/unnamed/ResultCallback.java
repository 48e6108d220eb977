/*
 * Single-method callback that hands over one result of type T, possibly null.
 */
package unnamed;

import androidx.annotation.Nullable;

/**
 * 结果回调通知
 */
public interface ResultCallback<T> {
    void onResult(@Nullable T data);
}
