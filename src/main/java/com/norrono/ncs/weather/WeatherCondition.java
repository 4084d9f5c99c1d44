/*
 * Plain int codes for weather conditions, numbered 1 to 8; no constant is defined for 0.
 */
package com.norrono.ncs.weather;

public class WeatherCondition {

	public static final int WEATHER_FOGGY = 1;
	public static final int WEATHER_WINDY = 2;
	public static final int WEATHER_CLOUDY = 3;
	public static final int WEATHER_PARTLY_CLOUDY = 4;
	public static final int WEATHER_CLEAR = 5;
	public static final int WEATHER_SUNNY = 6;
	public static final int WEATHER_RAINING = 7;
	public static final int WEATHER_SNOW = 8;
	
}
