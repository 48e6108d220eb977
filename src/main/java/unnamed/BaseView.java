package unnamed;

/**
 * A screen that presenters report to.
 */
public interface BaseView {

    /**
     * Ends a request composed with it when the screen is destroyed.
     */
    <T> LifecycleConverter<T> bindToDestroy();
}
