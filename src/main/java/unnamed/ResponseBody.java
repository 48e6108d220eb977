package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import javax.annotation.Nullable;

public abstract class ResponseBody implements Closeable {
    /**
     * Multiple calls to {@link #charStream()} must return the same instance.
     */
    public @Nullable Reader reader;

    public ResponseBody() {
    }


    public abstract @Nullable
    lo contentType();


    public abstract long contentLength();

    public final InputStream byteStream() {
        return source().F();
    }


    public abstract vq source();


    public static ResponseBody create(@Nullable final lo contentType, final long contentLength, final vq content) {
        if (content == null) throw new NullPointerException("source == null");
        return new ResponseBody() {
            @Override
            public @Nullable
            lo contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return contentLength;
            }

            @Override
            public vq source() {
                return content;
            }
        };
    }


    public static ResponseBody createFromBytes(@Nullable lo contentType, byte[] content) {
        tq buffer = new tq().r(content);
        return create(contentType, content.length, buffer);
    }


    public final Reader charStream() {
        Reader r = reader;
        return r != null ? r : (reader = new BomAwareReader(source(), charset()));
    }


    public final Charset charset() {
        lo contentType = contentType();
        return contentType != null ? contentType.a(wo.j) : wo.j;
    }

    @Override
    public void close() {
        wo.g(source());
    }

    /*
     * Creates the underlying reader on first read, using the charset detected from the source.
     */
    public static final class BomAwareReader extends Reader {
        public final vq source;
        public final Charset charset;
        public boolean closed;
        public @Nullable
        Reader delegate;

        public BomAwareReader(vq source, Charset charset) {
            this.source = source;
            this.charset = charset;
        }

        @Override
        public int read(char[] cbuf, int off, int len) throws IOException {
            if (closed) throw new IOException("Stream closed");

            Reader delegate = this.delegate;
            if (delegate == null) {
                Charset charset = wo.c(source, this.charset);
                delegate = this.delegate = new InputStreamReader(source.F(), charset);
            }
            return delegate.read(cbuf, off, len);
        }

        @Override
        public void close() throws IOException {
            closed = true;

            Reader delegate = this.delegate;
            if (delegate != null) {
                delegate.close();
            } else {
                source.close();
            }
        }
    }
}
