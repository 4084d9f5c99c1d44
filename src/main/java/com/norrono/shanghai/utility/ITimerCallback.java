/*
 * Callback contract delivering an integer id and a name string.
 */
package com.norrono.shanghai.utility;

public interface ITimerCallback {
	void CallbackEvent(int id, String name);
}
