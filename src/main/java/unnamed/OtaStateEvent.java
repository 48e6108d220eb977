package unnamed;

/**
 * The meter's connection state, delivered to the MessageEvent subscribers (414: connected).
 */
public class OtaStateEvent extends MessageEvent {
    public OtaStateEvent(int code) {
        super(code);
    }
}
