package unnamed;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.net.URL;

public class UrlLoader implements da<URL, InputStream> {
    public final da<w9, InputStream> loader;

    public UrlLoader(da<w9, InputStream> loader) {
        this.loader = loader;
    }

    @Override
    public boolean b(@NonNull URL url) {
        return true;
    }



    @Override
    public da.a<InputStream> a(@NonNull URL url, int width, int height,
                               @NonNull t6 options) {
        return loader.a(new w9(url), width, height, options);
    }


    public static class UrlLoaderFactory implements ea<URL, InputStream> {

        @NonNull
        @Override
        public da<URL, InputStream> b(ha multiFactory) {
            return new UrlLoader(multiFactory.d(w9.class, InputStream.class));
        }
    }
}
