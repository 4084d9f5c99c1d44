package com.norrono.bbcp;

/**
 * Each key is two ASCII characters, matching the two key bytes that BbcpNotification.pack copies;
 * any extra characters would be dropped.
 */
public class ProfileConstant {
	public final static String UNIT_FORMAT = "UF"; //Unit Format
	public static final String AGE = "PA";	//Person Age
	public static final String GENDER = "PG";	//Person Gender
	public static final String HEIGHT = "PH";	//Person Height
	public static final String WEIGHT = "PW";	//Person Weight
	public static final String UTC_TIME = "UT";	//UTC Time
	public final static String DEIVCE_BIND_KEY = "BK"; //Device BindKey
	public final static String DEIVCE_UUID = "UD"; //Device UUID
	public final static String DEIVCE_MODULE_NAME = "MN"; //Device Module Name
	public final static String DEIVCE_IMAGE_VESION = "IV"; //Device Image version
	public final static String SERVEREE = "SE"; //Serveree
	public final static String SERVEREE_EXPIRE_DATE = "SD";	//Serveree Expire Date
	public final static String DEIVCE_CAPABILITY = "CP"; //Device Capbility
	
}
