package unnamed;

import java.util.Collections;
import java.util.Map;

public interface HeaderProvider {


    /**
     * Called for each use, so the map may differ between calls.
     */
    Map<String, String> getHeaders();

    @Deprecated
    HeaderProvider EMPTY =  Collections::emptyMap;

    /**
     * Built once when the interface is initialised and shared by every user.
     */
    HeaderProvider DEFAULT = new HeaderFactory.HeaderBuilder().build();

}
