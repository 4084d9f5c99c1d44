/*
 * Vehicle managers for shoes and bikes that forward every operation to a per-item database manager
 * from DBStaticDataShanghai. Each subclass constructor builds that manager for the given item id
 * after the base constructor stores the id. The base methods rely on a subclass having set
 * m_dbManager. The manager classes are inner classes, so creating one needs a StaticDataManager
 * instance.
 */
package com.norrono.common.dataprovider;

import android.database.sqlite.SQLiteDatabase;

import com.norrono.common.dbhelper.DBStaticDataShanghai;

public class StaticDataManager {
    
    public static enum StaticDataManagerStatus
    {
        Success,
        UnknowError,
        DBError
    }
    
    public static class VehicleDataUpdateObj
    {
        /**
         * Distance carried to the database manager's update.
         */
        public double distance;
    }
    
    public interface IVehicleManager
    {
        public long create(String name);
        public long create(String name, SQLiteDatabase db);
        public EStatusType rename(String name);
        public EStatusType setRetired(boolean isRetired);
        public EStatusType update(VehicleDataUpdateObj dataItem);
        public EStatusType delete();
        
        public double getDistance();
    }
    
    public abstract class VehicleManagerBase implements IVehicleManager
    {
        /**
         * Left null by the base constructor; each subclass assigns it, and every base method
         * dereferences it.
         */
        DBStaticDataShanghai.DBVehicleManagerBase m_dbManager = null;
        protected long m_ID = 0;
        
        VehicleManagerBase(long id)
        {
            m_ID = id;
        }

        public long create(String name)
        {
            return m_dbManager.create(name);
        }
        
        public long create(String name, SQLiteDatabase dbHandle)
        {
            return m_dbManager.create(name, dbHandle);
        }

        public EStatusType rename(String name)
        {
            return m_dbManager.rename(name);
        }
        
        public EStatusType setRetired(boolean isRetired)
        {
            return m_dbManager.setRetired(isRetired);
        }
        
        public EStatusType update(VehicleDataUpdateObj dataItemObj)
        {
            return m_dbManager.update(dataItemObj);
        }
        
        public EStatusType delete()
        {
            return m_dbManager.delete();
        }
        
        public double getDistance()
        {
            return m_dbManager.getDistance();
        }
    }
    
    public class ShoesDataManager extends VehicleManagerBase
    {
        public ShoesDataManager(long itemID)
        {
            super(itemID);
            // DBShoesDataManager is an inner class of DBStaticDataShanghai, so a new outer
            // instance is created just to construct it; it receives the same id as m_ID.
            m_dbManager = new DBStaticDataShanghai().new DBShoesDataManager(itemID);
        }
    
    }
    
    public class BikesDataManager extends VehicleManagerBase
    {
        public BikesDataManager(long itemID)
        {
            super(itemID);
            // Same pattern, building the bike database manager for this id.
            m_dbManager = new DBStaticDataShanghai().new DBBikesDataManager(itemID);
        }
        
    }
    

}
