package com.norrono.shanghai.utility;

/**
 * Passes a data object of any type to the receiver.
 */
public interface IDataPasser {
	/**
	 * Called once for each object passed.
	 */
	public void onDataPass(Object obj);
}
