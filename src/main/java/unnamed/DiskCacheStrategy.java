package unnamed;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.EncodeStrategy;

/**
 * Indicates what types of a data retrieved from a data source should be written to cache.
 *
 * <p>Use {@link #ALL} to cache both local and remote data.
 *
 * <p> Use {@link #NONE} to never cache data.
 *
 * <p> Use {@link #DATA} to cache raw data only.
 *
 * <p> Use {@link #RESOURCE} to cache only the decoded resource data.
 *
 * <p> Use {@link #AUTOMATIC} to choose one of the approaches above based on the
 * data source and encode strategy.
 */
public abstract class DiskCacheStrategy {
  /**
   * Caches both remote and local data to disk.
   */
  public static final DiskCacheStrategy ALL = new DiskCacheStrategy() {
    @Override
    public boolean isDataCacheable() {
      return true;
    }

    @Override
    public boolean isResourceCacheable() {
      return true;
    }

    @Override
    public boolean isDataCacheableFrom(DataSource dataSource) {
      return dataSource == DataSource.REMOTE;
    }

    @Override
    public boolean isResourceCacheableFrom(boolean isFromAlternateCacheKey,
        DataSource dataSource, EncodeStrategy encodeStrategy) {
      return dataSource != DataSource.RESOURCE_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE;
    }
  };

  /**
   * Writes raw data to cache.
   */
  public static final DiskCacheStrategy DATA = new DiskCacheStrategy() {
    @Override
    public boolean isDataCacheable() {
      return true;
    }

    @Override
    public boolean isResourceCacheable() {
      return false;
    }

    @Override
    public boolean isDataCacheableFrom(DataSource dataSource) {
      return dataSource != DataSource.DATA_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE;
    }

    @Override
    public boolean isResourceCacheableFrom(boolean isFromAlternateCacheKey,
        DataSource dataSource, EncodeStrategy encodeStrategy) {
      return false;
    }
  };

  /**
   * Does not cache any data to disk.
   */
  public static final DiskCacheStrategy NONE = new DiskCacheStrategy() {
    @Override
    public boolean isDataCacheable() {
      return false;
    }

    @Override
    public boolean isResourceCacheable() {
      return false;
    }

    @Override
    public boolean isDataCacheableFrom(DataSource dataSource) {
      return false;
    }

    @Override
    public boolean isResourceCacheableFrom(boolean isFromAlternateCacheKey,
        DataSource dataSource, EncodeStrategy encodeStrategy) {
      return false;
    }
  };

  /**
   * Writes resource data to disk.
   */
  public static final DiskCacheStrategy RESOURCE = new DiskCacheStrategy() {
    @Override
    public boolean isDataCacheable() {
      return false;
    }

    @Override
    public boolean isResourceCacheable() {
      return true;
    }

    @Override
    public boolean isDataCacheableFrom(DataSource dataSource) {
      return false;
    }

    @Override
    public boolean isResourceCacheableFrom(boolean isFromAlternateCacheKey,
        DataSource dataSource, EncodeStrategy encodeStrategy) {
      return dataSource != DataSource.RESOURCE_DISK_CACHE && dataSource != DataSource.MEMORY_CACHE;
    }
  };

  /**
   * Chooses the caching behaviour based on the data source and encode strategy.
   */
  public static final DiskCacheStrategy AUTOMATIC = new DiskCacheStrategy() {
    @Override
    public boolean isDataCacheable() {
      return true;
    }

    @Override
    public boolean isResourceCacheable() {
      return true;
    }

    @Override
    public boolean isDataCacheableFrom(DataSource dataSource) {
      return dataSource == DataSource.REMOTE;
    }

    @Override
    public boolean isResourceCacheableFrom(boolean isFromAlternateCacheKey,
        DataSource dataSource, EncodeStrategy encodeStrategy) {
      return
          ((isFromAlternateCacheKey && dataSource == DataSource.DATA_DISK_CACHE)
              || dataSource == DataSource.LOCAL)
          && encodeStrategy == EncodeStrategy.TRANSFORMED;
    }
  };

  /** Returns {@code true} if this request should cache remote data. */
  public abstract boolean isDataCacheable();

  /** Returns {@code true} if this request should cache resource data. */
  public abstract boolean isResourceCacheable();

  /**
   * Returns {@code true} if we should write the retrieved data for the current request to cache.
   *
   * @param dataSource Indicates the DataSource that we attempted to retrieve the original data from
   *                   (ie from the network/cache etc).
   */
  public abstract boolean isDataCacheableFrom(DataSource dataSource);

  /**
   * Returns {@code true} if we should write the decoded, downsampled and/or transformed data for
   * the current request to cache.
   *
   * @param isFromAlternateCacheKey Indicates that this resource was loaded from the cache using an
   *                                alternate cache key.
   * @param dataSource Indicates the DataSource that we attempted to retrieve the original data from
   *                   (eg from the source, from the cache, etc).
   * @param encodeStrategy Indicates how we'll attempt to encode resource data.
   */
  public abstract boolean isResourceCacheableFrom(boolean isFromAlternateCacheKey,
      DataSource dataSource, EncodeStrategy encodeStrategy);
}
