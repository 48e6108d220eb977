package unnamed;

/**
 * A network change: the code says what happened (-1, 1, 2: bound, 100: unavailable, 10001,
 * 12000, 12002: status checks), the flag a detail of it.
 */
public class NetworkEvent {
    public int code;
    public boolean flag;

    public NetworkEvent(int code) {
        this(code, false);
    }

    public NetworkEvent(int code, boolean flag) {
        this.code = code;
        this.flag = flag;
    }

    public int getCode() {
        return code;
    }

    public boolean getFlag() {
        return flag;
    }
}
