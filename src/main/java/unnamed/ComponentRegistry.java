package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

public abstract class ComponentRegistry extends BaseModule {

    @NonNull
    public abstract Set<Class<?>> getComponentClasses();

    @Nullable
    public ComponentRetriever.Factory getExtraComponents() {
        return null;
    }
}
