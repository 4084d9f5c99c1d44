/*
 * Static entry points for cache records. Each method builds a new DBCache and hands it the cache
 * type, tag, input data and force flag unchanged, then returns its result, so this class keeps no
 * state between calls. CacheType names the categories a caller picks for those calls.
 */
package com.norrono.common.cache;

import com.norrono.common.dbhelper.DBCache;

public class SHCache {
	/**
	 * Passed straight through as the first argument of every DBCache call here.
	 */
	public enum  CacheType
	{
		CacheType_Shanghai,
		CacheType_StatisticRun,
        CacheType_StatisticBike,
        CacheType_StatisticMulti,
		CacheType_GoalRun,
        CacheType_GoalBike,
        CacheType_TrackRun,
        CacheType_TrackBike,
        CacheType_TrackMulti,
		CacheType_TrendRun,
        CacheType_TrendBike,
		CacheType_TrendTotal,
		CacheType_TrendMulti,
		CacheType_GoalFitness,
        CacheType_TrendFitness,
		CacheType_Static,
		CacheType_TrendEx,
	}
	
	//For Cache
	public static boolean isCached(CacheType eType, Object iTage, Object InputData, boolean isForce){
		return ((new DBCache()).isCached(eType, iTage, InputData, isForce));
	}
	
    public static boolean updateCacheRecord(CacheType eType, Object iTage, Object InputData, boolean isForce){
    	return ((new DBCache()).updateCacheRecord(eType, iTage, InputData, isForce));
	}
	
	public static boolean insertCacheRecord(CacheType eType, Object iTage, Object InputData, boolean isForce){
    	return ((new DBCache()).insertCacheRecord(eType, iTage, InputData, isForce));
	}
    public static boolean deleteCacheRecord(CacheType eType, Object iTage, Object InputData, boolean isForce){
    	return ((new DBCache()).deleteCacheRecord(eType, iTage, InputData, isForce));
	}
    /**
     * Unlike the other four, this takes only the type and reports no result.
     */
    public static void cacheOldering(CacheType eType){
    	(new DBCache()).cacheOldering(eType);
	}
}
