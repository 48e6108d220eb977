package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.functions.Consumer;

/**
 * Reads a server reply as the response type given by the subclass's type argument and hands it to
 * accept(T).
 */
public abstract class ResponseConsumer<T extends BaseResponse> implements Consumer<JsonObject> {

    public abstract void accept(T response);

    @Override
    @SuppressWarnings("unchecked")
    public void accept(JsonObject json) {
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        accept((T) new Gson().fromJson(json, type));
    }
}
