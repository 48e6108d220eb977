/*
 * Reuses instances through a queue capped at 20: acquire takes a pooled object or builds one with
 * create, and release drops objects once the queue is full.
 */
package unnamed;

import com.bumptech.glide.util.Util;

import java.util.Queue;

public abstract class ObjectPool<T> {
  private static final int MAX_SIZE = 20;
  public final Queue<T> queue = Util.createQueue(MAX_SIZE);

  public abstract T create();

  public T acquire() {
    T result = queue.poll();
    if (result == null) {
      result = create();
    }
    return result;
  }

  public void release(T resource) {
    if (queue.size() < MAX_SIZE) {
      queue.offer(resource);
    }
  }
}
