package unnamed;

/**
 * Presenter base: holds the attached view and the model made by createModel when attached.
 */
public abstract class BasePresenter<V extends BaseView, M> implements MainContract {
    public V view;
    public M model;

    /**
     * The data source of this presenter; null when it calls ApiClient itself.
     */
    public M createModel() {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attachView(BaseView view) {
        this.view = (V) view;
        this.model = createModel();
    }

    @Override
    public void detachView() {
        view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
