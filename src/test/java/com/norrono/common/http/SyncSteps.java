package com.norrono.common.http;

import android.app.Application;
import android.preference.PreferenceManager;

import com.norrono.common.common.GlobalInfo;
import com.norrono.common.dataprovider.DataItemSet;
import com.norrono.common.dataprovider.IStatisticData;
import com.norrono.common.dataprovider.TDataItem;
import com.norrono.common.dataprovider.TimeObj;
import com.norrono.common.dbhelper.DBDevTrackDataBike;
import com.norrono.common.dbhelper.DBDevTrackDataMulti;
import com.norrono.common.dbhelper.DBDevTrackDataRun;
import com.norrono.common.devicemanager.TrackInfoMaker;
import com.norrono.shanghai.AppHost;
import com.norrono.shanghai.preference.PrefsData;
import com.norrono.shanghai.util.NorronoTrack;
import com.norrono.shanghai.utility.DataProvider;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

/** Steps the server sync tests share: requests as the screens make them and the device job's track conversion. */
final class SyncSteps {
	private SyncSteps() {
	}

	/** Unix seconds of 08:00 local time on the day (month 1-12). */
	static int localTime(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day, 8, 0, 0);
		return (int) (calendar.getTimeInMillis() / 1000);
	}

	static TimeObj month(int year, int month) {
		return new TimeObj(TimeObj.TimeTag.Month, year, month, 0, 0);
	}

	/** DataProvider.Download with a period (month statistics, trend), as DashBoard and Trend ask. */
	static AppHost.Result download(int type, int actType, TimeObj time, boolean forceReload) {
		AppHost.Result result = new AppHost.Result();
		DataProvider.Download(type, actType, time, result, forceReload);
		return result.await();
	}

	/** DataProvider.Download of one track or goal, as DashBoardActDetail and DashBoardGoal ask. */
	static AppHost.Result download(int type, int actType, long id, boolean forceReload) {
		AppHost.Result result = new AppHost.Result();
		DataProvider.Download(type, actType, result, id, forceReload);
		return result.await();
	}

	/** Shoes (actType 2) or bikes, as PrefsEquip asks. */
	static AppHost.Result equipment(int actType) {
		AppHost.Result result = new AppHost.Result();
		DataProvider.Download(DataProvider.EQUIP, actType, result);
		return result.await();
	}

	/** The value of one item of the data a request handed back. */
	static Object value(AppHost.Result result, DataItemSet.IDataItemType type) {
		return ((TDataItem<?>) ((IStatisticData) result.data).getDataItem(type)).getValue();
	}

	/** The upload of local edits that pull-to-refresh starts. */
	static AppHost.Result upload() {
		AppHost.Result result = new AppHost.Result();
		DataProvider.Download(DataProvider.UPLOAD, 0, result);
		return result.await();
	}

	/** The same account on a phone without the app's data: database, settings and files gone. */
	static void freshPhone() {
		Application app = RuntimeEnvironment.getApplication();
		GlobalInfo.deleteAllDBs();
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		PrefsData.Create(app);
		for (String folder : new String[] { GlobalInfo.getPhotoPath(), GlobalInfo.getTrackPath() }) {
			File[] files = new File(folder).listFiles();
			if (files != null)
				for (File file : files)
					file.delete();
		}
	}

	static void writePhoto(String photoId) throws IOException {
		new File(GlobalInfo.getPhotoPath()).mkdirs();
		try (FileOutputStream out = new FileOutputStream(GlobalInfo.getPhotoPath() + photoId)) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 });
		}
	}

	/**
	 * The device job's conversion of a FIT track read from the watch (written by
	 * AppHost.uploadTrack) into a device track, as DeviceManager.generateDevTrackIfo does it.
	 */
	static void storeDeviceTrack(long id, int actType) {
		NorronoTrack track = new NorronoTrack();
		if (!track.read(id))
			throw new AssertionError("no FIT track " + id);
		Map<String, Object> summary = track.getTrackSummary();
		if (actType == 2)
			new DBDevTrackDataRun().updateData(null, TrackInfoMaker.makeTrackDataRun(id, summary));
		else if (actType == 1)
			new DBDevTrackDataBike().updateData(null, TrackInfoMaker.makeTrackDataBike(id, summary));
		else
			new DBDevTrackDataMulti().updateData(null, TrackInfoMaker.makeTrackDataMulti(id, summary));
	}
}
