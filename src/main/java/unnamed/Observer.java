/*
 * Callback contract for subscription, completion and error signals, with no per-item callback.
 */
package unnamed;

import io.reactivex.disposables.Disposable;

public interface Observer {


    void onSubscribe(Disposable d);


    void onComplete();

    void onError(Throwable e);
}
