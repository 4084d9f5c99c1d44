/*
 * Caches the unit and profile settings in static fields loaded from Prefs, and exposes them, plus
 * account and vehicle values, through set and get keyed by EType. Create must run first, since
 * every accessor reads mContext and the cached objects. Incoming data is written to Prefs only
 * when its modifyTime is newer than the cached one, after which the cache is reloaded from Prefs.
 * Local edits are stamped with the current time through the ByPrefs methods. Getters return
 * clones, and the unit choice is pushed to Helper after each unit reload that changes it.
 */
package com.norrono.shanghai.preference;

import android.content.Context;

import com.norrono.common.dataprovider.StaticDataShanghai.HRZoneItem;
import com.norrono.common.dataprovider.StaticDataShanghai.HRZoneItemType;
import com.norrono.common.dataprovider.StaticDataShanghai.ProfileData;
import com.norrono.common.dataprovider.StaticDataShanghai.UnitsData;
import com.norrono.shanghai.R;
import com.norrono.shanghai.common.Prefs;
import com.norrono.shanghai.utility.Helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

public class PrefsData {

	public static final int GENDER_Female = 0;
	public static final int GENDER_Male = 1;
	
	public static final int UNIT_Metric = 0;
	public static final int UNIT_Imperial = 1;
	
	public static enum EType {
		Unknown,
		Unit,
		Profile,
		VehicleBike,
		VehicleShoes,
		UserAccount
	}
	
	/**
	 * Static state shared by all callers; it is set by Create and assumed non-null everywhere
	 * else.
	 */
	private static Context mContext;
	private static CloneUnit mUnit;
	private static CloneProfile mProfile;
	
	PrefsData() {}
	
	public static void Create(Context context)
	{
		mContext = context;
		mUnit = new CloneUnit();
		mProfile = new CloneProfile();

		getUnit();
		getProfile();
		setSystemUnit();
	}
	
	/**
	 * Always returns true. The cast follows the type, so obj must be a Long, String, UnitsData or
	 * ProfileData to match, and Unknown is ignored.
	 */
	public static boolean set(EType type, Object obj)
	{
		switch (type) {
		case VehicleBike:
			setVehicle(EType.VehicleBike, (Long) obj);
			break;
		case VehicleShoes:
			setVehicle(EType.VehicleShoes, (Long) obj);
			break;
		case UserAccount:
			setUserAccount((String) obj);
			break;
		case Unit:
			setUnit((UnitsData) obj);
			break;
		case Profile:
			setProfile((ProfileData) obj);
			break;
			default:
				break;
		}

		return true;
	}
	
	/**
	 * Returns null for Unknown; the caller casts according to the type it asked for.
	 */
	public static Object get(EType type)
	{
		Object object = null;
		
		switch (type) {
		case VehicleBike:
			object = getVehicle(EType.VehicleBike);
			break;
		case VehicleShoes:
			object = getVehicle(EType.VehicleShoes);
			break;
		case UserAccount:
			object = getUserAccount();
			break;
		case Unit:
			object = getUnit();
			break;
		case Profile:
			object = getProfile();
			break;
			default:
				break;
		}
		
		return object;
	}

	private static long getTimeStamp()
	{
		Calendar calendar= Calendar.getInstance();
		return calendar.getTimeInMillis();	
	}
	
	private static void setTimeStampToPrefs(String key, long value)
	{
		Prefs.setValue(value, mContext, key);
	}

	private static void setUserAccount(String account)
	{
		Prefs.setValue(account, mContext, "login_account");
	}
	private static String getUserAccount()
	{
		String value = (String) Prefs.getValue("", mContext, "login_account", R.string.login_account);		
		return value;
	}
	
	private static void setSystemUnit()
	{
		Helper.setUnitType(mUnit.unit);
	}
	
	public static boolean setUnit(UnitsData data) {

		// Older or equal data is ignored yet still reported as true. For example, a cached time of
		// 1000 and an incoming time of 900 leaves Prefs untouched.
		if (data.modifyTime > mUnit.modifyTime)
		{
			// The unit is stored as its display text, which getUnit later compares back against
			// R.string.Metric.
			int id = (data.unit == UNIT_Metric) ? R.string.Metric : R.string.Imperial;
			Prefs.setValue((String) mContext.getResources().getText(id), mContext, "unit_unit");
			setTimeStampToPrefs("unit_timestamp", data.modifyTime);
			getUnit();
			setSystemUnit();
		}
		
		return true;
	}
	
	public static boolean setUnitByPrefs()
	{
		// Stamps the current time so that, given the comparison in setUnit, a local change
		// outranks incoming data whose modifyTime is older.
		setTimeStampToPrefs("unit_timestamp", getTimeStamp());
		getUnit();
		setSystemUnit();
		
		return true;
	}
	
	public static UnitsData getUnit()
	{
		String unit = (String) Prefs.getValue("", mContext, "unit_unit", R.string.unit_default);
		// Any stored text other than the current Metric string reads as Imperial.
		mUnit.unit = unit.equals((String) mContext.getResources().getText(R.string.Metric)) ? UNIT_Metric : UNIT_Imperial;
		mUnit.modifyTime = (long) Prefs.getValue((long) 0, mContext, "unit_timestamp", R.string.time_default);
		
		Helper.log("getUnit", "unit->" + mUnit.unit);
        Helper.log("getUnit", "modifyTime->" + mUnit.modifyTime);
		
		// If cloning fails, a new default CloneUnit is returned instead of the cached values.
		CloneUnit unitData = new CloneUnit();
		try {
			unitData = (CloneUnit) mUnit.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return unitData;
	}

	public static boolean setProfile(ProfileData data) {
		
		// Same newer-only rule as setUnit. On a write every field is replaced and the cache is
		// reloaded through getProfile.
		if (data.modifyTime > mProfile.modifyTime)
		{
			int id = (data.gender == GENDER_Female) ? R.string.Female : R.string.Male;
			Prefs.setValue((String) mContext.getResources().getText(id), mContext, "profile_gender");
			Prefs.setValue(data.name, mContext, "profile_name");
			// Weight and height are stored truncated to int.
			Prefs.setValue((int) data.weight, mContext, "profile_weight");
			Prefs.setValue((int) data.height, mContext, "profile_height");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			// This pattern must match the one getProfile parses with, or the birthday will fail to
			// read back.
			Prefs.setValue(sdf.format(data.birthday), mContext, "profile_birthday");
			setTimeStampToPrefs("profile_timestamp", data.modifyTime);
			
			// Each zone is stored under its key's string form plus _high or _low, the same keys
			// getProfile reads for Z1 to Z7. Zones missing from the map keep their earlier stored
			// values.
			Iterator<?> iter = data.HRZoneData.entrySet().iterator();
			while (iter.hasNext())
			{
				@SuppressWarnings("unchecked")
				Map.Entry<HRZoneItemType, HRZoneItem> entry = (Map.Entry<HRZoneItemType, HRZoneItem>) iter.next();
				Object key = entry.getKey();
				HRZoneItem val = entry.getValue();
				
				Helper.log("setProfile", "key->" + key + " value(h)->" + val.high +
						" value(l)->" + val.low);

				Prefs.setValue(val.high, mContext, key + "_high");
				Prefs.setValue(val.low, mContext, key + "_low");
			}
			
			getProfile();
		}
		return true;
	}
	
	public static boolean setProfileByPrefs()
	{
		setTimeStampToPrefs("profile_timestamp", getTimeStamp());
		getProfile();
		
		return true;
	}
	
	public static ProfileData getProfile()
	{
		String gender = (String) Prefs.getValue("", mContext, "profile_gender", R.string.gender_default);
		mProfile.gender = gender.equals((String) mContext.getResources().getText(R.string.Female)) ? GENDER_Female : GENDER_Male;
		mProfile.name =	(String) Prefs.getValue("", mContext, "profile_name", R.string.name_default);
		mProfile.weight = (int) Prefs.getValue(0, mContext, "profile_weight", R.integer.weight_default);
		mProfile.height = (int) Prefs.getValue(0, mContext, "profile_height", R.integer.height_default);

		String strBirthday = (String) Prefs.getValue("", mContext, "profile_birthday", R.string.birthday_default);
		
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			// On a parse error the birthday keeps whatever value the cached profile already had.
			mProfile.birthday = sdf.parse(strBirthday);
		}
		catch (ParseException ex) {
			Helper.log("ParseException", "profile_birthday->" + ex);
		}
		
		mProfile.modifyTime =	(long) Prefs.getValue((long) 0, mContext, "profile_timestamp", R.string.time_default);

		Helper.log("getProfile", "name->" + mProfile.name);
		Helper.log("getProfile", "gender->" + mProfile.gender);
		Helper.log("getProfile", "weight->" + mProfile.weight);
		Helper.log("getProfile", "height->" + mProfile.height);
		Helper.log("getProfile", "birthday->" + mProfile.birthday);
		Helper.log("getProfile", "modifyTime->" + mProfile.modifyTime);

		// All seven zones are reloaded on every call, so HRZoneData holds each of them afterwards.
		HRZoneItemType[] zit = {
				HRZoneItemType.HRZONE_Z1,
				HRZoneItemType.HRZONE_Z2,
				HRZoneItemType.HRZONE_Z3,
				HRZoneItemType.HRZONE_Z4,
				HRZoneItemType.HRZONE_Z5,
				HRZoneItemType.HRZONE_Z6,
				HRZoneItemType.HRZONE_Z7
			};
		
		for (int i = 0; i < (zit.length); i++)
		{
			HRZoneItem item = new HRZoneItem();
			item.high = (int) Prefs.getValue(0, mContext, zit[i] + "_high", R.integer.weight_default);
			item.low = (int) Prefs.getValue(0, mContext, zit[i] + "_low", R.integer.weight_default);
			
			Helper.log("getProfile", "key->" + zit[i] +
					" value(h)->" + item.high + " value(l)->" + item.low);

			mProfile.HRZoneData.put(zit[i], item);
		}
		
		mProfile.HRZoneData.keySet();
		
		CloneProfile profileData = new CloneProfile();
		try {
			// Callers get a copy; a failed clone yields an empty CloneProfile.
			profileData = (CloneProfile) mProfile.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return profileData;
	}

	private static void setVehicle(EType type, Long value)
	{
		// Any type other than VehicleBike writes the shoes key.
		if (type == EType.VehicleBike)
			Prefs.setValue(value, mContext, "vehicle_bike");
		else
			Prefs.setValue(value, mContext, "vehicle_shoes");
	}
	
	private static Long getVehicle(EType type)
	{
		Long value;
		
		if (type == EType.VehicleBike)
			value = (Long) Prefs.getValue((long) 0, mContext, "vehicle_bike", R.integer.vehicle_bike_default);
		else
			value = (Long) Prefs.getValue((long) 0, mContext, "vehicle_shoes", R.integer.vehicle_shoes_default);
		
		return value;
	}
	
	/**
	 * Makes the shared data types cloneable so the getters can hand out copies instead of the
	 * cached objects.
	 */
	private static class CloneUnit extends UnitsData implements Cloneable {
		@Override public Object clone() throws CloneNotSupportedException { return super.clone(); }
	}

	private static class CloneProfile extends ProfileData implements Cloneable {
		@Override public Object clone() throws CloneNotSupportedException { return super.clone(); }
	}
}
