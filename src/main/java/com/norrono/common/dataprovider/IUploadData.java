/*
 * Contract for helpers that upload a source object under an id object.
 */
package com.norrono.common.dataprovider;

public interface IUploadData {

	public EStatusType uploadData(Object idObject, Object source);
}
