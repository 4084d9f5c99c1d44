/*
 * Holds one day's water intake total, its table ID and the manual water log list as items keyed by
 * the nested enum. parsingData passes this instance to a database collector when it gets a Day
 * TimeObj, and getDataItem then returns the items. The force flag is stored first, and ID parsing
 * reports NotSupport.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBStatisticDataFitnessWater;

import java.util.HashMap;
import java.util.Map;

public class StatisticDataFitnessWater extends DataItemSet implements IStatisticData
{
	public enum StaticDataFitnessWaterItemType implements IDataItemType{
		Totalwater,
		WaterTableID,
		WaterManualLogList,
	}
	
	
	/**
	 * The map holds the three field objects under their three constants. A lookup returns the same
	 * instance each time.
	 */
	Map<IDataItemType, Object> m_itemsMap = new HashMap<IDataItemType, Object>();
	
	DILongObj m_totalwater = new DILongObj();
	DILongObj m_waterTableID = new DILongObj();
	DIWaterManualList m_waterManualLogList = new DIWaterManualList();
	
	public boolean m_isforce;
	
	public StatisticDataFitnessWater()
	{
		m_itemsMap.put(StaticDataFitnessWaterItemType.Totalwater, m_totalwater);
		m_itemsMap.put(StaticDataFitnessWaterItemType.WaterTableID, m_waterTableID);
		m_itemsMap.put(StaticDataFitnessWaterItemType.WaterManualLogList, m_waterManualLogList);
	}
	
	@Override
	public Object getDataItem(IDataItemType type) {
		Object objRet = null;
		if(type != null){
			objRet = m_itemsMap.get(type);
		}
		return objRet;
	}

	@Override
	public EStatusType parsingData(TimeObj timeObj, boolean isForce) {
		EStatusType statusRet;
		if(timeObj == null){
			statusRet = EStatusType.UnknowFail;
		}
		else{
			// This runs only for a non-null TimeObj. A null TimeObj returns UnknowFail and leaves
			// the flag as it was.
			m_isforce = isForce;
			// Any tag but Day gives UnknowFail without collecting.
			switch (timeObj.getTimeTag()) {
			case Day:
				ICollectData collectdata = new DBStatisticDataFitnessWater();
				statusRet = collectdata.collectData(timeObj, this);
				break;
			default:
				statusRet = EStatusType.UnknowFail;
				break;
			}
		}
		return statusRet;
	}

	@Override
	public EStatusType parsingData(IDObj idObj, boolean isForce) {
		return EStatusType.NotSupport;
	}
}
