package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Reads a server reply as a VersionResponse and hands it to the callback.
 */
public class ResultConsumer extends BaseConsumer<VersionResponse> {
    public ResultCallback<VersionResponse> callback;

    public ResultConsumer(ResultCallback<VersionResponse> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(@NonNull JsonObject json) {
        if (callback != null) {
            callback.onResult(new Gson().fromJson(json, VersionResponse.class));
        }
    }
}
