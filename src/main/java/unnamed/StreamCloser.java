/*
 * Closeable and Flushable whose flush and close both do nothing and throw nothing, for places that
 * require such an object.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public final class StreamCloser implements Closeable, Flushable {
    @Override
    public void flush() throws IOException {

    }

    @Override
    public void close() throws IOException {

    }
}
