package com.norrono.common.dbhelper;

import com.norrono.common.dataprovider.TrackManager;

/**
 * The track edits of TrackManager, plus the check whether a track is stored.
 */
public interface IDBTrackManager extends TrackManager.ITrackManager {
	boolean isTrackExist(long trackID);
}
