/*
 * Callback contract delivering an EStatusType with an untyped payload object.
 */
package com.norrono.shanghai.utility;

import com.norrono.common.dataprovider.EStatusType;

public interface IDataCallback {
	void CallbackEvent(EStatusType type, Object data);
}
