/*
 * Stand-in for the vendor's app server (can't be had here): a small working replacement that
 * stores what the app uploads and computes each answer from it.
 *
 * FitTrack: one uploaded FIT activity, read with the FIT SDK (Decode, MesgBroadcaster and the
 * session, lap, record and event listeners). It keeps the laps, the session summary and the
 * samples, the figures the statistics need, and writes the track JSON the app reads
 * (revision 4: starttime, fields, data, sports with the laps first and the summary last).
 */
package stubs.server;

import com.garmin.fit.Decode;
import com.garmin.fit.Event;
import com.garmin.fit.EventMesg;
import com.garmin.fit.EventType;
import com.garmin.fit.LapMesg;
import com.garmin.fit.Mesg;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FitTrack {
	static final long FIT_EPOCH = 631065600L; // FIT time 0 in Unix seconds

	static final int TYPE_RUN = 0;
	static final int TYPE_BIKE = 1;
	static final int TYPE_MULTI = 9;

	static final class Sample {
		long t;
		Double dist, lat, lon, alt, spd;
		Integer hr, cad, pwr, temp;
	}

	final List<Map<String, Object>> m_laps = new ArrayList<>();
	final List<Map<String, Object>> m_sessions = new ArrayList<>();
	final List<Sample> m_samples = new ArrayList<>();
	Map<String, Object> m_summary;

	/** App track type: 0 run, 1 bike, 9 multi. */
	int m_type;
	/** Figures used by the statistics: Unix seconds, seconds, metres, kcal, bpm, rpm, W, m, km/h. */
	long m_start;
	long m_elapsed;
	double m_moving;
	double m_distance;
	long m_calories;
	int m_avgHr;
	int m_avgCad;
	int m_avgPower;
	double m_ascent;
	double m_uphill;
	double m_avgSpeed;

	private boolean m_paused = false;
	private Sample m_sample = null;
	private long m_lastTs = -1;
	private double m_lastDist = 0;

	static FitTrack decode(byte[] fit) throws IOException {
		FitTrack track = new FitTrack();
		if (!new Decode().checkFileIntegrity(new ByteArrayInputStream(fit)))
			throw new IOException("not a valid FIT file");
		Decode decode = new Decode();
		MesgBroadcaster broadcaster = new MesgBroadcaster();
		broadcaster.addListener((SessionMesg m) -> track.m_sessions.add(segment(m)));
		broadcaster.addListener((LapMesg m) -> track.m_laps.add(segment(m)));
		broadcaster.addListener((RecordMesg m) -> track.onRecord(m));
		broadcaster.addListener((EventMesg m) -> track.onEvent(m));
		try {
			decode.read(new ByteArrayInputStream(fit), broadcaster, broadcaster);
		} catch (RuntimeException e) {
			throw new IOException("FIT decode failed: " + e.getMessage(), e);
		}
		track.summarize();
		return track;
	}

	private void onEvent(EventMesg m) {
		if (m.getEvent() != Event.TIMER || m.getEventType() == null)
			return;
		if (m.getEventType() == EventType.STOP_ALL) {
			m_paused = true;
			m_sample = null;
		} else if (m.getEventType() == EventType.START && m_paused) {
			m_paused = false;
			m_lastTs = -1;
		}
	}

	private void onRecord(RecordMesg m) {
		if (m.getTimestamp() == null)
			return;
		long ts = m.getTimestamp().getTimestamp();
		if (ts != m_lastTs) {
			// a new timestamp opens a sample, records sharing one are merged; none while paused
			if (!m_paused) {
				m_sample = new Sample();
				m_sample.t = ts;
				m_samples.add(m_sample);
			}
			m_lastTs = ts;
		}
		Sample s = m_sample;
		if (s == null)
			return;
		if (m.getPositionLat() != null)
			s.lat = m.getPositionLat() * 180.0 / 2147483648.0;
		if (m.getPositionLong() != null)
			s.lon = m.getPositionLong() * 180.0 / 2147483648.0;
		Float alt = m.getEnhancedAltitude() != null ? m.getEnhancedAltitude() : m.getAltitude();
		if (alt != null)
			s.alt = (double) alt;
		if (m.getHeartRate() != null)
			s.hr = (int) m.getHeartRate();
		if (m.getCadence() != null)
			s.cad = (int) m.getCadence();
		if (m.getDistance() != null)
			m_lastDist = m.getDistance();
		s.dist = m_lastDist;
		Float spd = m.getEnhancedSpeed() != null ? m.getEnhancedSpeed() : m.getSpeed();
		if (spd != null)
			s.spd = (double) spd;
		if (m.getPower() != null)
			s.pwr = m.getPower();
		if (m.getTemperature() != null)
			s.temp = (int) m.getTemperature();
	}

	/** A session or lap as the app's "sports" entry: the keys of its track JSON, speeds in km/h. */
	private static Map<String, Object> segment(Mesg m) {
		Map<String, Object> seg = new LinkedHashMap<>();
		Double sport = m.getFieldDoubleValue("sport");
		if (sport != null)
			seg.put("sport", sport.intValue());
		Long start = m.getFieldLongValue("start_time");
		if (start != null)
			seg.put("start_time", start + FIT_EPOCH);
		put(seg, "total_elapsed_time", m.getFieldDoubleValue("total_elapsed_time"), 1);
		put(seg, "total_distance", m.getFieldDoubleValue("total_distance"), 1);
		put(seg, "total_calories", m.getFieldDoubleValue("total_calories"), 0);
		Double avgSpd = first(m.getFieldDoubleValue("enhanced_avg_speed"), m.getFieldDoubleValue("avg_speed"));
		Double maxSpd = first(m.getFieldDoubleValue("enhanced_max_speed"), m.getFieldDoubleValue("max_speed"));
		put(seg, "avg_speed", avgSpd == null ? null : avgSpd * 3.6, 3);
		put(seg, "max_speed", maxSpd == null ? null : maxSpd * 3.6, 3);
		put(seg, "avg_heart_rate", m.getFieldDoubleValue("avg_heart_rate"), 0);
		put(seg, "max_heart_rate", m.getFieldDoubleValue("max_heart_rate"), 0);
		boolean run = sport != null && sport.intValue() == 1;
		put(seg, run ? "avg_running_cadence" : "avg_cadence", m.getFieldDoubleValue("avg_cadence"), 0);
		put(seg, run ? "max_running_cadence" : "max_cadence", m.getFieldDoubleValue("max_cadence"), 0);
		put(seg, "avg_power", m.getFieldDoubleValue("avg_power"), 0);
		put(seg, "max_power", m.getFieldDoubleValue("max_power"), 0);
		put(seg, "total_ascent", m.getFieldDoubleValue("total_ascent"), 0);
		put(seg, "total_descent", m.getFieldDoubleValue("total_descent"), 0);
		put(seg, "total_moving_time", first(m.getFieldDoubleValue("total_moving_time"), m.getFieldDoubleValue("total_timer_time")), 1);
		put(seg, "max_altitude", first(m.getFieldDoubleValue("enhanced_max_altitude"), m.getFieldDoubleValue("max_altitude")), 1);
		put(seg, "min_altitude", first(m.getFieldDoubleValue("enhanced_min_altitude"), m.getFieldDoubleValue("min_altitude")), 1);
		return seg;
	}

	private static Double first(Double a, Double b) {
		return a != null ? a : b;
	}

	private static void put(Map<String, Object> seg, String key, Double v, int decimals) {
		if (v == null || v.isNaN() || v.isInfinite())
			return;
		seg.put(key, decimals == 0 ? (Object) Math.round(v) : (Object) round(v, decimals));
	}

	static double round(double v, int decimals) {
		double f = Math.pow(10, decimals);
		return Math.round(v * f) / f;
	}

	static double num(Map<String, Object> seg, String key) {
		return Json.dbl(seg.get(key), 0);
	}

	/** Works out the summary entry, the app track type and the figures the statistics use. */
	private void summarize() throws IOException {
		if (m_sessions.isEmpty() && m_samples.isEmpty())
			throw new IOException("FIT file holds neither a session nor records");
		if (m_sessions.size() == 1)
			m_summary = new LinkedHashMap<>(m_sessions.get(0));
		else {
			// several sessions (multisport) or none: one summary over all of them, sport 18
			m_summary = new LinkedHashMap<>();
			m_summary.put("sport", 18);
			List<Map<String, Object>> parts = m_sessions.isEmpty() ? m_laps : m_sessions;
			long first = Long.MAX_VALUE, last = Long.MIN_VALUE;
			double dist = 0, kcal = 0, moving = 0, ascent = 0, descent = 0, hrW = 0, hrT = 0, pwW = 0, pwT = 0;
			int maxHr = 0;
			for (Map<String, Object> s : parts) {
				long st = Json.num(s.get("start_time"), 0);
				double mv = s.containsKey("total_moving_time") ? num(s, "total_moving_time") : num(s, "total_elapsed_time");
				first = Math.min(first, st);
				last = Math.max(last, st + (long) num(s, "total_elapsed_time"));
				dist += num(s, "total_distance");
				kcal += num(s, "total_calories");
				moving += mv;
				ascent += num(s, "total_ascent");
				descent += num(s, "total_descent");
				if (num(s, "avg_heart_rate") > 0) {
					hrW += num(s, "avg_heart_rate") * mv;
					hrT += mv;
				}
				if (num(s, "avg_power") > 0) {
					pwW += num(s, "avg_power") * mv;
					pwT += mv;
				}
				maxHr = Math.max(maxHr, (int) num(s, "max_heart_rate"));
			}
			if (parts.isEmpty()) {
				Sample a = m_samples.get(0), b = m_samples.get(m_samples.size() - 1);
				first = a.t + FIT_EPOCH;
				last = b.t + FIT_EPOCH;
				dist = b.dist == null ? 0 : b.dist;
				moving = last - first;
			}
			m_summary.put("start_time", first);
			m_summary.put("total_elapsed_time", (double) (last - first));
			m_summary.put("total_distance", round(dist, 1));
			m_summary.put("total_calories", Math.round(kcal));
			if (moving > 0)
				m_summary.put("avg_speed", round(dist / moving * 3.6, 3));
			if (hrT > 0)
				m_summary.put("avg_heart_rate", Math.round(hrW / hrT));
			if (maxHr > 0)
				m_summary.put("max_heart_rate", maxHr);
			if (pwT > 0)
				m_summary.put("avg_power", Math.round(pwW / pwT));
			m_summary.put("total_ascent", Math.round(ascent));
			m_summary.put("total_descent", Math.round(descent));
			m_summary.put("total_moving_time", round(moving, 1));
		}
		int sport = (int) num(m_summary, "sport");
		boolean multiSession = false;
		for (Map<String, Object> s : m_sessions)
			multiSession |= (int) num(s, "sport") != sport;
		m_type = multiSession ? TYPE_MULTI : sport == 1 ? TYPE_RUN : sport == 2 ? TYPE_BIKE : TYPE_MULTI;
		if (m_type == TYPE_MULTI && sport != 0 && sport != 18)
			m_summary.put("sport", 18); // the app reads only 0 and 18 as a multisport summary
		// laps without a sport take the one of the session they lie in
		for (Map<String, Object> lap : m_laps) {
			if (lap.containsKey("sport"))
				continue;
			Object lapSport = m_summary.get("sport");
			long st = Json.num(lap.get("start_time"), 0);
			for (Map<String, Object> s : m_sessions) {
				long ss = Json.num(s.get("start_time"), 0);
				if (st >= ss && st <= ss + (long) num(s, "total_elapsed_time"))
					lapSport = s.get("sport");
			}
			lap.put("sport", lapSport);
		}
		// figures missing from the summary are taken from the records
		if (!m_samples.isEmpty()) {
			Sample a = m_samples.get(0), b = m_samples.get(m_samples.size() - 1);
			if (!m_summary.containsKey("start_time"))
				m_summary.put("start_time", a.t + FIT_EPOCH);
			if (!m_summary.containsKey("total_elapsed_time"))
				m_summary.put("total_elapsed_time", (double) (b.t - a.t));
			if (!m_summary.containsKey("total_distance") && b.dist != null)
				m_summary.put("total_distance", round(b.dist, 1));
			long hrSum = 0, hrN = 0;
			for (Sample s : m_samples) {
				if (s.hr != null && s.hr > 0) {
					hrSum += s.hr;
					hrN++;
				}
			}
			if (!m_summary.containsKey("avg_heart_rate") && hrN > 0)
				m_summary.put("avg_heart_rate", Math.round((double) hrSum / hrN));
			// uphill distance: distance covered while the altitude rises
			for (int i = 1; i < m_samples.size(); i++) {
				Sample p = m_samples.get(i - 1), s = m_samples.get(i);
				if (p.alt != null && s.alt != null && s.alt > p.alt && p.dist != null && s.dist != null && s.dist > p.dist)
					m_uphill += s.dist - p.dist;
			}
		}
		m_start = Json.num(m_summary.get("start_time"), 0);
		m_elapsed = Math.round(num(m_summary, "total_elapsed_time"));
		m_moving = m_summary.containsKey("total_moving_time") ? num(m_summary, "total_moving_time") : m_elapsed;
		m_distance = num(m_summary, "total_distance");
		if (!m_summary.containsKey("avg_speed") && m_moving > 0)
			m_summary.put("avg_speed", round(m_distance / m_moving * 3.6, 3));
		m_calories = Math.round(num(m_summary, "total_calories"));
		m_avgHr = (int) num(m_summary, "avg_heart_rate");
		m_avgCad = (int) (m_summary.containsKey("avg_running_cadence") ? num(m_summary, "avg_running_cadence") : num(m_summary, "avg_cadence"));
		m_avgPower = (int) num(m_summary, "avg_power");
		m_ascent = num(m_summary, "total_ascent");
		m_avgSpeed = num(m_summary, "avg_speed");
	}

	/** The track file the app downloads from TrackUrl and reads with its track JSON readers. */
	byte[] trackJson() {
		boolean hr = false, cad = false, spd = false, pwr = false, temp = false, loc = false;
		for (Sample s : m_samples) {
			hr |= s.hr != null;
			cad |= s.cad != null;
			spd |= s.spd != null;
			pwr |= s.pwr != null;
			temp |= s.temp != null;
			loc |= s.lat != null || s.lon != null;
		}
		List<Object> fields = new ArrayList<>();
		if (hr) fields.add("hr");
		if (cad) fields.add("cad");
		if (spd) fields.add("spd");
		if (pwr) fields.add("pwr");
		if (temp) fields.add("temp");
		long t0 = m_samples.isEmpty() ? m_start - FIT_EPOCH : m_samples.get(0).t;
		List<Object> rows = new ArrayList<>();
		for (Sample s : m_samples) {
			List<Object> row = new ArrayList<>();
			row.add(s.t - t0);
			row.add(s.dist == null ? null : (Object) (long) s.dist.doubleValue());
			if (loc && (s.lat != null || s.lon != null))
				row.add(list(s.lon == null ? null : round(s.lon, 6), s.lat == null ? null : round(s.lat, 6),
						s.alt == null ? null : round(s.alt, 1)));
			else
				row.add(null);
			if (fields.isEmpty())
				row.add(null);
			else {
				List<Object> snr = new ArrayList<>();
				if (hr) snr.add(s.hr);
				if (cad) snr.add(s.cad);
				if (spd) snr.add(s.spd == null ? null : round(s.spd * 3.6, 1));
				if (pwr) snr.add(s.pwr);
				if (temp) snr.add(s.temp);
				row.add(snr);
			}
			rows.add(row);
		}
		List<Object> sports = new ArrayList<>(m_laps);
		sports.add(m_summary);
		Map<String, Object> root = Json.obj("revision", 4L, "starttime", t0 + FIT_EPOCH, "fields", fields,
				"data", list(rows), "sports", sports);
		return Json.write(root).getBytes(StandardCharsets.UTF_8);
	}

	private static List<Object> list(Object... items) {
		List<Object> l = new ArrayList<>();
		for (Object o : items)
			l.add(o);
		return l;
	}
}
