/*
 * Glide AppGlideModule base that subclasses must complete with a set of component classes; the
 * extra request-manager factory is optional.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.module.AppGlideModule;

import java.util.Set;

public abstract class ComponentRegistry extends AppGlideModule {

    @NonNull
    public abstract Set<Class<?>> getComponentClasses();

    @Nullable
    public RequestManagerRetriever.RequestManagerFactory getExtraComponents() {
        // Null by default; subclasses override this only to supply a factory.
        return null;
    }
}
