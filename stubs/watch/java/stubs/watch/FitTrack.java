/*
 * Part of the stand-in for the sports watch (a device, not rebuilt): a track it holds, as a real
 * FIT file.
 */
package stubs.watch;

import com.garmin.fit.Activity;
import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.Event;
import com.garmin.fit.EventType;
import com.garmin.fit.File;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Manufacturer;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.Sport;

import java.io.IOException;
import java.nio.file.Files;

/**
 * A track the stand-in watch holds: a real FIT activity file, written with the FIT SDK encoder
 * when the track is made, and the list entry the watch reports for it.
 */
public class FitTrack {
	private static final long FIT_EPOCH = 631065600L; // 1989-12-31T00:00:00Z in Unix seconds

	/** The start time in Unix seconds, which is also the track's file id on the watch. */
	public final int fileId;
	/** FIT sport number (1 running, 2 cycling). */
	public final int sport;
	public final int seconds;
	public final int meters;
	public final byte[] fit;

	/**
	 * A steady activity with one record every 10 s around a start point, one lap and one
	 * session.
	 */
	public FitTrack(int fileId, Sport sport, int seconds, int meters) {
		this.fileId = fileId;
		this.sport = sport.getValue();
		this.seconds = seconds;
		this.meters = meters;
		try {
			java.io.File file = java.io.File.createTempFile("track", ".fit");
			FileEncoder encoder = new FileEncoder(file, Fit.ProtocolVersion.V2_0);
			DateTime start = new DateTime(fileId - FIT_EPOCH);
			DateTime end = new DateTime(fileId - FIT_EPOCH + seconds);
			float speed = (float) meters / seconds;
			boolean running = sport == Sport.RUNNING;

			FileIdMesg fileIdMesg = new FileIdMesg();
			fileIdMesg.setType(File.ACTIVITY);
			fileIdMesg.setManufacturer(Manufacturer.DEVELOPMENT);
			fileIdMesg.setProduct(100);
			fileIdMesg.setSerialNumber(12345L);
			fileIdMesg.setTimeCreated(start);
			encoder.write(fileIdMesg);

			for (int t = 0; t <= seconds; t += 10) {
				RecordMesg record = new RecordMesg();
				record.setTimestamp(new DateTime(fileId - FIT_EPOCH + t));
				// 47.0 N, 8.0 E, heading north-east, in semicircles
				record.setPositionLat((int) ((47.0 + t * speed / 111000.0 * 0.7) * (1L << 31) / 180));
				record.setPositionLong((int) ((8.0 + t * speed / 76000.0 * 0.7) * (1L << 31) / 180));
				record.setDistance(speed * t);
				record.setSpeed(speed);
				record.setAltitude(400f + 20f * (float) Math.sin(t / 300.0));
				record.setHeartRate((short) (running ? 150 : 135));
				record.setCadence((short) (running ? 85 : 90));
				encoder.write(record);
			}

			LapMesg lap = new LapMesg();
			lap.setTimestamp(end);
			lap.setStartTime(start);
			lap.setEvent(Event.LAP);
			lap.setEventType(EventType.STOP);
			lap.setTotalElapsedTime((float) seconds);
			lap.setTotalTimerTime((float) seconds);
			lap.setTotalDistance((float) meters);
			lap.setSport(sport);
			encoder.write(lap);

			SessionMesg session = new SessionMesg();
			session.setTimestamp(end);
			session.setStartTime(start);
			session.setEvent(Event.SESSION);
			session.setEventType(EventType.STOP);
			session.setSport(sport);
			session.setTotalElapsedTime((float) seconds);
			session.setTotalTimerTime((float) seconds);
			session.setTotalMovingTime((float) seconds);
			session.setTotalDistance((float) meters);
			session.setTotalCalories(seconds / 6);
			session.setAvgSpeed(speed);
			session.setMaxSpeed(speed * 1.2f);
			session.setAvgHeartRate((short) (running ? 150 : 135));
			session.setMaxHeartRate((short) (running ? 172 : 160));
			if (running) {
				session.setAvgRunningCadence((short) 85);
				session.setMaxRunningCadence((short) 92);
			} else {
				session.setAvgCadence((short) 90);
				session.setMaxCadence((short) 105);
				session.setAvgPower(180);
				session.setMaxPower(320);
			}
			session.setTotalAscent(40);
			session.setTotalDescent(40);
			session.setFirstLapIndex(0);
			session.setNumLaps(1);
			encoder.write(session);

			ActivityMesg activity = new ActivityMesg();
			activity.setTimestamp(end);
			activity.setTotalTimerTime((float) seconds);
			activity.setNumSessions(1);
			activity.setType(Activity.MANUAL);
			activity.setEvent(Event.ACTIVITY);
			activity.setEventType(EventType.STOP);
			encoder.write(activity);
			encoder.close();

			fit = Files.readAllBytes(file.toPath());
			file.delete();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
