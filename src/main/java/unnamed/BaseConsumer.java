/*
 * Base RxJava consumer for JSON replies: it logs the reply, its status code and the client/server
 * clock offset, then sends every status code except two to the subclass's onResponse.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import io.reactivex.functions.Consumer;

/**
 * 接口返回结果基础封装类
 **/
public abstract class BaseConsumer<T> implements Consumer<JsonObject> {
    public abstract void onResponse(@NonNull JsonObject json);

    @Override
    public void accept(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        OtaLogger.debug("BaseConsumer", "请求结果--->>> " + jsonObject.toString());
        // This read is outside the try, so a reply without "code" makes accept throw instead of
        // being passed on.
        int code = jsonObject.get("code").getAsInt();
        try {
            // server_time is in seconds, so it is multiplied by 1000 to get the offset in
            // milliseconds; a missing or bad field is only printed.
            OtaLogger.debug("BaseConsumer", "时间偏差--->>> " + (System.currentTimeMillis() - jsonObject.get("server_time").getAsLong() * 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        OtaLogger.debug("BaseConsumer", "请求状态码---->>> " + code);
        // Codes 20011 and 30003 are only logged and never reach onResponse.
        switch (code) {
            case 20011:
                if (jsonObject.get("code").getAsInt() != 1000) {
                    OtaLogger.debug("BaseConsumer", "token为空");
                }
                OtaLogger.debug("BaseConsumer", "token错误");
                break;
            case 30003:
                OtaLogger.debug("BaseConsumer", "账户被禁用");
                break;
            default:
                onResponse(jsonObject);
                break;
        }
    }

}
