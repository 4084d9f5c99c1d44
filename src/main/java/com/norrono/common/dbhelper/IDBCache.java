package com.norrono.common.dbhelper;

import com.norrono.common.cache.SHCache.CacheType;

/**
 * The cache operations that SHCache hands to DBCache and DBCache to its backend.
 */
public interface IDBCache {
	boolean isCached(final CacheType cacheType, final Object tage, final Object data, final boolean isForce);
	boolean updateCacheRecord(final CacheType cacheType, final Object tage, final Object data, final boolean isForce);
	boolean insertCacheRecord(final CacheType cacheType, final Object tage, final Object data, final boolean isForce);
	boolean deleteCacheRecord(final CacheType cacheType, final Object tage, final Object data, final boolean isForce);
	void cacheOldering(final CacheType cacheType);
}
