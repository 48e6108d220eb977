/*
 * Glide Headers type with one abstract method, so the constants here implement it by method
 * reference; DEFAULT reuses one built LazyHeaders.
 */
package unnamed;

import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.Collections;
import java.util.Map;

public interface HeaderProvider extends Headers {


    Map<String, String> getHeaders();

    @Deprecated
    HeaderProvider EMPTY =  Collections::emptyMap;

    HeaderProvider DEFAULT = new LazyHeaders.Builder().build()::getHeaders;

}
