package unnamed;

/**
 * One frame read from the meter: its command byte and its payload.
 */
public class OtaMessage {
    public int type;
    public byte[] payload;

    public OtaMessage(int type, byte[] payload) {
        this.type = type;
        this.payload = payload;
    }

    public int getType() {
        return type;
    }

    public byte[] getPayload() {
        return payload;
    }
}
