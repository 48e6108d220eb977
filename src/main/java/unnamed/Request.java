/*
 * Lifecycle contract for a load request: starting, clearing and recycling it, querying its state,
 * and comparing it with another request.
 */
package unnamed;

public interface Request {

    void begin();


    void clear();


    boolean isRunning();


    boolean isComplete();


    boolean isAnyResourceSet();


    boolean isCancelled();


    boolean isResourceSet();

    void recycle();


    boolean isEquivalentTo(Request other);
}
