/*
 * Declares the upgrade server's endpoints as Retrofit calls: login, account deletion, app update,
 * the declaration, version checks and action reports. Each call posts a form and returns the raw
 * JSON object. ApiClient builds the implementation.
 */
package unnamed;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The upgrade server's API. Every call posts a form and answers
 * {"code":200,"message":"...","data":{...}}.
 */
public interface ApiService {

    /**
     * Logs in with account and password; lastLogin is posted as its own form field next to them.
     */
    @FormUrlEncoded
    @POST("api/user/login")
    Observable<JsonObject> login(@Field("account") String account, @Field("password") String password,
                                 @Field("lastLogin") String lastLogin);

    /**
     * Logs in with a saved token instead of credentials, again posting lastLogin.
     */
    @FormUrlEncoded
    @POST("api/user/loginByToken")
    Observable<JsonObject> loginByToken(@Field("token") String token, @Field("lastLogin") String lastLogin);

    @FormUrlEncoded
    @POST("api/user/delete")
    Observable<JsonObject> deleteAccount(@Field("token") String token);

    /**
     * App-update check: the user's token, the platform and the app's version name.
     */
    @FormUrlEncoded
    @POST("api/app/checkUpdate")
    Observable<JsonObject> checkAppUpdate(@Field("token") String token, @Field("platform") String platform,
                                          @Field("version") String version);

    /**
     * The upgrade declaration; data carries its title and content.
     */
    @FormUrlEncoded
    @POST("api/ota/declaration")
    Observable<JsonObject> getDeclaration(@Field("token") String token);

    /**
     * Version check that posts the device id, the serial and the current software and firmware
     * versions as form fields.
     */
    @FormUrlEncoded
    @POST("api/ota/checkVersion")
    Observable<JsonObject> checkVersion(@Field("deviceId") String deviceId, @Field("serial") String serial,
                                        @Field("softwareVersion") String softwareVersion,
                                        @Field("firmwareVersion") String firmwareVersion);

    /**
     * Reports an action for a task; taskId is posted as a long and action as an int form value.
     */
    @FormUrlEncoded
    @POST("api/ota/reportAction")
    Observable<JsonObject> reportAction(@Field("deviceId") String deviceId, @Field("serial") String serial,
                                        @Field("taskId") long taskId, @Field("action") int action);
}
