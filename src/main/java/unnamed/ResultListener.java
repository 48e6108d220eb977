package unnamed;

public interface ResultListener extends yc {

    interface Callback {
        void onResult(boolean result);
    }
}
