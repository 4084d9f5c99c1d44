/*
 * Stub IDBCache backend. Every query and update reports false, and aging does nothing, so it
 * touches no storage. DBCache's factory returns only DBCacheShanghai, so DBCache never reaches
 * this class.
 */
package com.norrono.common.dbhelper;

import com.norrono.common.cache.SHCache.CacheType;

public class DBCacheFitness implements IDBCache{

    @Override
    public boolean isCached(final CacheType cacheType, final Object tage, final Object data, final boolean isForce){
        boolean status = false;
        return status;
    }

    @Override
    public boolean updateCacheRecord(final CacheType cacheType, final Object tage, final Object data, final boolean isForce){
        boolean status = false;
        return status;
    }

    @Override
    public boolean insertCacheRecord(final CacheType cacheType, final Object tage, final Object data, final boolean isForce){
        boolean status = false;
        return status;
    }

    @Override
    public boolean deleteCacheRecord(final CacheType cacheType, final Object tage, final Object data, final boolean isForce){
        boolean status = false;
        return status;
    }

    @Override
    public void cacheOldering(final CacheType cacheType){}
}
