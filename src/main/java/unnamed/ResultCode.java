package unnamed;

/**
 * A step of the upgrade status machine that MainActivity shows; id carries a value that belongs to
 * the step, such as the unzip folder of code 21.
 */
public class ResultCode {
    public int code;
    public String message;
    public String id;

    public ResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
