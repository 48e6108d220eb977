package unnamed;

/**
 * Tells the connect guide to update its views; the guide subscribes to it.
 */
public class OtaChangeEvent {
}
