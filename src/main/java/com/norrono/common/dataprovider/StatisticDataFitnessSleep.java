/*
 * Holds one day's sleep statistics as item objects registered under the nested enum. They cover
 * sleep time, light and deep sleep, fall-asleep, in-bed, awake and wake-up values, efficiency,
 * goal, water consumed, a table ID and a manual sleep log list. The flow is to construct the
 * object, call parsingData with a Day TimeObj so a database collector gets this instance, and then
 * read the items with getDataItem. The force flag is recorded on the instance first, so it is
 * visible during collection. Parsing by ID reports NotSupport.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBStatisticDataFitnessSleep;

import java.util.HashMap;
import java.util.Map;

public class StatisticDataFitnessSleep extends DataItemSet implements IStatisticData {
    /**
     * The constructor registers one object under each of these twelve constants. Every constant
     * resolves to an item.
     */
    public enum StaticDataFitnessSleepItemType implements IDataItemType {
        SleepTime,
        LightSleep,
        DeepSleep,
        FallAsleep,
        InBed,
        Awake,
        WakeUp,
        SleepEfficiency,
        DailySleepGoal,
        WaterConsume,
        SleepTableID,
        SleepManuelLogList,
    }


    /**
     * The values are the field objects themselves, so an item read through getDataItem is the one
     * the collector worked on.
     */
    Map<IDataItemType, Object> m_itemsMap = new HashMap<IDataItemType, Object>();

    DILongObj m_sleepTime = new DILongObj();
    DILongObj m_lightSleep = new DILongObj();
    DILongObj m_deepSleep = new DILongObj();
    DILongObj m_fallAsleep = new DILongObj();
    DILongObj m_inBed = new DILongObj();
    DILongObj m_awake = new DILongObj();
    DILongObj m_wakeUp = new DILongObj();
    /**
     * Efficiency is the only float item here. A caller must cast it to DIFloatObj, not DILongObj.
     */
    DIFloatObj m_sleepEfficiency = new DIFloatObj();
    DILongObj m_dailySleepGoal = new DILongObj();
    DILongObj m_waterConsume = new DILongObj();
    DILongObj m_sleepTableID = new DILongObj();
    /**
     * This list is registered under the key SleepManuelLogList, spelled that way in the enum.
     */
    DISleepManualList m_sleepManuaLoglList = new DISleepManualList();
    public boolean m_isforce;

    public StatisticDataFitnessSleep() {
        m_itemsMap.put(StaticDataFitnessSleepItemType.SleepTime, m_sleepTime);
        m_itemsMap.put(StaticDataFitnessSleepItemType.LightSleep, m_lightSleep);
        m_itemsMap.put(StaticDataFitnessSleepItemType.DeepSleep, m_deepSleep);
        m_itemsMap.put(StaticDataFitnessSleepItemType.FallAsleep, m_fallAsleep);
        m_itemsMap.put(StaticDataFitnessSleepItemType.InBed, m_inBed);
        m_itemsMap.put(StaticDataFitnessSleepItemType.Awake, m_awake);
        m_itemsMap.put(StaticDataFitnessSleepItemType.WakeUp, m_wakeUp);
        m_itemsMap.put(StaticDataFitnessSleepItemType.SleepEfficiency, m_sleepEfficiency);
        m_itemsMap.put(StaticDataFitnessSleepItemType.DailySleepGoal, m_dailySleepGoal);
        m_itemsMap.put(StaticDataFitnessSleepItemType.WaterConsume, m_waterConsume);
        m_itemsMap.put(StaticDataFitnessSleepItemType.SleepTableID, m_sleepTableID);
        m_itemsMap.put(StaticDataFitnessSleepItemType.SleepManuelLogList, m_sleepManuaLoglList);
    }

    @Override
    public Object getDataItem(IDataItemType type) {
        Object objRet = null;
        if (type != null) {
            // A constant from another item enum is not a key here, so it returns null, just as a
            // null type does.
            objRet = m_itemsMap.get(type);
        }
        return objRet;
    }

    @Override
    public EStatusType parsingData(TimeObj timeObj, boolean isForce) {
        EStatusType statusRet;
        if (timeObj == null) {
            statusRet = EStatusType.UnknowFail;
        } else {
            m_isforce = isForce;
            // Only a Day tag reaches the collector. A Month TimeObj, for example, returns
            // UnknowFail with the items unchanged.
            switch (timeObj.getTimeTag()) {
                case Day:
                    ICollectData collectdata = new DBStatisticDataFitnessSleep();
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
