/*
 * Providers load data by time or by id, then hand out items by type key.
 */
package com.norrono.common.dataprovider;

public interface IStatisticData {
	public Object getDataItem(DataItemSet.IDataItemType itemType);
    public EStatusType parsingData(TimeObj timeObj, boolean isForce);
    public EStatusType parsingData(IDObj idObj, boolean isForce);

}
