/*
 * Carries one workout record across an Android Parcel by wrapping it in one of five inner parcel
 * classes, chosen by an integer type code. A constructor sets the shared type, getParcelInstance
 * builds the matching inner object, and writeToParcel writes that code ahead of the inner object's
 * fields, so CREATOR can rebuild the same class on the other side. Each inner class also flattens
 * its record into a HashMap of display values, using getUnitConvertStr for unit-converted numbers.
 */
package com.norrono.shanghai.utility;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norrono.common.dataprovider.DataItemSet;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class ActivityParcel extends DataItemSet implements Parcelable {
	/**
	 * Set by getParcelInstance in both constructors; callers reach the wrapped record through it,
	 * for example with mBP.setData(Object).
	 */
	public BaseParcel mBP = null;
	/**
	 * Type codes 1 to 5. Each selects one inner class in getParcelInstance and is the first int
	 * writeToParcel writes.
	 */
	public static final int track_list = 1;
	public static final int goal_list = 2;
	public static final int run_lap = 3;
	public static final int bike_lap = 4;
	public static final int multisport_lap = 5;
	/**
	 * Static, so every instance shares the type most recently given to a constructor.
	 */
	private static int mType = 0;
	
	/**
	 * Builds an empty wrapper of the given kind; the caller then fills it through
	 * mBP.setData(Object).
	 */
	public ActivityParcel(int type) {
		mType = type;
		mBP = getParcelInstance();
	}
	
	/**
	 * Picks the wrapped class from the type read first from the parcel. A type other than 1 to 5
	 * leaves mBP null.
	 */
	private ActivityParcel(Parcel in) {
		// The type code must be read before anything else because writeToParcel writes it first;
		// the inner class then reads the rest in its own order.
		mType = in.readInt();
		mBP = getParcelInstance();
		mBP.readFromParcel(in);
	}
	
	/**
	 * Reads the static mType, so it must run right after a constructor sets it. The inner classes
	 * are non-static, so each one created here is bound to this ActivityParcel and can call
	 * getUnitConvertStr.
	 */
	private BaseParcel getParcelInstance(){
		mBP = null;
		if (mType == track_list)
			mBP = new DB_TrackList();
		else if (mType == goal_list)
			mBP = new DB_GoalList();
		else if (mType == run_lap)
			mBP = new RunLapParcel();
		else if (mType == bike_lap)
			mBP = new BikeLapParcel();
		else if (mType == multisport_lap)
			mBP = new MultisportLapParcel();
		return mBP;
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Writes the wrapped parcel's type first, then its fields.
		out.writeInt(mBP instanceof DB_TrackList ? track_list : mBP instanceof DB_GoalList ? goal_list
				: mBP instanceof RunLapParcel ? run_lap : mBP instanceof BikeLapParcel ? bike_lap : multisport_lap);
		mBP.writeToParcel(out);
	}
	
	/**
	 * Android calls createFromParcel to rebuild instances; it hands the parcel to the private
	 * constructor, which reads the type code first.
	 */
	public static final Parcelable.Creator<ActivityParcel> CREATOR = new Parcelable.Creator<ActivityParcel>()
	{
		public ActivityParcel createFromParcel(Parcel in) {
			return new ActivityParcel(in);
		}
		
		public ActivityParcel[] newArray(int size) {
			return new ActivityParcel[size];
		}
	};
	
	/**
	 * Converts through Helper.unitConvert with 0 as the third argument, then prints two decimals
	 * only if a fractional part remains: a converted 3.456 gives "3.46" and 5.0 gives "5".
	 * String.format uses the default locale, so the decimal separator can be a comma.
	 */
	public String getUnitConvertStr(Double value, EUnitType type)
	{
		Double unit = Helper.unitConvert(value, type, 0);
		return (unit%1 > 0) ? String.format("%.2f",  unit) : String.valueOf(unit.intValue());
	}
	
	/**
	 * Base of the inner record classes. Every method here does nothing, and getData returns the
	 * wrapper itself rather than the record, unless a subclass overrides it.
	 */
	public class BaseParcel
	{
		public Object getData()
		{
			return this;
		}
		
		public void setData(HashMap<String,Object> item){}
		public void setData(Context c, HashMap<String,Object> item){}
		public void setData(Object o){}
		
		public void writeToParcel(Parcel out){}
		public void readFromParcel(Parcel in){}
	}
	
	/**
	 * Five fields are written and read in the same order: id, name, date text, time, distance. The
	 * date goes out as formatted text and comes back into the date string, not into o.m_date.
	 */
	public class DB_TrackList extends BaseParcel
	{
		public String date;
		public TimesCount o = new TimesCount();
		
		@Override
		public void writeToParcel(Parcel out) {
			out.writeLong(o.m_ID);
			out.writeString(o.m_name);
			// Month, day and time only, with no year, for example "03/07-14:05:09".
			out.writeString(new SimpleDateFormat("MM/dd-HH:mm:ss").format(o.m_date));
			out.writeLong(o.m_time);
			out.writeDouble(o.m_distance);
		}
		
		@Override
		public void readFromParcel(Parcel in) {
            o.m_ID = in.readLong();
            o.m_name = in.readString();
            date = in.readString();
            o.m_time = in.readLong();
            o.m_distance = in.readDouble();
		}
		
		@Override
		public void setData(Object o){
			this.o = (TimesCount) o;
		}
		
		@Override
		public void setData(Context c, HashMap<String,Object> item) {
			// Time is narrowed to int before it is formatted as hh:mm:ss. Distance goes through
			// getUnitConvertStr, and its unit label is stored separately under "unit".
			item.put("id", o.m_ID);
			item.put("name", o.m_name);
			item.put("date", date);
			item.put("time", UiTimer.getTimeStr((int) o.m_time, "hh:mm:ss"));
			item.put("distance", getUnitConvertStr(o.m_distance, EUnitType.Distance));
			item.put("unit", c.getString(Helper.getUnitString(EUnitType.Distance)));
		}
	}
	
	public class DB_GoalList extends BaseParcel
	{
		public String date;
		public TimesCount o = new TimesCount();
		public GoalInfo oGI = new GoalInfo();
		
		// Writes the goal info, but is read back into the TimesCount fields
		@Override
		public void writeToParcel(Parcel out) {
			out.writeLong(oGI.m_ID);
			out.writeString(oGI.m_name);
			// Includes the year, unlike the track list format, and is read back only as the date
			// string.
			out.writeString(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(oGI.m_startDate));
			// Zero placeholders for time and distance keep the layout at the five fields that
			// readFromParcel expects.
			out.writeLong(0);
			out.writeDouble(0.0);
		}
		
		@Override
		public void readFromParcel(Parcel in) {
            o.m_ID = in.readLong();
            o.m_name = in.readString();
            date = in.readString();
            o.m_time = in.readLong();
            o.m_distance = in.readDouble();
		}
		
		@Override
		public void setData(Object o){
			// Stores into oGI, which writeToParcel reads; the display map below uses o, which only
			// readFromParcel fills.
			this.oGI = (GoalInfo) o;
		}
		
		@Override
		public void setData(Context c, HashMap<String,Object> item) {
			item.put("id", o.m_ID);
			item.put("name", o.m_name);
			item.put("date", date);
			item.put("time", UiTimer.getTimeStr((int) o.m_time, "hh:mm:ss"));
			// Distance is truncated to a whole number and the unit label is appended directly, so
			// a converted 12.8 gives "12" followed by the label. There is no separate "unit" entry
			// here.
			item.put("distance", String.format("%d", Helper.unitConvert(o.m_distance, EUnitType.Distance, 0).intValue()) + c.getString(Helper.getUnitString(EUnitType.Distance)));
		}
	}
	
	public class RunLapParcel extends BaseParcel
	{
		RunLap o = new RunLap();
		
		@Override
		public void writeToParcel(Parcel out) {
			// Ten values in a fixed order. readFromParcel must mirror it exactly, because a Parcel
			// is read sequentially and carries no field names.
			out.writeInt((int) o.m_lapNo);
			out.writeLong((long) o.m_time);
			out.writeLong((long) o.m_calorieBurn);
			out.writeLong((long) o.m_strideLength);
			// Pace, stride rate, heart rate, altitude and fat calories travel as floats, and
			// distance travels last as a double.
			out.writeFloat((float) o.m_averagePace);
			out.writeFloat((float) o.m_averageStrideRate);
			out.writeFloat((float) o.m_averageHr);
			out.writeFloat((float) o.m_altitude);
			out.writeFloat((float) o.m_calorieBurnInFate);
			out.writeDouble((double) o.m_distance);
		}
		
		@Override
		public void readFromParcel(Parcel in) {
            o.m_lapNo = in.readInt();
            o.m_time = (long) in.readLong();
            o.m_calorieBurn = (long) in.readLong();
            o.m_strideLength = (long) in.readLong();
            o.m_averagePace = in.readFloat();
            o.m_averageStrideRate = in.readFloat();
            o.m_averageHr = in.readFloat();
            o.m_altitude = in.readFloat();
            o.m_calorieBurnInFate = in.readFloat();
            o.m_distance = in.readDouble();
		}
		
		@Override
		public void setData(Object o){
			this.o = (RunLap) o;
		}
		
		@Override
		public void setData(Context c, HashMap<String,Object> item) {
			// Keys differ from the track list ("dist", "runtime"). Time and calories are stored
			// raw, while heart rate, altitude and fat calories are truncated to int.
			item.put("id", o.m_lapNo);
			item.put("dist", getUnitConvertStr(o.m_distance, EUnitType.Distance));
			item.put("runtime", o.m_time);
			item.put("calorie", o.m_calorieBurn);
			item.put("avg_pace", getUnitConvertStr((double) o.m_averagePace, EUnitType.Pace));
			item.put("avg_stride_rate", o.m_averageStrideRate);
			item.put("stride_length", getUnitConvertStr((double) o.m_strideLength, EUnitType.StrideLength));
			item.put("avg_hr", (int) o.m_averageHr);
			item.put("altitude", (int) o.m_altitude);
			item.put("in_fat", (int) o.m_calorieBurnInFate);
		}
	}
	
	public class BikeLapParcel extends BaseParcel
	{
		BikeLap o = new BikeLap();
		
		@Override
		public void writeToParcel(Parcel out) {
			// Same pattern as RunLapParcel with eleven values: power travels as a long, speeds and
			// cadence as floats, and distance last as a double.
			out.writeInt((int) o.m_lapNo);
			out.writeLong((long) o.m_time);
			out.writeLong((long) o.m_calorieBurn);
			out.writeLong((long) o.m_averagePower);
			out.writeFloat((float) o.m_averageSpeed);
			out.writeFloat((float) o.m_maxSpeed);
			out.writeFloat((float) o.m_averageCadence);
			out.writeFloat((float) o.m_averageHr);
			out.writeFloat((float) o.m_altitude);
			out.writeFloat((float) o.m_calorieBurnInFate);
			out.writeDouble((double) o.m_distance);
		}
		
		@Override
		public void readFromParcel(Parcel in) {
			o.m_lapNo = in.readInt();
            o.m_time = (long) in.readLong();
            o.m_calorieBurn = (long) in.readLong();
            o.m_averagePower = (long) in.readLong();
            o.m_averageSpeed = in.readFloat();
            o.m_maxSpeed = in.readFloat();
            o.m_averageCadence = in.readFloat();
            o.m_averageHr = in.readFloat();
            o.m_altitude = in.readFloat();
            o.m_calorieBurnInFate = in.readFloat();
            o.m_distance = in.readDouble();
		}
		
		@Override
		public void setData(Object o){
			this.o = (BikeLap) o;
		}
		
		@Override
		public void setData(Context c, HashMap<String,Object> item) {
			// Both speeds go through the Speed unit; cadence and power are stored unconverted.
			item.put("id", o.m_lapNo);
			item.put("dist", getUnitConvertStr(o.m_distance, EUnitType.Distance));
			item.put("runtime", o.m_time);
			item.put("calorie", o.m_calorieBurn);
			item.put("avg_speed", getUnitConvertStr((double) o.m_averageSpeed, EUnitType.Speed));
			item.put("max_speed", getUnitConvertStr((double) o.m_maxSpeed, EUnitType.Speed));
			item.put("avg_cadence", o.m_averageCadence);
			item.put("avg_power", o.m_averagePower);
			item.put("avg_hr", (int) o.m_averageHr);
			item.put("altitude", (int) o.m_altitude);
			item.put("in_fat", (int) o.m_calorieBurnInFate);
		}
	}
	
	public class MultisportLapParcel extends BaseParcel
	{
		MultiLap o = new MultiLap();
		
		@Override
		public void writeToParcel(Parcel out) {
			// Combines the run and bike fields. The activity type is written first, before the lap
			// number, and readFromParcel reads it first too.
			out.writeInt((int) o.m_actType);
			out.writeInt((int) o.m_lapNo);
			out.writeLong((long) o.m_time);
			out.writeLong((long) o.m_calorieBurn);
			out.writeLong((long) o.m_averagePower);
			out.writeLong((long) o.m_strideLength);
			out.writeFloat((float) o.m_averagePace);
			out.writeFloat((float) o.m_averageStrideRate);
			out.writeFloat((float) o.m_averageSpeed);
			out.writeFloat((float) o.m_averageCadence);
			out.writeFloat((float) o.m_averageHr);
			out.writeFloat((float) o.m_altitude);
			out.writeFloat((float) o.m_calorieBurnInFate);
			out.writeDouble((double) o.m_distance);
		}
		
		@Override
		public void readFromParcel(Parcel in) {
			o.m_actType = in.readInt();
			o.m_lapNo = in.readInt();
            o.m_time = (long) in.readLong();
            o.m_calorieBurn = (long) in.readLong();
            o.m_averagePower = (long) in.readLong();
            o.m_strideLength = (long) in.readLong();
            o.m_averagePace = in.readFloat();
            o.m_averageStrideRate = in.readFloat();
            o.m_averageSpeed = in.readFloat();
            o.m_averageCadence = in.readFloat();
            o.m_averageHr = in.readFloat();
            o.m_altitude = in.readFloat();
            o.m_calorieBurnInFate = in.readFloat();
            o.m_distance = in.readDouble();
		}
		
		@Override
		public void setData(Object o){
			this.o = (MultiLap) o;
		}
		
		@Override
		public void setData(Context c, HashMap<String,Object> item) {
			// Holds every run and bike display key plus "act_type".
			item.put("act_type", o.m_actType);
			item.put("id", o.m_lapNo);
			item.put("dist", getUnitConvertStr(o.m_distance, EUnitType.Distance));
			item.put("runtime", o.m_time);
			item.put("calorie", o.m_calorieBurn);
			item.put("avg_pace", getUnitConvertStr((double) o.m_averagePace, EUnitType.Pace));
			item.put("avg_speed", getUnitConvertStr((double) o.m_averageSpeed, EUnitType.Speed));
			item.put("avg_cadence", o.m_averageCadence);
			item.put("avg_power", o.m_averagePower);
			item.put("avg_hr", (int) o.m_averageHr);
			item.put("altitude", (int) o.m_altitude);
			item.put("in_fat", (int) o.m_calorieBurnInFate);
			item.put("stride_length", getUnitConvertStr((double) o.m_strideLength, EUnitType.StrideLength));
			item.put("avg_stride_rate", o.m_averageStrideRate);
		}
	}
}
