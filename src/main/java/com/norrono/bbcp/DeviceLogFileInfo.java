package com.norrono.bbcp;

public class DeviceLogFileInfo {
	public int fileId;
	public byte sportType;
	public boolean isWorkout = false;
	public int workoutId = 0;
	public long activityTime;
	public long activityDistance;
	
	/**
	 * Package-private, so only com.norrono.bbcp creates instances.
	 */
	DeviceLogFileInfo() {
		
	}
}
