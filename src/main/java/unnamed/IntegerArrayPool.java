/*
 * Describes int arrays: reads and allocates them by length, and reports a fixed name and a maximum
 * size of 4.
 */
package unnamed;

public final class IntegerArrayPool {
    public int getLength(int[] array) {
        return array.length;
    }

    public int[] newArray(int length) {
        return new int[length];
    }

    public String getName() {
        return "IntegerArrayPool";
    }

    public int getMaxSize() {
        return 4;
    }
}
