/*
 * Tracks the Future of a scheduled Runnable in an atomic reference so that disposing and
 * installing a Future can race without losing a cancellation. setFuture stores the Future unless
 * the slot already holds a terminal marker, and dispose swaps in DISPOSED and cancels whatever
 * Future was there. The runner field is compared with the calling thread to decide whether a
 * cancel may interrupt.
 */
package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

/**
 * Holds a Future that can be replaced safely, with FINISHED and DISPOSED as
 * terminal markers; cancelling interrupts only when not called from the runner thread.
 */
public abstract class CancellableTask extends AtomicReference<Future<?>> implements Disposable {

    /**
     * Identity sentinels built in the static block; only reference comparison with them matters.
     */
    public static final FutureTask<Void> FINISHED;

    public static final FutureTask<Void> DISPOSED;


    private static final long serialVersionUID = 1811839108042568751L;
    public final Runnable runnable;

    public Thread runner;

    public CancellableTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void dispose() {
        Future<?> f = get();
        if (f != FINISHED && f != DISPOSED) {
            // The CAS fails if another thread changed the slot after the read, and then this call
            // does nothing, so only the thread that wins the swap cancels the old Future.
            if (compareAndSet(f, DISPOSED)) {
                if (f != null) {
                    // Passing false when the runner thread disposes itself avoids interrupting the
                    // thread that is running this task.
                    f.cancel(runner != Thread.currentThread());
                }
            }
        }
    }

    public Runnable getWrappedRunnable() {
        return runnable;
    }

    @Override
    public final boolean isDisposed() {
        Future<?> f = get();
        return f == FINISHED || f == DISPOSED;
    }

    public final void setFuture(Future<?> f) {
        // Retries until the slot is updated or found terminal; a failed CAS means dispose or
        // another setFuture changed the slot in between.
        for (; ; ) {
            Future<?> o = get();
            if (o == FINISHED) {
                return;
            }
            if (o == DISPOSED) {
                // Already disposed, so the new Future is cancelled at once instead of stored, and
                // disposing before scheduling still stops the work.
                f.cancel(runner != Thread.currentThread());
                return;
            }
            if (compareAndSet(o, f)) {
                return;
            }
        }
    }

    static {
        FINISHED = new FutureTask<Void>(Functions.EMPTY_RUNNABLE, null);
        DISPOSED = new FutureTask<Void>(Functions.EMPTY_RUNNABLE, null);
    }
}
