package unnamed;

import androidx.annotation.NonNull;

public class ByteArrayResource implements k8<byte[]> {
  public final byte[] data;

  public ByteArrayResource(byte[] data) {
    this.data = we.d(data);
  }

  @NonNull
  @Override
  public Class<byte[]> b() {
    return byte[].class;
  }

  @NonNull
  @Override
  public byte[] get() {
    return data;
  }

  @Override
  public int a() {
    return data.length;
  }

  @Override
  public void recycle() {
    // Do nothing.
  }
}
