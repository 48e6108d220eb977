/*
 * Immutable holder of an EventBus together with an arbitrary object, both fixed at construction.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;

public final class Pair {
  public final EventBus first;
  public final Object second;
  public Pair(EventBus first, Object second) {
    this.first = first;
    this.second = second;
  }
}
