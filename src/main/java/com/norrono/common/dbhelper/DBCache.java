/*
 * Front for the cache backends: every IDBCache call is passed unchanged to a DBCacheShanghai
 * instance, and its result is handed back. A new backend object is built for each call, so nothing
 * is kept between calls here. Any persistent state lives in the backend's database.
 */
package com.norrono.common.dbhelper;

import com.norrono.common.cache.SHCache.CacheType;

public class DBCache implements IDBCache{
    /**
     * The cache type is accepted but not consulted. Each call returns a new DBCacheShanghai, so
     * callers of any type reach the same SQLite-backed store.
     */
    private IDBCache createDBObj(final CacheType cacheType){
        IDBCache obj = null;

        obj = new DBCacheShanghai();

        return obj;
    }

    @Override
    public boolean isCached(final CacheType cacheType, final Object tage, final Object data, final boolean isForce){
        boolean status = false;
        final IDBCache obj = createDBObj(cacheType);

        if( obj == null )
            status = false;
        else
            status = obj.isCached(cacheType, tage, data, isForce);
        return status;
    }

    @Override
    public boolean updateCacheRecord(final CacheType cacheType, final Object tage, final Object data, final boolean isForce){
        boolean status = false;
        final IDBCache obj = createDBObj(cacheType);

        if( obj == null )
            status = false;
        else
            status = obj.updateCacheRecord(cacheType, tage, data, isForce);
        return status;
    }

    @Override
    public boolean insertCacheRecord(final CacheType cacheType, final Object tage, final Object data, final boolean isForce){
        boolean status = false;
        final IDBCache obj = createDBObj(cacheType);

        if( obj == null )
            status = false;
        else
            status = obj.insertCacheRecord(cacheType, tage, data, isForce);
        return status;
    }

    @Override
    public boolean deleteCacheRecord(final CacheType cacheType, final Object tage, final Object data, final boolean isForce){
        boolean status = false;
        final IDBCache obj = createDBObj(cacheType);

        if( obj == null )
            status = false;
        else
            status = obj.deleteCacheRecord(cacheType, tage, data, isForce);
        return status;
    }

    /**
     * Aging goes to the backend, which in the shown code ages only run and bike statistic rows,
     * whatever type is passed.
     */
    @Override
    public void cacheOldering(final CacheType cacheType){
        final IDBCache obj = createDBObj(cacheType);

        if( obj != null )
            obj.cacheOldering(cacheType);
    }

}
