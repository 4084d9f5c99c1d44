/*
 * Provider for static data (shoes, bikes, profile and unit setting) that loads it by id through
 * DBStaticDataShanghai and uploads all of it in one call. parsingData passes this object to the
 * helper as the target. It then rebinds the item map to the current field values, which
 * getDataItem reads by StaticDataItemType. Before parsingData runs, the four keys map to null.
 * Uploading supports only the All type, which lists the four database data types for the helper.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBStaticDataShanghai;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StaticDataShanghai implements IStatisticData{
    public static enum StaticDataItemType implements DataItemSet.IDataItemType {
    	ShoesList,
    	BikeList,
    	Profile,
    	Units,
    	All
    }
    
    public static class ShoesData
    {
    	public long id = 0;
    	public String name = "";
    	public double distance = 0;
    	public int retired = 0;
    	public long modifyTime = 0;
    }
    
    public static class BikeData
    {
    	public long id = 0;
    	public String name = "";
    	public double distance = 0;
    	public int retired = 0;
    	public long modifyTime = 0;
    }
    
    public static class ProfileData
    {
    	public String name = "";
    	public float height = 0;
    	public float weight = 0;
    	public float heightI = 0;
    	public float weightI = 0;    	
    	public Date birthday = new Date();
    	public int gender = 0;
    	/**
    	 * Heart-rate zone bounds keyed by zone; starts empty.
    	 */
    	public Map<HRZoneItemType, HRZoneItem> HRZoneData = new HashMap<HRZoneItemType, HRZoneItem>();
    	public long modifyTime = 0;
    	public int maxHR = 0;
    }
    
    public static class UnitsData
    {
    	public int unit = 0;
    	public long modifyTime = 0;
    }
    
    public static class HRZoneItem
    {
    	public int high;
    	public int low;
    }
    
    public enum HRZoneItemType{
        HRZONE_Non,
        HRZONE_Z1,
        HRZONE_Z2,
        HRZONE_Z3,
        HRZONE_Z4,
        HRZONE_Z5,
        HRZONE_Z6,
        HRZONE_Z7
        
    }
    
    public List<ShoesData> m_shoesDataList = null;
    public List<BikeData> m_bikeDataList = null;
    private ProfileData m_profile = null;
    private UnitsData m_units = null;
    /**
     * Holds the references captured when each entry was put, so reassigning a field does not
     * change what getDataItem returns until the entries are put again.
     */
    Map<DataItemSet.IDataItemType, Object> m_itemsMap = new HashMap<DataItemSet.IDataItemType, Object>();
    public boolean m_isForceSkipLocal = false;
    public boolean m_isforce;
    
    
    
    public StaticDataShanghai()
    {
    	// The fields are still null here, so these entries only fix the key set; All is never put
    	// and always looks up as null.
    	m_itemsMap.put(StaticDataItemType.ShoesList, m_shoesDataList);
    	m_itemsMap.put(StaticDataItemType.BikeList, m_bikeDataList);
    	m_itemsMap.put(StaticDataItemType.Profile, m_profile);
        m_itemsMap.put(StaticDataItemType.Units, m_units);

    }
    
    public StaticDataShanghai(boolean isForceSkipLocal)
    {
       	this();
       	m_isForceSkipLocal = isForceSkipLocal;       	
    }
	
	@Override
	public Object getDataItem(DataItemSet.IDataItemType itemType) {
		Object item = null;
		if (itemType == null)
		{
			return item;
		}
		
        item = m_itemsMap.get(itemType);   	
        return item;
	}

	/**
	 * Loading by time is not offered; this returns UnknowFail whatever the arguments.
	 */
	@Override
	public EStatusType parsingData(TimeObj timeObj, boolean isForce) {
		// not support
        return EStatusType.UnknowFail;
	}

    
    @Override
    public EStatusType parsingData(IDObj idObj,  boolean isForce) {
        EStatusType statue = EStatusType.Success;
        if (idObj == null)
        {
        	statue = EStatusType.UnknowFail;
        	return statue;
        }
        
        m_isforce = isForce;
        ICollectData parseData = new DBStaticDataShanghai();
        statue = parseData.collectData(idObj, (IStatisticData)this);
        // Re-puts each field after collection, whatever the status, so lookups see lists or
        // objects the helper may have assigned; without this the map would keep the null values
        // from construction.
        m_itemsMap.put(StaticDataItemType.ShoesList, m_shoesDataList);
        m_itemsMap.put(StaticDataItemType.BikeList, m_bikeDataList);
        m_itemsMap.put(StaticDataItemType.Profile, m_profile);
        m_itemsMap.put(StaticDataItemType.Units, m_units);
        return statue;
    }
    
    public EStatusType uploadStaticData(StaticDataItemType uploadType, Object paramObj)
    {
        // Stays UnknowFail if building or running the upload throws IOException.
        EStatusType status = EStatusType.UnknowFail;
        
        List<DBStaticDataShanghai.DBStaticDataType> dataTypeList = new ArrayList<DBStaticDataShanghai.DBStaticDataType>();
        if (uploadType == StaticDataItemType.All)
        {
            try {
            	dataTypeList.add(DBStaticDataShanghai.DBStaticDataType.DBStaticDataType_Shoes);
            	dataTypeList.add(DBStaticDataShanghai.DBStaticDataType.DBStaticDataType_Bikes);
            	dataTypeList.add(DBStaticDataShanghai.DBStaticDataType.DBStaticDataType_Profile);
            	dataTypeList.add(DBStaticDataShanghai.DBStaticDataType.DBStaticDataType_Units);            	
                // The list names all four data types; paramObj goes to the helper unchanged.
                status = new DBStaticDataShanghai(dataTypeList).uploadStaticData( paramObj);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else
        {
            // Any type other than All, including a null uploadType, is rejected without creating a
            // helper.
            status = EStatusType.NotSupport;
        }
        
        return status;
    }
    
    /**
     * Inner class, so instances need an enclosing StaticDataShanghai, as in the no-argument upload
     * below.
     */
    public class StaticDataShanghaiParamObj
    {
        public boolean isAutoCreateThread;
    }
    
    public EStatusType uploadStaticData()
    {
        StaticDataShanghaiParamObj aParamObj = new StaticDataShanghaiParamObj();
        // Default upload covers all data types with isAutoCreateThread set to false.
        aParamObj.isAutoCreateThread = false;
        return uploadStaticData(StaticDataItemType.All, aParamObj);
    }
}
