package unnamed;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

public class RemoteDataSource extends BaseApi {
    public Observable<JsonObject> fetchRecord(String param1, String param2, String param3) {
        return ApiClient.getInstance().getService().fetchJson(param1, param2, param3).doOnNext(response -> {

        });
    }

    public Observable<JsonObject> fetchByCode(String code) {
        return ApiClient.getInstance().getService().getDeclaration(code).doOnNext(response -> {

        });
    }
}
