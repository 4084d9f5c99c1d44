/*
 * Routes track edits (name, photo, vehicle, comments) to one of six database helper families,
 * chosen once from a TrackManagerActivityType. The constructor picks an inner strategy object, and
 * each public setter forwards to it, or returns UnknowError when none was picked. Every strategy
 * method builds a new DB helper for that single call and returns the helper's TrackManagerStatus
 * unchanged. No state is shared between calls besides the chosen strategy, so the setters can be
 * called in any order.
 */
package com.norrono.common.dataprovider;

import com.norrono.common.dbhelper.DBDevTrackDataBike;
import com.norrono.common.dbhelper.DBDevTrackDataMulti;
import com.norrono.common.dbhelper.DBDevTrackDataRun;
import com.norrono.common.dbhelper.DBTrackDataBike;
import com.norrono.common.dbhelper.DBTrackDataMulti;
import com.norrono.common.dbhelper.DBTrackDataRun;

public class TrackManager {
	
	/**
	 * Chosen strategy, fixed after construction. It stays null only when the constructor gets a
	 * null type, and then every setter returns UnknowError without touching the database.
	 */
	private TrackManagerBase m_trackManagerBase = null;
	/**
	 * Each of the six enum values has its own branch, so a non-null type always yields a strategy.
	 * A null type matches no == test and throws nothing, leaving the field null.
	 */
	public TrackManager(TrackManagerActivityType trackType) {
		
		if (trackType == TrackManagerActivityType.Run) {
			m_trackManagerBase = new TrackRun();
		} else if (trackType == TrackManagerActivityType.Bike) {
			m_trackManagerBase = new TrackBike();
		} else if (trackType == TrackManagerActivityType.Multi) {
			m_trackManagerBase = new TrackMulti();
		} else if (trackType == TrackManagerActivityType.DevRun) {
			m_trackManagerBase = new DevTrackRun();
		} else if (trackType == TrackManagerActivityType.DevBike) {
			m_trackManagerBase = new DevTrackBike();
		} else if (trackType == TrackManagerActivityType.DevMulti) {
			m_trackManagerBase = new DevTrackMulti();
		}
	}
	
	/**
	 * Dev variants pick the DBDevTrackData helpers; the others pick the DBTrackData helpers of the
	 * same sport.
	 */
	public enum TrackManagerActivityType {
		Run,
		Bike,
		Multi,
		DevRun,
		DevBike,
		DevMulti,
	}
	
	/**
	 * Returned by the DB helpers through the strategies, and also produced here as UnknowError
	 * when there is no strategy.
	 */
	public enum TrackManagerStatus {
		Success,			// 正常
		UnknowError,		// 未知錯誤
		DBError,
		TrackNotExist,
	}
	
	/**
	 * Null strategy short-circuits to UnknowError; otherwise the strategy's status is returned as
	 * is.
	 */
	public TrackManagerStatus setName(long trackID, String name) {
		return (m_trackManagerBase == null) ? TrackManagerStatus.UnknowError : m_trackManagerBase.setName(trackID, name);

	}
	
	public TrackManagerStatus setPhoto(long trackID, String photoID) {
		return (m_trackManagerBase == null) ? TrackManagerStatus.UnknowError : m_trackManagerBase.setPhoto(trackID, photoID);
	}
	
	public TrackManagerStatus setVehicle(long trackID, long vehicleID) {
		return (m_trackManagerBase == null) ? TrackManagerStatus.UnknowError : m_trackManagerBase.setVehicle(trackID, vehicleID);
	}
	
	/**
	 * isForceClear is passed through untouched; what it clears is decided by the DB helper.
	 */
	public TrackManagerStatus setComments(long trackID, DataItemSet.DICommentList commentList, boolean isForceClear) {
		return (m_trackManagerBase == null) ? TrackManagerStatus.UnknowError : m_trackManagerBase.setComments(trackID, commentList, isForceClear);
	}
	
	/////////
	///// Base
	/////////
	public interface ITrackManager {
		/**
		 * The four operations every strategy implements, each by forwarding to exactly one DB
		 * helper class.
		 */
		TrackManagerStatus setName(long trackID, String name);
		TrackManagerStatus setPhoto(long trackID, String photoID);
		TrackManagerStatus setVehicle(long trackID, long vehicleID);
		TrackManagerStatus setComments(long trackID, DataItemSet.DICommentList commentList, boolean isForceClear);
	}
	
	/**
	 * Empty abstract class, used only as the common field type. The strategies are non-static
	 * inner classes, so they need an enclosing TrackManager, which the constructor supplies.
	 */
	public abstract class TrackManagerBase implements ITrackManager {
	}
	
	/////////
	///// Run
	/////////
	public class TrackRun extends TrackManagerBase {
		/**
		 * TrackRun: each method creates a fresh DBTrackDataRun, so no helper instance or
		 * connection state outlives one call.
		 */
		@Override
		public TrackManagerStatus setName(long trackID, String name) {
			return new DBTrackDataRun().setName(trackID, name);
		}
		@Override
		public TrackManagerStatus setPhoto(long trackID, String photoID) {
			return new DBTrackDataRun().setPhoto(trackID, photoID);
		}
		@Override
		public TrackManagerStatus setVehicle(long trackID, long vehicleID) {
			return new DBTrackDataRun().setVehicle(trackID, vehicleID);
		}
		@Override
		public TrackManagerStatus setComments(long trackID, DataItemSet.DICommentList commentList, boolean isForceClear) {
			return new DBTrackDataRun().setComments(trackID, commentList, isForceClear);
		}
	}

	////////
	///// Bike
	////////
	public class TrackBike extends TrackManagerBase {
		/**
		 * TrackBike: the same forwarding as TrackRun, but to DBTrackDataBike.
		 */
		@Override
		public TrackManagerStatus setName(long trackID, String name) {
			return new DBTrackDataBike().setName(trackID, name);
		}
		@Override
		public TrackManagerStatus setPhoto(long trackID, String photoID) {
			return new DBTrackDataBike().setPhoto(trackID, photoID);
		}
		@Override
		public TrackManagerStatus setVehicle(long trackID, long vehicleID) {
			return new DBTrackDataBike().setVehicle(trackID, vehicleID);
		}
		@Override
		public TrackManagerStatus setComments(long trackID, DataItemSet.DICommentList commentList, boolean isForceClear) {
			return new DBTrackDataBike().setComments(trackID, commentList, isForceClear);
		}
	}
	
	/////////
	///// Multi
	/////////
	public class TrackMulti extends TrackManagerBase {
		/**
		 * TrackMulti: the same forwarding, to DBTrackDataMulti.
		 */
		@Override
		public TrackManagerStatus setName(long trackID, String name) {
			return new DBTrackDataMulti().setName(trackID, name);
		}
		@Override
		public TrackManagerStatus setPhoto(long trackID, String photoID) {
			return new DBTrackDataMulti().setPhoto(trackID, photoID);
		}
		@Override
		public TrackManagerStatus setVehicle(long trackID, long vehicleID) {
			return new DBTrackDataMulti().setVehicle(trackID, vehicleID);
		}
		@Override
		public TrackManagerStatus setComments(long trackID, DataItemSet.DICommentList commentList, boolean isForceClear) {
			return new DBTrackDataMulti().setComments(trackID, commentList, isForceClear);
		}
	}
	
	/////////
	///// DevRun
	/////////
	public class DevTrackRun extends TrackManagerBase {
		/**
		 * DevTrackRun: it uses DBDevTrackDataRun in place of DBTrackDataRun, with identical
		 * signatures and pass-through results.
		 */
		@Override
		public TrackManagerStatus setName(long trackID, String name) {
			return new DBDevTrackDataRun().setName(trackID, name);
		}
		@Override
		public TrackManagerStatus setPhoto(long trackID, String photoID) {
			return new DBDevTrackDataRun().setPhoto(trackID, photoID);
		}
		@Override
		public TrackManagerStatus setVehicle(long trackID, long vehicleID) {
			return new DBDevTrackDataRun().setVehicle(trackID, vehicleID);
		}
		@Override
		public TrackManagerStatus setComments(long trackID, DataItemSet.DICommentList commentList, boolean isForceClear) {
			return new DBDevTrackDataRun().setComments(trackID, commentList, isForceClear);
		}
	}

	////////
	///// DevBike
	////////
	public class DevTrackBike extends TrackManagerBase {
		/**
		 * DevTrackBike: it forwards to DBDevTrackDataBike, one new instance per call.
		 */
		@Override
		public TrackManagerStatus setName(long trackID, String name) {
			return new DBDevTrackDataBike().setName(trackID, name);
		}
		@Override
		public TrackManagerStatus setPhoto(long trackID, String photoID) {
			return new DBDevTrackDataBike().setPhoto(trackID, photoID);
		}
		@Override
		public TrackManagerStatus setVehicle(long trackID, long vehicleID) {
			return new DBDevTrackDataBike().setVehicle(trackID, vehicleID);
		}
		@Override
		public TrackManagerStatus setComments(long trackID, DataItemSet.DICommentList commentList, boolean isForceClear) {
			return new DBDevTrackDataBike().setComments(trackID, commentList, isForceClear);
		}
	}
	
	/////////
	///// DevMulti
	/////////
	public class DevTrackMulti extends TrackManagerBase {
		/**
		 * DevTrackMulti: it forwards to DBDevTrackDataMulti, one new instance per call.
		 */
		@Override
		public TrackManagerStatus setName(long trackID, String name) {
			return new DBDevTrackDataMulti().setName(trackID, name);
		}
		@Override
		public TrackManagerStatus setPhoto(long trackID, String photoID) {
			return new DBDevTrackDataMulti().setPhoto(trackID, photoID);
		}
		@Override
		public TrackManagerStatus setVehicle(long trackID, long vehicleID) {
			return new DBDevTrackDataMulti().setVehicle(trackID, vehicleID);
		}
		@Override
		public TrackManagerStatus setComments(long trackID, DataItemSet.DICommentList commentList, boolean isForceClear) {
			return new DBDevTrackDataMulti().setComments(trackID, commentList, isForceClear);
		}
	}
}
