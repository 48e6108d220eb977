package unnamed;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

public class JsonApi extends BaseApi {

    public Observable<JsonObject> fetchJson(String one, String two, String three) {
        // The three arguments go to the service call unchanged and in order.
        return ApiClient.getInstance().getService().fetchJson(one, two, three)
                .doOnNext(jsonElement -> {

                });
    }
}
