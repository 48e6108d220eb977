package unnamed;

/**
 * Status part of every server reply: code 200 is success, message explains the code.
 */
public class BaseResponse {
    public int code;
    public String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
