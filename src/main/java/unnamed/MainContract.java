package unnamed;

/**
 * A presenter as BaseActivity sees it: attached to its view in onCreate, detached in onDestroy.
 */
public interface MainContract {

    void attachView(BaseView view);

    void detachView();
}
