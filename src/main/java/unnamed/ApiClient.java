/*
 * Keeps one shared Retrofit service for the upgrade server and rebuilds it lazily whenever
 * AppConfig.baseUrl differs from the address it was built for. Callers therefore fetch getService
 * before each request instead of holding on to it.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the Retrofit service for the upgrade server. Requests run on Schedulers.io(); the
 * service is rebuilt when AppConfig.baseUrl changes.
 */
public class ApiClient {

    private static final ApiClient INSTANCE = new ApiClient();

    private ApiService service;
    private String serviceUrl;

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public synchronized ApiService getService() {
        // Because the method is synchronized, two threads cannot build services at once. Comparing
        // with serviceUrl makes a changed base URL take effect on the next call. Retrofit rejects
        // a base URL that does not end in "/".
        if (service == null || !AppConfig.baseUrl.equals(serviceUrl)) {
            serviceUrl = AppConfig.baseUrl;
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
            service = new Retrofit.Builder()
                    .baseUrl(serviceUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build()
                    .create(ApiService.class);
        }
        return service;
    }
}
