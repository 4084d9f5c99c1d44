package com.norrono.common.dbhelper;

/**
 * Base of the trend chart tables: one row per chart value, linked to its trend summary row by
 * trend_id. T is the type of the values the chart holds.
 */
public class TDBTrendChartTable<T> implements IDBTable {
	public static final String id = "id";
	public static final String trendId = "trend_id";
	public static final String idx = "idx";
	public static final String value = "value";

	public final String m_tableName;

	TDBTrendChartTable(String tableName){
		m_tableName = tableName;
	}

	@Override
	public String getCreateTableStr() {
		return "CREATE TABLE IF NOT EXISTS "+m_tableName+"("+
				id+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
				trendId+" INTEGER,"+
				idx+" INTEGER,"+
				value+" REAL"+
				")";
	}
}
