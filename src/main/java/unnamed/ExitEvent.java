package unnamed;

/**
 * Logout: delivered to the MessageEvent subscribers.
 */
public class ExitEvent extends MessageEvent {
    public ExitEvent(int code) {
        super(code);
    }
}
