package unnamed;

public interface ObservableTransformer<T> extends wj<T, aj<T>> {
}
