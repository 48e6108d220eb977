/*
 * Lets Glide load java.net.URL models by wrapping each one in a GlideUrl and handing it to the
 * loader registered for GlideUrl to InputStream; the factory looks that loader up from the
 * multi-model factory when Glide builds this one.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.net.URL;

public class UrlLoader implements ModelLoader<URL, InputStream> {
    public final ModelLoader<GlideUrl, InputStream> loader;

    public UrlLoader(ModelLoader<GlideUrl, InputStream> loader) {
        this.loader = loader;
    }

    @Override
    public boolean handles(@NonNull URL url) {
        // Claims every URL, since any URL can be wrapped as a GlideUrl.
        return true;
    }



    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(@NonNull URL url, int width, int height,
                               @NonNull Options options) {
        return loader.buildLoadData(new GlideUrl(url), width, height, options);
    }


    public static class UrlLoaderFactory implements ModelLoaderFactory<URL, InputStream> {

        @NonNull
        @Override
        public ModelLoader<URL, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new UrlLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        /**
         * The factory holds nothing of its own, so teardown has nothing to release.
         */
        @Override
        public void teardown() {
        }
    }
}
