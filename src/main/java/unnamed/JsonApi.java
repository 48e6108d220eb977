package unnamed;

import com.google.gson.JsonObject;

public class JsonApi extends BaseApi {

    public ApiCall<JsonObject> fetchJson(String one, String two, String three) {
        // The three arguments go to the service call unchanged and in order.
        return ApiClient.getInstance().getService().fetchJson(one, two, three)
                .then(jsonElement -> {

                });
    }
}
