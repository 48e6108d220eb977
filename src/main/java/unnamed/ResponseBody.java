/*
 * Exposes a response body as raw bytes, a buffered source or decoded characters, with the source
 * supplied by subclasses or by the create factories. charStream lazily builds one reader that
 * picks its charset from a byte-order mark first, then the content type, then UTF-8. Closing the
 * body closes the source; closing the reader closes its delegate or, if nothing was read yet, the
 * source.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.internal.Util;
import okio.Buffer;
import okio.BufferedSource;

public abstract class ResponseBody implements Closeable {
    /**
     * Multiple calls to {@link #charStream()} must return the same instance.
     */
    public @Nullable Reader reader;

    public ResponseBody() {
    }


    public abstract @Nullable
    MediaType contentType();


    public abstract long contentLength();

    public final InputStream byteStream() {
        return source().inputStream();
    }


    public abstract BufferedSource source();


    /**
     * Null content fails here rather than on first read; contentLength is returned as given and
     * never checked against the source.
     */
    public static ResponseBody create(@Nullable final MediaType contentType, final long contentLength, final BufferedSource content) {
        if (content == null) throw new NullPointerException("source == null");
        return new ResponseBody() {
            @Override
            public @Nullable
            MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return contentLength;
            }

            @Override
            public BufferedSource source() {
                return content;
            }
        };
    }


    public static ResponseBody createFromBytes(@Nullable MediaType contentType, byte[] content) {
        // Copies the bytes into an in-memory Okio buffer, so the reported length is exact, e.g. a
        // 5-byte array reports 5.
        Buffer buffer = new Buffer().write(content);
        return create(contentType, content.length, buffer);
    }


    public final Reader charStream() {
        Reader r = reader;
        // The reader is cached after the first call, so the charset chosen then stays in use for
        // all later calls.
        return r != null ? r : (reader = new BomAwareReader(source(), charset()));
    }


    public final Charset charset() {
        MediaType contentType = contentType();
        // A content type without a charset parameter also falls back to UTF-8, e.g. text/plain
        // gives UTF-8 while text/plain; charset=ISO-8859-1 gives ISO-8859-1.
        return contentType != null ? contentType.charset(StandardCharsets.UTF_8) : StandardCharsets.UTF_8;
    }

    @Override
    public void close() {
        Util.closeQuietly(source());
    }

    /*
     * Creates the underlying reader on first read, using the charset detected from the source.
     */
    public static final class BomAwareReader extends Reader {
        public final BufferedSource source;
        public final Charset charset;
        public boolean closed;
        public @Nullable
        Reader delegate;

        public BomAwareReader(BufferedSource source, Charset charset) {
            this.source = source;
            this.charset = charset;
        }

        @Override
        public int read(char[] cbuf, int off, int len) throws IOException {
            if (closed) throw new IOException("Stream closed");

            Reader delegate = this.delegate;
            if (delegate == null) {
                // Detection waits for the first read so building the reader consumes nothing; a
                // byte-order mark, if present, overrides the charset passed in.
                Charset charset = Util.bomAwareCharset(source, this.charset);
                delegate = this.delegate = new InputStreamReader(source.inputStream(), charset);
            }
            return delegate.read(cbuf, off, len);
        }

        @Override
        public void close() throws IOException {
            // Marks closed first so any later read throws even if closing the delegate fails.
            closed = true;

            Reader delegate = this.delegate;
            if (delegate != null) {
                delegate.close();
            } else {
                // With no delegate yet, no InputStreamReader owns the source, so it is closed
                // directly.
                source.close();
            }
        }
    }
}
