/*
 * Attribute id strings for ExtensionData pairs, E-prefixed for incoming-call fields and D-prefixed
 * for weather fields.
 */
package com.norrono.ncs;

public class ExtensionDataAttributeValue
{
	public static final String ATTR_INCOMING_CALL_NAME = "E0";
	public static final String ATTR_INCOMING_CALL_NUMBER = "E1";
	public static final String ATTR_INCOMING_CALL_NONE = "E2";
	
    // Code for Weather
    public static final String ATTR_WEATHER_CONDITION = "D0";
    public static final String ATTR_WEATHER_TEMPERATURE = "D1";
}
