package unnamed;

import io.reactivex.functions.Consumer;

/**
 * Error consumer of a request: hands the failure's message to onError.
 */
public abstract class ErrorHandler implements Consumer<Throwable> {

    public abstract void onError(String error);

    @Override
    public void accept(Throwable throwable) {
        onError(throwable.getMessage());
    }
}
