package unnamed;

/**
 * An app-wide event: 1000 closes every page, 150 carries the Wi-Fi state, 414 the meter's
 * connection.
 */
public class MessageEvent {
    public int code;
    public Object data;
    public boolean handled;

    public MessageEvent(int code) {
        this(code, null);
    }

    public MessageEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public void handle() {
        handled = true;
    }
}
