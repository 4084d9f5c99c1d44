/*
 * Result codes shared by the providers' parsingData methods and the DataProvideOperator entry
 * points.
 */
package com.norrono.common.dataprovider;

public enum EStatusType {
	NotSupport, UnknowFail, Success, Busy,
	DataObjNull, EmptyData, ActRequestData, ActUploadData,
	CommServiceError, JsonDataError, DBError, NetworkError, AuthenticationFail, ProjectError, ServerError, TimeOut
}
