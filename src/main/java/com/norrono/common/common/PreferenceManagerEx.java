/*
 * Reads and writes profile, unit and default-vehicle values stored in PrefsData, and records
 * profile and unit changes with DBModifyManager. The getters return their value in slot 0 of a
 * caller-supplied array, which therefore needs at least one element. They return UnknowFail when
 * PrefsData gives null.
 */
package com.norrono.common.common;

import com.norrono.common.dataprovider.EStatusType;
import com.norrono.common.dataprovider.StaticDataShanghai;
import com.norrono.common.dbhelper.DBModifyManager;
import com.norrono.shanghai.preference.PrefsData;

public class PreferenceManagerEx {

	public static void profileModify() {
		DBModifyManager.staticModifyUpdate( 2, 0, 2 );
	}
	
	public static EStatusType getProfile( StaticDataShanghai.ProfileData pData[] ) {
		pData[0] = (StaticDataShanghai.ProfileData) PrefsData.get(PrefsData.EType.Profile);

		if ( pData[0] == null ) return EStatusType.UnknowFail;

		return EStatusType.Success;
	}
	
	public static EStatusType setProfile( StaticDataShanghai.ProfileData pData ) {
		// Passes on the boolean result of PrefsData.set as Success or UnknowFail.
		if ( PrefsData.set(PrefsData.EType.Profile, pData) )
			return EStatusType.Success;
		else
			return EStatusType.UnknowFail; 
	}
	
	public static void unitsModify() {
		DBModifyManager.staticModifyUpdate( 3, 0, 2 );
	}
	
	public static EStatusType getUnits( StaticDataShanghai.UnitsData uData[] ) {
		uData[0] = (StaticDataShanghai.UnitsData) PrefsData.get(PrefsData.EType.Unit);
			
		if ( uData[0] == null ) return EStatusType.UnknowFail;
		
		return EStatusType.Success;
	}
	
	public static EStatusType setUnits( StaticDataShanghai.UnitsData uData ) {
		if ( PrefsData.set(PrefsData.EType.Unit, uData) )
			return EStatusType.Success;
		else
			return EStatusType.UnknowFail;
	}
	
	// type: 0 = shoes, 1 = bike
	public static long getDefaultVehicle( int type ) {
		// Any type other than 0 or 1 returns 0, which verifyAndSetDefaultVehicle treats as no
		// default. If PrefsData returns null, the unboxing of the Long cast throws
		// NullPointerException.
		long defaultVehicleID = 0;
		
		if( type == 0 ){
			defaultVehicleID = (Long) PrefsData.get(PrefsData.EType.VehicleShoes);
		}
		else if( type == 1 ){
			defaultVehicleID = (Long) PrefsData.get(PrefsData.EType.VehicleBike);
		}
		
		return defaultVehicleID;
	}

	public static void setDefaultVehicle( long id, int type ) {
		// Other type values are ignored. The result of PrefsData.set is discarded, unlike in
		// setProfile and setUnits.
		if( type == 0 ){
			PrefsData.set(PrefsData.EType.VehicleShoes, id);
		}
		else if( type == 1 ){
			PrefsData.set(PrefsData.EType.VehicleBike, id);
		}
		
		return;
	}
}
