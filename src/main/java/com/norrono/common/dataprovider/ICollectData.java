/*
 * Contract for helpers that fill or update a target from an id object.
 */
package com.norrono.common.dataprovider;

public interface ICollectData {
	public EStatusType collectData(Object idObject, Object target);
	public EStatusType updateData(Object idObject, Object target);

}
