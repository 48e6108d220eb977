/*
 * OutputStream that gathers writes in a byte array borrowed from a Glide ArrayPool and passes them
 * to the wrapped stream when the array fills, on flush and on close. close flushes, closes the
 * wrapped stream and returns the array to the pool.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A simple re-implementation of {@link java.io.BufferedOutputStream} but that takes a buffer from
 * an {@link ArrayPool} and does not allocate any additional buffers.
 *
 * <p>Note - This class is not
 * {@link java.io.BufferedOutputStream#BufferedOutputStream(java.io.OutputStream) thread safe}.
 */
public final class PooledBufferedOutputStream extends OutputStream {
  @NonNull
  public final OutputStream out;
  public ArrayPool pool;
  public byte[] buffer;
  public int count;

  public PooledBufferedOutputStream(
      @NonNull OutputStream out,
      @NonNull ArrayPool byteArrayPool) {
    // The default size is 64 * 1024 = 65536 bytes.
    this(out, byteArrayPool, 64 * 1024);
  }

  @VisibleForTesting
  public PooledBufferedOutputStream(@NonNull OutputStream out,
      ArrayPool byteArrayPool, int bufferSize) {
    this.out = out;
    this.pool = byteArrayPool;
    // All later logic uses buffer.length, not bufferSize.
    buffer = byteArrayPool.get(bufferSize, byte[].class);
  }

  @Override
  public void write(@NonNull byte[] b) throws IOException {
    write(b, 0 , b.length);
  }

  @Override
  public void write(@NonNull byte[] b, int offset, int length) throws IOException {
    int written = 0;
    do {
      int toWrite = length - written;
      int localOffset = offset + written;
      // Large writes skip the buffer only while it is empty. With a 65536-byte buffer holding 100
      // bytes, a 100000-byte write copies 65436 bytes and flushes; the remaining 34564 bytes are
      // less than a full buffer, so they are copied in too.
      if (count == 0 && toWrite >= buffer.length) {
        out.write(b, localOffset, toWrite);
        return;
      } else {
        int remainingBufferSpace = buffer.length - count;
        toWrite = Math.min(toWrite, remainingBufferSpace);
        System.arraycopy(b, localOffset, buffer, count, toWrite);
        count += toWrite;
        written += toWrite;
      }
      flushIfFull();
    } while (written < length);
  }

  @Override
  public void write(int oneByte) throws IOException {
    // Writes one byte and flushes as soon as the buffer fills, so count never passes
    // buffer.length.
    buffer[count++] = (byte) oneByte;
    flushIfFull();
  }

  public final void flushIfFull() throws IOException {
    if (count == buffer.length) {
      flushBuffer();
    }
  }

  public final void flushBuffer() throws IOException {
    if (count > 0) {
      out.write(buffer, 0 , count);
      count = 0;
    }
  }

  @Override
  public void flush() throws IOException {
    flushBuffer();
    out.flush();
  }

  @Override
  public void close() throws IOException {
    try {
      flush();
    } finally {
      // The finally block closes the wrapped stream even when flushing throws.
      out.close();
    }
    releaseBuffer();
  }

  public final void releaseBuffer() {
    // After release the buffer is null, so the stream must not be written again; a second release
    // does nothing.
    if (buffer != null) {
      pool.put(buffer);
      buffer = null;
    }
  }
}
