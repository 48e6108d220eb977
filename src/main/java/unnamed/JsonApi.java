/*
 * Exposes the shared ApiClient service's app-update check as an Observable of JsonObject, passing
 * token, platform and version through unchanged.
 */
package unnamed;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

public class JsonApi extends BaseApi {

    public Observable<JsonObject> checkAppUpdate(String token, String platform, String version) {
        return ApiClient.getInstance().getService().checkAppUpdate(token, platform, version)
                .doOnNext(jsonElement -> {

                });
    }
}
