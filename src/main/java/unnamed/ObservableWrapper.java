package unnamed;

public abstract class ObservableWrapper<T, R> extends ApiCall<R> {
    public final ApiCall<T> source;

    public ObservableWrapper(ApiCall<T> source) {
        this.source = hl.d(source, "source is null");
    }
}
