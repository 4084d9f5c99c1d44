/*
 * Names the kinds of measured value that select unit conversions and unit labels.
 */
package com.norrono.shanghai.utility;

public enum EUnitType {
	Speed,
	MaxSpeed,
	Cadence,
	Power,
	Distance,
	ShortDistance,
	Weight,
	Height,
	StrideLength,
	StrideRate,
	Pace,
	Calorie,
	HeartRate,
	Temperature,
	CalorieInfat,
}
