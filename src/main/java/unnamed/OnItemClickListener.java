package unnamed;

/**
 * Click on a list row.
 */
public interface OnItemClickListener<T> {

    void onItemClick(T item, int position);
}
