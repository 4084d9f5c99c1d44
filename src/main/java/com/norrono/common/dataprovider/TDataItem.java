package com.norrono.common.dataprovider;

/**
 * Mutable single-value holder. getValue returns null until setValue is called.
 */
public class TDataItem <T>
{
	T m_value;
	/**
	 * @return the m_value
	 */
	public T getValue() {
		return m_value;
	}

	/**
	 * @param m_value
	 *            the m_value to set
	 */
	public void setValue(T m_value) {
		this.m_value = m_value;
	}
}
