/*
 * Fitness goal provider for a single day that holds sleep, step, calorie and water values in DI*
 * items keyed by GoalDataFitnessItemType. parsingData with a TimeObj tagged Day stores isforce and
 * passes this object to a new DBGoalDataFitness through collectData. Any other tag gives
 * UnknowFail, and id requests give NotSupport.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBGoalDataFitness;

import java.util.HashMap;
import java.util.Map;

public class GoalDataFitness extends DataItemSet implements IStatisticData {
	public boolean m_isforce;

	Map<IDataItemType, Object> m_itemsMap = new HashMap<IDataItemType, Object>();

	/**
	 * Created in field initialisers, which works because this class extends DataItemSet and the
	 * DI* types are its inner classes; the constructor registers each one once in the map.
	 */
	DILongObj m_sleepTime = new DILongObj();
	DIFloatObj m_sleepArchieve = new DIFloatObj();
	DILongObj m_steps = new DILongObj();
	DIFloatObj m_stepsArchieve = new DIFloatObj();
	DILongObj m_calorieBurn = new DILongObj();
	DIFloatObj m_calorieBurnArchieve = new DIFloatObj();
	DILongObj m_calorieRemained = new DILongObj();
	DILongObj m_waterConsume = new DILongObj();

	public GoalDataFitness() {
		m_itemsMap.put(GoalDataFitnessItemType.SleepTime, m_sleepTime);
		m_itemsMap.put(GoalDataFitnessItemType.SleepAchieveRate, m_sleepArchieve);
		m_itemsMap.put(GoalDataFitnessItemType.Steps, m_steps);
		m_itemsMap.put(GoalDataFitnessItemType.StepsAchieveRate, m_stepsArchieve);
		m_itemsMap.put(GoalDataFitnessItemType.CalorieBurn, m_calorieBurn);
		m_itemsMap.put(GoalDataFitnessItemType.CalorieBurnAcheiveRate, m_calorieBurnArchieve);
		m_itemsMap.put(GoalDataFitnessItemType.CalorieRemained, m_calorieRemained);
		m_itemsMap.put(GoalDataFitnessItemType.WaterConsume, m_waterConsume);
	}

	@Override
	public Object getDataItem(IDataItemType type) {
		if (null == type) {
			return null;
		}

		return m_itemsMap.get(type);
	}

	@Override
	public EStatusType parsingData(TimeObj timeOJb, boolean isforce) {
		EStatusType status = EStatusType.UnknowFail;

		if (timeOJb == null) {
			status = EStatusType.UnknowFail;
		} else {
			m_isforce = isforce;
			ICollectData data = null;
			// Only the Day tag has a collector; any other tag ends in UnknowFail, with isforce
			// already stored.
			switch (timeOJb.getTimeTag()) {
			case Day:
				data = new DBGoalDataFitness();
				status = data.collectData(timeOJb, this);
				break;
			default:
				status = EStatusType.UnknowFail;
				break;
			}
		}

		return status;
	}

	@Override
	public EStatusType parsingData(IDObj idObj, boolean isforce) {
		return EStatusType.NotSupport;
	}

	public enum GoalDataFitnessItemType implements IDataItemType {
		SleepTime,
		SleepAchieveRate,
		Steps,
		StepsAchieveRate,
		CalorieBurn,
		CalorieBurnAcheiveRate,
		CalorieRemained,
		WaterConsume
	}
}
