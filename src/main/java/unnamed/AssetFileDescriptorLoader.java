/*
 * Glide fetcher that opens a local Uri through the ContentResolver as a read-only
 * AssetFileDescriptor. LocalUriFetcher calls loadResource with the Uri and resolver given to the
 * constructor, and later passes the same descriptor to close. getDataClass names
 * AssetFileDescriptor as the type of data it produces.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.data.LocalUriFetcher;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Opens the Uri read-only as an AssetFileDescriptor; whoever receives it must release it through
 * close.
 */
public final class AssetFileDescriptorLoader extends LocalUriFetcher<AssetFileDescriptor> {
    public AssetFileDescriptorLoader(ContentResolver resolver, Uri uri) {
        super(resolver, uri);
    }

    @NonNull
    @Override
    public Class<AssetFileDescriptor> getDataClass() {
        return AssetFileDescriptor.class;
    }

    @Override
    public void close(AssetFileDescriptor data) throws IOException {
        data.close();
    }

    @Override
    public AssetFileDescriptor loadResource(Uri data, ContentResolver contentResolver)
            throws FileNotFoundException {
        AssetFileDescriptor assetFileDescriptor = contentResolver.openAssetFileDescriptor(data, "r");
        // A null from openAssetFileDescriptor becomes a FileNotFoundException, so callers never
        // receive a null descriptor.
        if (assetFileDescriptor == null) {
            throw new FileNotFoundException("FileDescriptor is null for: " + data);
        }
        return assetFileDescriptor;
    }
}
