package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * A server reply whose data is read either as login data (the token) or as a VersionInfo.
 */
public class VersionResponse extends BaseResponse {
    public JsonElement data;

    public LoginData getData() {
        return data == null ? null : new Gson().fromJson(data, LoginData.class);
    }

    public VersionInfo getVersionInfo() {
        return data == null ? null : new Gson().fromJson(data, VersionInfo.class);
    }

    /**
     * Data of a login reply.
     */
    public static class LoginData {
        public String token;

        public String getToken() {
            return token;
        }
    }
}
