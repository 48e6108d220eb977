/*
 * Fetches update-check and declaration JSON through the shared ApiClient service and returns the
 * Observables with empty doOnNext hooks that change nothing.
 */
package unnamed;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

public class RemoteDataSource extends BaseApi {
    public Observable<JsonObject> checkAppUpdate(String token, String platform, String version) {
        return ApiClient.getInstance().getService().checkAppUpdate(token, platform, version).doOnNext(response -> {

        });
    }

    public Observable<JsonObject> getDeclaration(String token) {
        return ApiClient.getInstance().getService().getDeclaration(token).doOnNext(response -> {

        });
    }
}
