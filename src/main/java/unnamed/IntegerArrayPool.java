package unnamed;

/**
 * Arrays are measured by element count, not by bytes.
 */
public final class IntegerArrayPool implements ArrayPool<int[]> {
    @Override
    public int getLength(int[] array) {
        return array.length;
    }

    @Override
    public int[] newArray(int length) {
        return new int[length];
    }

    @Override
    public String getName() {
        return "IntegerArrayPool";
    }

    @Override
    public int getMaxSize() {
        // A fixed limit that the pool reads through this method.
        return 4;
    }
}
