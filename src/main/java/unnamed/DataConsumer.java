/*
 * Takes a reply that BaseConsumer passed on, turns its "data" object into a UserResponse with
 * Gson, and gives it to the stored callback, which gets null whenever no user id came back.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * 接口返回结果封装类
 **/
public class DataConsumer extends BaseConsumer<JsonObject> {
    /**
     * May be null, in which case the parsed result is dropped.
     */
    public ResultCallback<UserResponse> callback;

    public DataConsumer(ResultCallback<UserResponse> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonObject jsonObject) {
        JsonObject data = jsonObject.getAsJsonObject("data");
        // The anonymous TypeToken subclass keeps the generic type so Gson knows what to build.
        UserResponse response = new Gson().fromJson(data, new TypeToken<UserResponse>() {
        }.getType());

        if (null != callback) {
            if (response == null) {
                callback.onResult(null);
            } else if (TextUtils.isEmpty(response.getUserId())) {
                callback.onResult(null);
            } else {
                callback.onResult(response);
            }
        }
    }

}
