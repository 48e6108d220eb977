package unnamed;

import com.google.gson.JsonObject;

public class RemoteDataSource extends BaseApi {
    public ApiCall<JsonObject> fetchRecord(String param1, String param2, String param3) {
        return ApiClient.c().b().b(param1, param2, param3).g(response -> {

        });
    }

    public ApiCall<JsonObject> fetchByCode(String code) {
        return ApiClient.c().b().a(code).g(response -> {

        });
    }
}
