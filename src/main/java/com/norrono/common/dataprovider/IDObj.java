/*
 * Mutable holder for a single long id, zero when none is given.
 */
package com.norrono.common.dataprovider;

public class IDObj {
	public long m_ID = 0;
	public IDObj()
	{
		m_ID = 0;
	}
	public IDObj(long itemID)
	{
		m_ID = itemID;
	}

}
