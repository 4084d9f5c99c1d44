/*
 * Stand-in for the vendor's app server (can't be had here): a small working replacement that
 * stores what the app uploads and computes each answer from it.
 *
 * AppServer: the HTTP side and the state. Three touch points, as the app uses them:
 *   POST commandUrl()  multipart part CMD = {Command:{CmdGroup,CmdID,CmdParam},TimeTags,Data}
 *                      commands 1-7, 9 and 10, reply one JSON object (Command, TimeTags, data)
 *   POST uploadUrl()   multipart parts user and track (a FIT file), reply "ok"
 *   GET  /files/...    the track JSON and photo URLs the replies hand out, and serverEEUrl()
 * State is kept in memory and, with a data folder, in <dataDir>/state.json, fit/ and photo/.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import static stubs.server.Json.dbl;
import static stubs.server.Json.list;
import static stubs.server.Json.map;
import static stubs.server.Json.num;
import static stubs.server.Json.obj;
import static stubs.server.Json.str;

public class AppServer {
	public static final String COMMAND_PATH = "/appjr/TBD";
	public static final String UPLOAD_PATH = "/parsers/mobileUpload";
	public static final String SERVER_EE_PATH = "/ee/serverEE.bin";
	static final String TRACK_FILES = "/files/track/";
	static final String PHOTO_FILES = "/files/photo/";
	static final int ALL_SPORTS = 999;

	private final File m_dataDir;
	private HttpServer m_http = null;
	private ExecutorService m_pool = null;
	private int m_port = -1;
	private volatile TimeZone m_timeZone = null;
	private volatile Locale m_locale = null;
	private volatile boolean m_authFail = false;
	private final AtomicLong m_sessions = new AtomicLong(1);
	private final byte[] m_serverEE = makeServerEE();

	// state, guarded by this
	private final Map<Long, FitTrack> m_tracks = new TreeMap<>();
	private final Map<Long, String> m_trackFiles = new HashMap<>();
	private final Map<Long, Map<String, Object>> m_trackMeta = new HashMap<>();
	private final Map<String, byte[]> m_photos = new HashMap<>();
	private final Map<Long, Map<String, Object>> m_goals = new TreeMap<>();
	private final Map<Long, Long> m_goalIds = new HashMap<>();
	private long m_nextGoalId = 1;
	private List<Object> m_shoes = new ArrayList<>();
	private List<Object> m_bikes = new ArrayList<>();
	private Map<String, Object> m_profile = null;
	private Map<String, Object> m_units = null;

	/** dataDir null keeps everything in memory; otherwise earlier state there is loaded. */
	public AppServer(File dataDir) {
		m_dataDir = dataDir;
		if (dataDir != null)
			load();
	}

	public AppServer() {
		this(null);
	}

	/** Listens on 127.0.0.1:port (0 picks a free port) and returns the port. */
	public synchronized int start(int port) throws IOException {
		if (m_http != null)
			return m_port;
		// Listens on the loopback address only, with a backlog of 16 and four handler threads, so
		// the server can be reached only from the machine it runs on.
		m_http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
		m_http.createContext("/", this::handle);
		m_pool = Executors.newFixedThreadPool(4);
		m_http.setExecutor(m_pool);
		m_http.start();
		m_port = m_http.getAddress().getPort();
		return m_port;
	}

	public synchronized void stop() {
		if (m_http == null)
			return;
		m_http.stop(0);
		m_pool.shutdownNow();
		m_http = null;
		m_pool = null;
	}

	public int getPort() {
		return m_port;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + m_port;
	}

	public String commandUrl() {
		return baseUrl() + COMMAND_PATH;
	}

	public String uploadUrl() {
		return baseUrl() + UPLOAD_PATH;
	}

	public String serverEEUrl() {
		return baseUrl() + SERVER_EE_PATH;
	}

	/** Zone of the month, week, day buckets of commands 1, 3 and 4 (null: the JVM default at each request). */
	public void setTimeZone(TimeZone tz) {
		m_timeZone = tz;
	}

	/** Locale whose week rules number the weeks of command 4 (null: the JVM default at each request). */
	public void setLocale(Locale locale) {
		m_locale = locale;
	}

	/** While set, every command is answered {"code":"999"}, the app's authentication failure. */
	public void setAuthFailure(boolean fail) {
		m_authFail = fail;
	}

	public synchronized List<Long> trackIds() {
		return new ArrayList<>(m_tracks.keySet());
	}

	public synchronized List<Long> goalIds() {
		return new ArrayList<>(m_goals.keySet());
	}

	public byte[] serverEEData() {
		return m_serverEE.clone();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		AppServer server = new AppServer(args.length > 1 ? new File(args[1]) : null);
		server.start(port);
		System.out.println("command  " + server.commandUrl());
		System.out.println("upload   " + server.uploadUrl());
		System.out.println("serverEE " + server.serverEEUrl());
	}

	/* ---------------------------------------------------------------- HTTP */

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if ("POST".equals(method) && path.endsWith("/mobileUpload")) {
				String reply = onUpload(ctype, body);
				send(ex, "ok".equals(reply) ? 200 : 400, "text/plain; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
			} else if ("POST".equals(method)) {
				String cmd = commandText(ctype, body);
				if (cmd == null) {
					send(ex, 400, "text/plain", "no CMD part".getBytes(StandardCharsets.UTF_8));
					return;
				}
				String cookie = ex.getRequestHeaders().getFirst("Cookie");
				// No credentials are checked. Any request without a session cookie gets the next
				// number from m_sessions, and the command runs either way. The only authentication
				// failure is the one switched on with setAuthFailure.
				if (cookie == null || !cookie.contains("session="))
					ex.getResponseHeaders().add("Set-Cookie", "session=" + m_sessions.getAndIncrement() + "; Path=/");
				byte[] reply = Json.write(onCommand(cmd, Multipart.parse(ctype, body))).getBytes(StandardCharsets.UTF_8);
				send(ex, 200, "application/json; charset=utf-8", reply);
			} else if ("GET".equals(method) || "HEAD".equals(method))
				onGet(ex, path);
			else
				send(ex, 405, "text/plain", new byte[0]);
		} catch (IllegalArgumentException e) {
			send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head ? -1 : (data.length == 0 ? -1 : data.length));
		if (!head && data.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}
	}

	/** The CMD JSON: a multipart part, a form field or, failing both, the raw body. */
	private static String commandText(String ctype, byte[] body) {
		List<Multipart.Part> parts = Multipart.parse(ctype, body);
		if (parts != null) {
			Multipart.Part p = Multipart.find(parts, "CMD");
			return p == null ? null : p.text();
		}
		String text = new String(body, StandardCharsets.UTF_8);
		if (ctype != null && ctype.startsWith("application/x-www-form-urlencoded")) {
			for (String kv : text.split("&"))
				if (kv.startsWith("CMD="))
					return URLDecoder.decode(kv.substring(4), StandardCharsets.UTF_8);
			return null;
		}
		return text.trim().startsWith("{") ? text : null;
	}

	private void onGet(HttpExchange ex, String path) throws IOException {
		byte[] data = null;
		String type = "application/octet-stream";
		if (path.equals(SERVER_EE_PATH)) {
			// issued at the start of the current UTC day, valid for 7 days (URLConnection.getExpiration)
			long issued = System.currentTimeMillis() / 86400000L * 86400000L;
			data = m_serverEE;
			ex.getResponseHeaders().set("Last-Modified", httpDate(issued));
			ex.getResponseHeaders().set("Expires", httpDate(issued + 7L * 86400000L));
		} else if (path.startsWith(TRACK_FILES) && path.endsWith(".json")) {
			long id = num(path.substring(TRACK_FILES.length(), path.length() - 5), -1);
			synchronized (this) {
				FitTrack t = m_tracks.get(id);
				data = t == null ? null : t.trackJson();
			}
			type = "application/json; charset=utf-8";
		} else if (path.startsWith(PHOTO_FILES)) {
			synchronized (this) {
				data = m_photos.get(path.substring(PHOTO_FILES.length()));
			}
			type = "image/jpeg";
		}
		if (data == null)
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, type, data);
	}

	private static String httpDate(long ms) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(ms));
	}

	/** Some deterministic bytes standing for the GPS assistance file. */
	private static byte[] makeServerEE() {
		byte[] data = new byte[4096];
		byte[] head = "EE-STUB 1 valid-days=7\n".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(head, 0, data, 0, head.length);
		long x = 0x9E3779B97F4A7C15L;
		for (int i = head.length; i < data.length; i++) {
			x ^= x << 13;
			x ^= x >>> 7;
			x ^= x << 17;
			data[i] = (byte) x;
		}
		return data;
	}

	/* ---------------------------------------------------------------- FIT upload */

	private synchronized String onUpload(String ctype, byte[] body) throws IOException {
		Multipart.Part part = Multipart.find(Multipart.parse(ctype, body), "track");
		if (part == null || part.data.length == 0)
			return "error: no track part";
		FitTrack track;
		try {
			track = FitTrack.decode(part.data);
		} catch (IOException e) {
			return "error: " + e.getMessage();
		}
		String name = part.fileName == null || part.fileName.isEmpty() ? null : new File(part.fileName).getName();
		long id = idFromFitName(name);
		if (id <= 0)
			id = track.m_start;
		if (name == null)
			name = fitName(id);
		m_tracks.put(id, track);
		m_trackFiles.put(id, name);
		if (m_dataDir != null)
			writeFile(new File(m_dataDir, "fit/" + id + ".fit"), part.data);
		save();
		return "ok";
	}

	/** Unix seconds of a "yyMMddHHmmss.fit" name (UTC), the id the device gave the track; 0 if none. */
	static long idFromFitName(String name) {
		if (name == null || name.length() < 12)
			return 0;
		SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		f.setLenient(false);
		try {
			return f.parse(name.substring(0, 12)).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}

	static String fitName(long id) {
		SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date(id * 1000)) + ".fit";
	}

	/* ---------------------------------------------------------------- commands */

	synchronized Map<String, Object> onCommand(String cmdText, List<Multipart.Part> parts) {
		Map<String, Object> req = map(Json.parse(cmdText));
		Map<String, Object> command = map(req.get("Command"));
		Map<String, Object> param = map(command.get("CmdParam"));
		int cmdId = (int) num(command.get("CmdID"), 0);
		if (m_authFail)
			return obj("code", "999", "msg", "authentication failed");
		Object tags = req.containsKey("TimeTags") ? req.get("TimeTags")
				: obj("DT", 0L, "Years", list(null), "Months", list(null), "Weeks", list(null), "Days", list(null));
		Map<String, Object> head = obj("CmdGroup", 1L, "CmdID", (long) cmdId);
		Map<String, Object> reply = obj("Command", head, "TimeTags", tags);
		Map<String, Object> t = map(tags);
		Map<String, Object> data = map(req.get("Data"));
		switch (cmdId) {
		case 1:
			reply.put("Years", statistics(list(t.get("Years")), list(t.get("Months"))));
			break;
		case 2:
			reply.put("Tracks", trackDetails(list(param.get("TrackIDs"))));
			break;
		case 3:
			reply.put("Goals", goalDetails(list(param.get("GoalIDs"))));
			break;
		case 4:
			reply.put("Years", trends((int) num(t.get("DT"), 0), t));
			break;
		case 5:
			reply.put("Data", staticData());
			break;
		case 6:
			reply.put("Data", uploadStatic(data));
			break;
		case 7:
			reply.put("Data", uploadStatistic(data, parts));
			break;
		case 9:
			reply.put("Data", obj("DataType1", trendEx(list(param.get("CmdType1")))));
			break;
		case 10:
			List<Object> intervals = list(param.get("TimeIntervals"));
			head.put("CmdParam", obj("TimeIntervals", intervals));
			reply.put("Data", intervalTrend(intervals));
			break;
		default:
			break;
		}
		return reply;
	}

	/* command 1: month statistics, Years x Months of the request */
	private List<Object> statistics(List<Object> years, List<Object> months) {
		List<Object> out = new ArrayList<>();
		for (Object yo : years) {
			int y = (int) num(yo, 0);
			List<Object> ms = new ArrayList<>();
			for (Object mo : months) {
				int m = (int) num(mo, 0);
				if (y > 0 && m >= 1 && m <= 12)
					ms.add(obj("Month", (long) m, "MonthInfo", monthInfo(y, m)));
			}
			if (!ms.isEmpty())
				out.add(obj("Year", (long) y, "Months", ms));
		}
		return out;
	}

	private Map<String, Object> monthInfo(int y, int m) {
		long[] days = bounds(Calendar.MONTH, y, m, 0);
		long s = days[0], e = days[days.length - 1];
		Agg[] bike = buckets(FitTrack.TYPE_BIKE, days);
		Agg run = agg(FitTrack.TYPE_RUN, s, e), b = bike[bike.length - 1], multi = agg(FitTrack.TYPE_MULTI, s, e);
		return obj(
				"RunObj", obj("Distance", run.km(), "Time", run.time(), "Calorie", run.kcal(), "Fat", run.fat(),
						"AvgPace", run.pace(), "AvgStrideRate", run.cad(), "AvgStrideLen", run.strideLen(), "AvgHR", run.hr(),
						"Tracks", trackRefs(FitTrack.TYPE_RUN, s, e, true), "Goals", goalsIn(0, s, e)),
				"BikeObj", obj("Distance", b.km(), "Time", b.time(), "Calorie", b.kcal(), "Fat", b.fat(), "AvgSpd", b.spd(),
						"AvgCad", b.cad(), "AvgHR", b.hr(), "AvgPw", b.pw(), "Altitude", Math.round(b.m_ascent),
						"UphillDist", b.uphillKm(),
						"AvgSpdData", series(bike, Agg::spd), "AvgHRData", series(bike, Agg::hr),
						"AltitudeData", series(bike, a -> FitTrack.round(a.m_ascent, 1)), "AvgPwData", series(bike, Agg::pw),
						"Tracks", trackRefs(FitTrack.TYPE_BIKE, s, e, true), "Goals", goalsIn(1, s, e)),
				"MultiObj", obj("Distance", multi.km(), "Time", multi.time(), "Calorie", multi.kcal(), "Fat", multi.fat(),
						"Tracks", trackRefs(FitTrack.TYPE_MULTI, s, e, true)));
	}

	private List<Object> trackRefs(int type, long s, long e, boolean withUrl) {
		List<Object> out = new ArrayList<>();
		for (Map.Entry<Long, FitTrack> en : m_tracks.entrySet()) {
			FitTrack t = en.getValue();
			if (!matches(t, type) || t.m_start < s || t.m_start >= e)
				continue;
			long id = en.getKey();
			Map<String, Object> ref = obj("ID", id, "LID", 0L, "Name", name(id), "Distance", FitTrack.round(t.m_distance / 1000, 3),
					"Time", t.m_elapsed, "Date", t.m_start, "PhotoID", photoId(id));
			if (withUrl)
				ref.put("PhotoUrl", photoUrl(id));
			out.add(ref);
		}
		return out;
	}

	/* command 2: track detail */
	private Map<String, Object> trackDetails(List<Object> ids) {
		Map<Integer, List<Object>> items = new TreeMap<>();
		for (Object o : ids) {
			Map<String, Object> req = map(o);
			long id = num(req.get("TrackID"), 0);
			FitTrack t = m_tracks.get(id);
			int type = t != null ? t.m_type : (int) num(req.get("Type"), 0);
			List<Object> list = items.computeIfAbsent(type, k -> new ArrayList<>());
			if (t != null)
				list.add(trackItem(id, t));
		}
		Map<String, Object> out = new LinkedHashMap<>();
		for (Map.Entry<Integer, List<Object>> en : items.entrySet())
			out.put(sportKey(en.getKey()), obj("TrackItem", en.getValue()));
		return out;
	}

	private Map<String, Object> trackItem(long id, FitTrack t) {
		Agg a = new Agg();
		a.add(t, fatPercent(t));
		Map<String, Object> meta = meta(id);
		Map<String, Object> item = obj("TrackID", id, "LID", 0L, "Name", name(id), "PhotoID", photoId(id), "Date", t.m_start,
				"Distance", a.km(), "Time", a.time(), "Calorie", a.kcal());
		List<Object> laps = new ArrayList<>();
		if (t.m_type == FitTrack.TYPE_RUN) {
			putAll(item, "AvgPace", a.pace(), "AvgStrideRate", a.cad(), "AvgStrideLen", a.strideLen(), "Fat", a.fat(), "AvgHR", a.hr());
			putVehicle(item, "ShoeID", meta.get("VehicleID"));
			for (Map<String, Object> lap : t.m_laps) {
				double km = FitTrack.num(lap, "total_distance") / 1000, spd = FitTrack.num(lap, "avg_speed");
				double moving = lap.containsKey("total_moving_time") ? FitTrack.num(lap, "total_moving_time") : FitTrack.num(lap, "total_elapsed_time");
				long cad = Math.round(FitTrack.num(lap, "avg_running_cadence"));
				laps.add(obj("No", (long) laps.size() + 1, "Distance", FitTrack.round(km, 3),
						"Time", Math.round(FitTrack.num(lap, "total_elapsed_time")), "Calorie", Math.round(FitTrack.num(lap, "total_calories")),
						"AvgPace", FitTrack.round(spd > 0 ? 3600 / spd : km > 0 ? moving / km : 0, 1), "StrideRate", cad,
						"AvgStrideLen", FitTrack.round(cad > 0 && moving > 0 ? km * 100000 / (cad * moving / 60) : 0, 1),
						"AvgHR", Math.round(FitTrack.num(lap, "avg_heart_rate"))));
			}
			item.put("LapInfo", laps);
		} else if (t.m_type == FitTrack.TYPE_BIKE) {
			putAll(item, "AvgCad", a.cad(), "AvgSpd", a.spd(), "AvgPw", a.pw(), "Altitude", FitTrack.round(a.m_ascent, 1),
					"Fat", a.fat(), "AvgHR", a.hr());
			putVehicle(item, "BikeID", meta.get("VehicleID"));
			for (Map<String, Object> lap : t.m_laps)
				laps.add(obj("No", (long) laps.size() + 1, "Distance", FitTrack.round(FitTrack.num(lap, "total_distance") / 1000, 3),
						"Time", Math.round(FitTrack.num(lap, "total_elapsed_time")), "Calorie", Math.round(FitTrack.num(lap, "total_calories")),
						"AvgSpd", FitTrack.num(lap, "avg_speed"), "AvgPw", FitTrack.num(lap, "avg_power"),
						"Altitude", FitTrack.num(lap, "total_ascent"), "AvgHR", Math.round(FitTrack.num(lap, "avg_heart_rate")),
						"AvgCad", Math.round(FitTrack.num(lap, "avg_cadence"))));
			item.put("LapInfo", laps);
		} else {
			item.put("Fat", a.fat());
			putVehicle(item, "BikeID", meta.get("VehicleID")); // the app's multi track keeps its vehicle as bike_id
		}
		List<Object> comments = new ArrayList<>();
		for (Object c : list(meta.get("Comments"))) {
			Map<String, Object> cm = map(c);
			comments.add(obj("Owner", str(cm.get("Owner")), "Date", num(cm.get("Date"), 0), "Comment", str(cm.get("Comment"))));
		}
		item.put("Comments", comments);
		item.put("TrackUrl", baseUrl() + TRACK_FILES + id + ".json");
		item.put("PhotoUrl", photoUrl(id));
		return item;
	}

	/** The track's vehicle (an epoch-ms id, 0 for none), which the app reads as a long. */
	private static void putVehicle(Map<String, Object> item, String key, Object vehicle) {
		item.put(key, num(vehicle, 0));
	}

	/* command 3: goal detail */
	private Map<String, Object> goalDetails(List<Object> ids) {
		List<Object> run = new ArrayList<>(), bike = new ArrayList<>();
		for (Object o : ids) {
			long id = num(map(o).get("GoalID"), 0);
			if (!m_goals.containsKey(id) && m_goalIds.containsKey(id))
				id = m_goalIds.get(id);
			Map<String, Object> g = m_goals.get(id);
			if (g == null)
				continue;
			Map<String, Object> target = map(g.get("Target"));
			long s = num(target.get("Start"), 0), e = num(target.get("End"), 0);
			long[] days = bounds(Calendar.DAY_OF_MONTH, s, Math.min(e, s + 400L * 86400), 0);
			int sport = (int) num(g.get("Sport"), 0);
			Agg[] per = buckets(sport == 1 ? FitTrack.TYPE_BIKE : FitTrack.TYPE_RUN, days);
			Agg a = agg(sport == 1 ? FitTrack.TYPE_BIKE : FitTrack.TYPE_RUN, s, e);
			Map<String, Object> item = obj("GoalInfo", goalInfo(id, g), "Distance", a.km(), "Time", a.time(), "Calorie", a.kcal(), "Fat", a.fat());
			if (sport == 1) {
				putAll(item, "AvgCad", a.cad(), "AvgSpd", a.spd(), "AvgPw", a.pw(), "AvgHR", a.hr(), "Altitude", FitTrack.round(a.m_ascent, 1),
						"AvgSpdData", series(per, Agg::spd), "AvgPwData", series(per, Agg::pw), "AvgHRData", series(per, Agg::hr),
						"AltitudeData", series(per, x -> FitTrack.round(x.m_ascent, 1)));
				item.put("Tracks", trackRefs(FitTrack.TYPE_BIKE, s, e, false));
				bike.add(item);
			} else {
				putAll(item, "AvgPace", a.pace(), "AvgPaceData", series(per, Agg::pace));
				item.put("Tracks", trackRefs(FitTrack.TYPE_RUN, s, e, false));
				run.add(item);
			}
		}
		return obj("RunObj", obj("GoalItem", run), "BikeObj", obj("GoalItem", bike));
	}

	private List<Object> goalsIn(int sport, long s, long e) {
		List<Object> out = new ArrayList<>();
		for (Map.Entry<Long, Map<String, Object>> en : m_goals.entrySet()) {
			Map<String, Object> g = en.getValue();
			Map<String, Object> target = map(g.get("Target"));
			if (num(g.get("Sport"), 0) == sport && num(target.get("Start"), 0) < e && num(target.get("End"), 0) > s)
				out.add(goalInfo(en.getKey(), g));
		}
		return out;
	}

	private Map<String, Object> goalInfo(long id, Map<String, Object> g) {
		Map<String, Object> target = map(g.get("Target"));
		return obj("ID", id, "LID", 0L, "Name", str(g.get("Name")), "Rate", goalRate(g), "Flag", num(g.get("Flag"), 0),
				"Target", obj("Type", num(target.get("Type"), 0), "Value", dbl(target.get("Value"), 0), "ValueI", dbl(target.get("ValueI"), 0),
						"Start", num(target.get("Start"), 0), "End", num(target.get("End"), 0), "Duration", num(target.get("Duration"), 0)));
	}

	/** Progress in percent (0..100) from the tracks of the goal's sport inside [Start, End). */
	private double goalRate(Map<String, Object> g) {
		Map<String, Object> target = map(g.get("Target"));
		int sport = (int) num(g.get("Sport"), 0);
		Agg a = agg(sport == 1 ? FitTrack.TYPE_BIKE : FitTrack.TYPE_RUN, num(target.get("Start"), 0), num(target.get("End"), 0));
		double value = dbl(target.get("Value"), 0), done;
		switch ((int) num(target.get("Type"), 0)) {
		case 0: done = a.km(); break;
		case 1: done = a.kcal(); break;
		case 2: done = a.time() / 3600.0; break; // time targets are hours
		case 3: done = a.pace() > 0 ? value * value / a.pace() : 0; break; // pace: lower is better
		case 4: done = a.spd(); break;
		case 5: done = a.hr(); break;
		default: done = 0; break;
		}
		return value <= 0 ? 0 : FitTrack.round(Math.min(100, done / value * 100), 1);
	}

	/* command 4: trend per year (DT 1), month (2), week (3) or day (4) */
	private List<Object> trends(int dt, Map<String, Object> tags) {
		List<Object> out = new ArrayList<>();
		for (Object yo : list(tags.get("Years"))) {
			int y = (int) num(yo, 0);
			if (y <= 0)
				continue;
			Map<String, Object> year = obj("Year", (long) y);
			if (dt == 1)
				year.put("YearInfo", trendBlock(bounds(Calendar.YEAR, y, 0, 0)));
			else if (dt == 2 || dt == 4) {
				List<Object> months = new ArrayList<>();
				for (Object mo : list(tags.get("Months"))) {
					int m = (int) num(mo, 0);
					if (m < 1 || m > 12)
						continue;
					Map<String, Object> month = obj("Month", (long) m);
					if (dt == 2)
						month.put("MonthInfo", trendBlock(bounds(Calendar.MONTH, y, m, 0)));
					else {
						List<Object> days = new ArrayList<>();
						for (Object d : list(tags.get("Days")))
							if (num(d, 0) > 0)
								days.add(obj("Day", num(d, 0), "DayInfo", trendBlock(bounds(Calendar.HOUR_OF_DAY, y, m, (int) num(d, 0)))));
						month.put("Days", days);
					}
					months.add(month);
				}
				year.put("Months", months);
			} else if (dt == 3) {
				List<Object> weeks = new ArrayList<>();
				for (Object wo : list(tags.get("Weeks")))
					if (num(wo, 0) > 0)
						weeks.add(obj("Week", num(wo, 0), "WeekInfo", trendBlock(bounds(Calendar.WEEK_OF_YEAR, y, (int) num(wo, 0), 0))));
				year.put("Weeks", weeks);
			}
			out.add(year);
		}
		return out;
	}

	private Map<String, Object> trendBlock(long[] bounds) {
		Agg[] run = buckets(FitTrack.TYPE_RUN, bounds), bike = buckets(FitTrack.TYPE_BIKE, bounds), multi = buckets(FitTrack.TYPE_MULTI, bounds);
		Agg r = run[run.length - 1], b = bike[bike.length - 1], m = multi[multi.length - 1];
		return obj(
				"RunObj", obj("TrendInfo", obj("Distance", r.km(), "Time", r.time(), "Calorie", r.kcal(), "Fat", r.fat(),
						"AvgPace", r.pace(), "AvgStrideRate", r.cad(), "AvgStrideLen", r.strideLen(), "AvgHR", r.hr(), "Activity", (long) r.m_count,
						"DistanceData", series(run, Agg::km), "TimeData", series(run, Agg::time), "CalorieData", series(run, Agg::kcal),
						"CalorieFatData", series(run, Agg::fat), "AvgPaceData", series(run, Agg::pace),
						"AvgStrideRateData", series(run, Agg::cad), "AvgStrideLenData", series(run, Agg::strideLen), "AvgHRData", series(run, Agg::hr))),
				"BikeObj", obj("TrendInfo", obj("Distance", b.km(), "Time", b.time(), "AvgHR", b.hr(), "Calorie", b.kcal(), "Fat", b.fat(),
						"AvgSpd", b.spd(), "AvgPw", b.pw(), "AvgCad", b.cad(), "Altitude", FitTrack.round(b.m_ascent, 1), "UphillDist", b.uphillKm(),
						"Activity", (long) b.m_count, "DistanceData", series(bike, Agg::km), "TimeData", series(bike, Agg::time),
						"AvgHRData", series(bike, Agg::hr), "CalorieData", series(bike, Agg::kcal), "CalorieFatData", series(bike, Agg::fat),
						"AvgSpdData", series(bike, Agg::spd), "AvgPwData", series(bike, Agg::pw), "AvgCadData", series(bike, Agg::cad),
						"AltitudeData", series(bike, x -> FitTrack.round(x.m_ascent, 1)), "UphillDistData", series(bike, Agg::uphillKm))),
				"MultiObj", obj("TrendInfo", obj("Distance", m.km(), "Time", m.time(), "Calorie", m.kcal(), "Fat", m.fat(),
						"Activity", (long) m.m_count, "DistanceData", series(multi, Agg::km), "TimeData", series(multi, Agg::time))));
	}

	/* command 5: static data download */
	private Map<String, Object> staticData() {
		Map<String, Object> data = obj("Shoes", vehicles(m_shoes), "Bikes", vehicles(m_bikes));
		if (m_profile != null)
			data.put("Profile", m_profile);
		if (m_units != null)
			data.put("Units", m_units);
		Map<String, Object> tracks = obj("RunObj", new ArrayList<>(), "BikeObj", new ArrayList<>(), "MultiObj", new ArrayList<>());
		for (Map.Entry<Long, FitTrack> en : m_tracks.entrySet())
			list(tracks.get(sportKey(en.getValue().m_type))).add(obj("ID", en.getKey(), "Filename", m_trackFiles.get(en.getKey())));
		data.put("Tracks", tracks);
		data.put("Logos", new ArrayList<>());
		return data;
	}

	private static List<Object> vehicles(List<Object> in) {
		List<Object> out = new ArrayList<>();
		for (Object o : in) {
			Map<String, Object> v = map(o);
			out.add(obj("ID", num(v.get("ID"), 0), "Name", str(v.get("Name")), "Distance", dbl(v.get("Distance"), 0),
					"Retired", num(v.get("Retired"), 0), "ModifyTime", num(v.get("ModifyTime"), 0)));
		}
		return out;
	}

	/* command 6: static data upload; shoes and bikes come as whole lists */
	private Map<String, Object> uploadStatic(Map<String, Object> data) {
		if (data.containsKey("Shoes"))
			m_shoes = list(data.get("Shoes"));
		if (data.containsKey("Bikes"))
			m_bikes = list(data.get("Bikes"));
		if (data.containsKey("Units")) {
			Map<String, Object> u = map(data.get("Units"));
			m_units = obj("Unit", num(u.get("Unit"), 0), "ModifyTime", num(u.get("ModifyTime"), 0));
		}
		if (data.containsKey("Profile")) {
			Map<String, Object> p = map(data.get("Profile"));
			Map<String, Object> zones = new LinkedHashMap<>();
			for (Map.Entry<String, Object> z : map(p.get("HRZone")).entrySet()) {
				if (z.getKey().matches("HRZone[1-7]"))
					zones.put(z.getKey(), obj("HRZoneH", num(map(z.getValue()).get("HRZoneH"), 0), "HRZoneL", num(map(z.getValue()).get("HRZoneL"), 0)));
			}
			// the app uploads the birthday in ms and reads |v| <= 1e11 back as seconds: keep seconds
			m_profile = obj("Name", str(p.get("Name")), "Height", dbl(p.get("Height"), 0), "Weight", dbl(p.get("Weight"), 0),
					"HeightI", dbl(p.get("HeightI"), 0), "WeightI", dbl(p.get("WeightI"), 0), "MHR", num(p.get("MHR"), 0),
					"Gender", num(p.get("Gender"), 0), "Birthday", Math.floorDiv(num(p.get("Birthday"), 0), 1000L),
					"ModifyTime", num(p.get("ModifyTime"), 0), "HRZone", zones);
		}
		save();
		return obj("Result", 1L);
	}

	/* command 7: goals created, changed, deleted; track name, photo, vehicle, comments */
	private Map<String, Object> uploadStatistic(Map<String, Object> data, List<Multipart.Part> parts) {
		Map<String, Object> goals = new LinkedHashMap<>();
		Map<String, Object> inGoals = map(data.get("Goals"));
		for (int sport = 0; sport <= 1; sport++) {
			String key = sport == 0 ? "RunObj" : "BikeObj";
			if (!inGoals.containsKey(key))
				continue;
			List<Object> ids = new ArrayList<>();
			for (Object o : list(inGoals.get(key))) {
				Map<String, Object> g = map(o);
				long id = num(g.get("ID"), 0), lid = num(g.get("LID"), 0), act = num(g.get("Act"), 2);
				long sid;
				if (act == 3) {
					m_goals.remove(m_goalIds.getOrDefault(id, id));
					sid = id;
					lid = id;
				} else {
					if (id == 0) {
						// a new goal gets a server id; the reply makes the app move its rows from LID to it
						sid = m_goalIds.containsKey(lid) ? m_goalIds.get(lid) : m_nextGoalId++;
						if (lid != 0)
							m_goalIds.put(lid, sid);
						else
							lid = sid;
					} else {
						sid = id;
						lid = id;
					}
					Map<String, Object> old = m_goals.get(sid);
					Map<String, Object> target = map(g.get("Target"));
					Object valueI = old == null ? 0.0 : map(old.get("Target")).get("ValueI");
					m_goals.put(sid, obj("Sport", (long) sport, "Name", str(g.get("Name")), "Flag", num(g.get("Flag"), 0),
							"ModifyTime", num(g.get("ModifyTime"), 0),
							"Target", obj("Type", num(target.get("Type"), 0), "Value", dbl(target.get("Value"), 0),
									"ValueI", target.containsKey("ValueI") ? dbl(target.get("ValueI"), 0) : valueI,
									"Start", seconds(num(target.get("Start"), 0)), "End", seconds(num(target.get("End"), 0)),
									"Duration", num(target.get("Duration"), 0))));
				}
				ids.add(obj("ID", sid, "LID", lid, "Type", (long) sport));
			}
			goals.put(key, ids);
		}
		Map<String, Object> tracks = new LinkedHashMap<>();
		Map<String, Object> inTracks = map(data.get("Tracks"));
		for (int type : new int[] { FitTrack.TYPE_RUN, FitTrack.TYPE_BIKE, FitTrack.TYPE_MULTI }) {
			String key = sportKey(type);
			if (!inTracks.containsKey(key))
				continue;
			List<Object> ids = new ArrayList<>();
			for (Object o : list(inTracks.get(key))) {
				Map<String, Object> tr = map(o);
				long id = num(tr.get("ID"), 0), lid = num(tr.get("LID"), 0);
				long tid = id != 0 ? id : lid;
				Map<String, Object> meta = m_trackMeta.computeIfAbsent(tid, k -> new LinkedHashMap<>());
				boolean changed = false;
				if (tr.containsKey("Name")) {
					meta.put("Name", str(tr.get("Name")));
					changed = true;
				}
				if (tr.containsKey("PhotoID")) {
					String photo = str(tr.get("PhotoID"));
					meta.put("PhotoID", photo);
					Multipart.Part p = Multipart.find(parts, Long.toString(tid));
					if (p == null && lid != 0)
						p = Multipart.find(parts, Long.toString(lid));
					if (p != null && !photo.isEmpty())
						storePhoto(photo, p.data);
					changed = true;
				}
				if (tr.containsKey("VehicleID")) {
					meta.put("VehicleID", num(tr.get("VehicleID"), 0));
					changed = true;
				}
				if (tr.containsKey("Comments") || !changed) {
					// the app leaves the key out when the last comment was removed
					List<Object> comments = new ArrayList<>();
					for (Object c : list(tr.get("Comments"))) {
						Map<String, Object> cm = map(c);
						comments.add(obj("Owner", str(cm.get("Owner")), "Date", seconds(num(cm.get("Date"), 0)), "Comment", str(cm.get("Comment"))));
					}
					meta.put("Comments", comments);
				}
				ids.add(obj("ID", tid, "LID", tid, "Type", (long) type));
			}
			tracks.put(key, ids);
		}
		save();
		Map<String, Object> out = new LinkedHashMap<>();
		if (!goals.isEmpty())
			out.put("Goals", goals);
		if (!tracks.isEmpty())
			out.put("Tracks", tracks);
		return out;
	}

	/** Dates the app uploads in ms (comments) or seconds (goal targets), kept as seconds. */
	private static long seconds(long v) {
		return Math.abs(v) > 100000000000L ? Math.floorDiv(v, 1000L) : v;
	}

	/* command 9: day, week and month figures of all sports (ActivityType 999) or one */
	private List<Object> trendEx(List<Object> requests) {
		List<Object> out = new ArrayList<>();
		for (Object o : requests) {
			Map<String, Object> r = map(o);
			String base = str(r.get("Base"));
			long s = num(r.get("StartTime"), 0), e = num(r.get("EndTime"), 0);
			List<Object> baseData = new ArrayList<>();
			for (Object at : list(r.get("ActivityType"))) {
				int type = (int) num(at, ALL_SPORTS);
				List<Object> act = new ArrayList<>();
				GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.US);
				c.setTimeInMillis(s * 1000);
				for (int n = 0; c.getTimeInMillis() / 1000 <= e && n < 1000; n++) {
					long from = c.getTimeInMillis() / 1000;
					c.add(base.equals("m") ? Calendar.MONTH : Calendar.DAY_OF_MONTH, base.equals("w") ? 7 : 1);
					Agg a = agg(type, from, c.getTimeInMillis() / 1000);
					act.add(obj("TimeStamp", from, "Distance", a.km(), "Time", a.time(), "Time2", a.moving(), "AvgPace", a.pace(), "AvgSpd", a.spd()));
				}
				baseData.add(obj("ActivityType", (long) type, "ActData", act));
			}
			out.add(obj("Base", base, "BaseData", baseData));
		}
		return out;
	}

	/* command 10: one entry per requested interval, in order; start and end inclusive */
	private List<Object> intervalTrend(List<Object> intervals) {
		List<Object> out = new ArrayList<>();
		for (Object o : intervals) {
			Map<String, Object> r = map(o);
			Agg a = agg((int) num(r.get("SportType"), 0), num(r.get("StartTime"), 0), num(r.get("EndTime"), 0) + 1);
			out.add(obj("Distance", a.km(), "Time", a.time(), "Time2", a.moving(), "AvgPace", a.pace(), "AvgSpd", a.spd()));
		}
		return out;
	}

	/* ---------------------------------------------------------------- figures */

	/** Sums and averages over tracks; distances km, times s, pace s/km, speed km/h, stride cm. */
	static final class Agg {
		int m_count;
		double m_dist, m_time, m_moving, m_kcal, m_fatKcal, m_ascent, m_uphill;
		double m_hrSum, m_hrTime, m_cadSum, m_cadTime, m_pwSum, m_pwTime, m_steps, m_stepDist;

		void add(FitTrack t, double fatPercent) {
			double mv = t.m_moving > 0 ? t.m_moving : t.m_elapsed;
			m_count++;
			m_dist += t.m_distance;
			m_time += t.m_elapsed;
			m_moving += mv;
			m_kcal += t.m_calories;
			m_fatKcal += t.m_calories * fatPercent / 100;
			m_ascent += t.m_ascent;
			m_uphill += t.m_uphill;
			if (t.m_avgHr > 0) {
				m_hrSum += t.m_avgHr * mv;
				m_hrTime += mv;
			}
			if (t.m_avgCad > 0) {
				m_cadSum += t.m_avgCad * mv;
				m_cadTime += mv;
				m_steps += t.m_avgCad * mv / 60;
				m_stepDist += t.m_distance;
			}
			if (t.m_avgPower > 0) {
				m_pwSum += t.m_avgPower * mv;
				m_pwTime += mv;
			}
		}

		double km() { return FitTrack.round(m_dist / 1000, 3); }
		long time() { return Math.round(m_time); }
		long moving() { return Math.round(m_moving); }
		long kcal() { return Math.round(m_kcal); }
		double fat() { return m_kcal > 0 ? FitTrack.round(m_fatKcal / m_kcal * 100, 1) : 0.0; }
		double pace() { return m_dist > 0 ? FitTrack.round(m_moving / (m_dist / 1000), 1) : 0.0; }
		double spd() { return m_moving > 0 ? FitTrack.round(m_dist / 1000 / (m_moving / 3600), 2) : 0.0; }
		long hr() { return m_hrTime > 0 ? Math.round(m_hrSum / m_hrTime) : 0; }
		long cad() { return m_cadTime > 0 ? Math.round(m_cadSum / m_cadTime) : 0; }
		double pw() { return m_pwTime > 0 ? FitTrack.round(m_pwSum / m_pwTime, 1) : 0.0; }
		double strideLen() { return m_steps > 0 ? FitTrack.round(m_stepDist * 100 / m_steps, 1) : 0.0; }
		double uphillKm() { return FitTrack.round(m_uphill / 1000, 3); }
	}

	private static boolean matches(FitTrack t, int type) {
		return type == ALL_SPORTS || t.m_type == type;
	}

	/** Tracks of type (0, 1, 9 or 999 for all) starting in [s, e). */
	private Agg agg(int type, long s, long e) {
		Agg a = new Agg();
		for (FitTrack t : m_tracks.values())
			if (matches(t, type) && t.m_start >= s && t.m_start < e)
				a.add(t, fatPercent(t));
		return a;
	}

	/** One Agg per [bounds[i], bounds[i+1]), then the total over all of them last. */
	private Agg[] buckets(int type, long[] bounds) {
		Agg[] out = new Agg[bounds.length];
		for (int i = 0; i < bounds.length - 1; i++)
			out[i] = agg(type, bounds[i], bounds[i + 1]);
		out[bounds.length - 1] = agg(type, bounds[0], bounds[bounds.length - 1]);
		return out;
	}

	private static List<Object> series(Agg[] buckets, Function<Agg, Object> f) {
		List<Object> out = new ArrayList<>();
		for (int i = 0; i < buckets.length - 1; i++)
			out.add(f.apply(buckets[i]));
		return out;
	}

	/**
	 * Bucket edges in Unix seconds: Calendar.YEAR (a, the year) gives 12 months, MONTH (a, b = year,
	 * month 1-12) its days, WEEK_OF_YEAR (a, b = week year, week) 7 days, HOUR_OF_DAY (a, b, c =
	 * year, month, day) 24 hours, DAY_OF_MONTH (a, b = start and end seconds) the days in between.
	 */
	private long[] bounds(int field, long a, long b, int c) {
		GregorianCalendar cal = new GregorianCalendar(zone(), m_locale != null ? m_locale : Locale.getDefault());
		cal.clear();
		int step = Calendar.DAY_OF_MONTH, n;
		if (field == Calendar.YEAR) {
			cal.set((int) a, 0, 1);
			step = Calendar.MONTH;
			n = 12;
		} else if (field == Calendar.MONTH) {
			cal.set((int) a, (int) b - 1, 1);
			n = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		} else if (field == Calendar.WEEK_OF_YEAR) {
			cal.setWeekDate((int) a, (int) b, cal.getFirstDayOfWeek());
			n = 7;
		} else if (field == Calendar.HOUR_OF_DAY) {
			cal.set((int) a, (int) b - 1, c);
			step = Calendar.HOUR_OF_DAY;
			n = 24;
		} else {
			cal.setTimeInMillis(a * 1000);
			n = (int) Math.max(1, Math.min(400, (b - a + 86399) / 86400));
		}
		long[] out = new long[n + 1];
		for (int i = 0; i <= n; i++) {
			out[i] = cal.getTimeInMillis() / 1000;
			cal.add(step, 1);
		}
		if (field == Calendar.DAY_OF_MONTH)
			out[n] = Math.max(out[n - 1] + 1, Math.min(out[n], b));
		return out;
	}

	private TimeZone zone() {
		return m_timeZone != null ? m_timeZone : TimeZone.getDefault();
	}

	/** The app's fat share of the calories, from the stored profile (0 without one). */
	private double fatPercent(FitTrack t) {
		double hr = t.m_avgHr > 0 ? t.m_avgHr : t.m_avgSpeed > 0 ? t.m_avgSpeed + 75 : 0;
		if (m_profile == null || hr <= 0)
			return 0;
		int gender = (int) num(m_profile.get("Gender"), 0);
		double mhr = dbl(m_profile.get("MHR"), 0);
		Calendar now = Calendar.getInstance(zone()), born = Calendar.getInstance(zone());
		born.setTimeInMillis(num(m_profile.get("Birthday"), 0) * 1000);
		int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR))
			age--;
		if (age < 0)
			age = 50;
		double ratio = mhr > 0 ? hr / mhr * 100 : hr / (208 - 0.7 * age) * 100;
		double v = 1.5472 * ratio - 57.53, fat;
		if (gender > 0)
			fat = v >= 48 ? -1.2746 * v + 108.24 : v >= 41 ? -0.0497 * v * v + 3.8528 * v - 23.55 : 50;
		else
			fat = v >= 53 ? -1.59 * v + 135.11 : v >= 41 ? -0.0497 * v * v + 3.852 * v - 13.55 : 50;
		return Math.max(0, Math.min(100, fat));
	}

	/* ---------------------------------------------------------------- track metadata */

	private Map<String, Object> meta(long id) {
		Map<String, Object> m = m_trackMeta.get(id);
		return m == null ? new LinkedHashMap<>() : m;
	}

	private String name(long id) {
		return str(meta(id).get("Name"));
	}

	private String photoId(long id) {
		return str(meta(id).get("PhotoID"));
	}

	private String photoUrl(long id) {
		String photo = photoId(id);
		if (photo.isEmpty() || !m_photos.containsKey(photo))
			return "";
		return baseUrl() + PHOTO_FILES + URLEncoder.encode(photo, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private void storePhoto(String photo, byte[] data) {
		m_photos.put(photo, data);
		if (m_dataDir != null)
			writeFile(new File(m_dataDir, "photo/" + fileSafe(photo)), data);
	}

	private static String fileSafe(String name) {
		if (name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*"))
			return name;
		StringBuilder sb = new StringBuilder("x");
		for (byte b : name.getBytes(StandardCharsets.UTF_8))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	static String sportKey(int type) {
		return type == FitTrack.TYPE_RUN ? "RunObj" : type == FitTrack.TYPE_BIKE ? "BikeObj" : "MultiObj";
	}

	private static void putAll(Map<String, Object> map, Object... kv) {
		map.putAll(obj(kv));
	}

	/* ---------------------------------------------------------------- persistence */

	private synchronized void save() {
		if (m_dataDir == null)
			return;
		Map<String, Object> tracks = new LinkedHashMap<>(), meta = new LinkedHashMap<>(), goals = new LinkedHashMap<>(), goalIds = new LinkedHashMap<>();
		m_trackFiles.forEach((id, name) -> tracks.put(Long.toString(id), name));
		m_trackMeta.forEach((id, m) -> meta.put(Long.toString(id), m));
		m_goals.forEach((id, g) -> goals.put(Long.toString(id), g));
		m_goalIds.forEach((lid, id) -> goalIds.put(Long.toString(lid), id));
		List<Object> photos = new ArrayList<>(m_photos.keySet());
		Map<String, Object> state = obj("tracks", tracks, "meta", meta, "photos", photos, "goals", goals, "goalIds", goalIds,
				"nextGoalId", m_nextGoalId, "shoes", m_shoes, "bikes", m_bikes, "profile", m_profile, "units", m_units);
		writeFile(new File(m_dataDir, "state.json"), Json.write(state).getBytes(StandardCharsets.UTF_8));
	}

	private void load() {
		File file = new File(m_dataDir, "state.json");
		if (!file.isFile())
			return;
		try {
			Map<String, Object> state = map(Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
			for (Map.Entry<String, Object> en : map(state.get("tracks")).entrySet()) {
				long id = Long.parseLong(en.getKey());
				File fit = new File(m_dataDir, "fit/" + id + ".fit");
				if (!fit.isFile())
					continue;
				m_tracks.put(id, FitTrack.decode(Files.readAllBytes(fit.toPath())));
				m_trackFiles.put(id, str(en.getValue()));
			}
			for (Map.Entry<String, Object> en : map(state.get("meta")).entrySet())
				m_trackMeta.put(Long.parseLong(en.getKey()), map(en.getValue()));
			for (Object p : list(state.get("photos"))) {
				File f = new File(m_dataDir, "photo/" + fileSafe(str(p)));
				if (f.isFile())
					m_photos.put(str(p), Files.readAllBytes(f.toPath()));
			}
			for (Map.Entry<String, Object> en : map(state.get("goals")).entrySet())
				m_goals.put(Long.parseLong(en.getKey()), map(en.getValue()));
			for (Map.Entry<String, Object> en : map(state.get("goalIds")).entrySet())
				m_goalIds.put(Long.parseLong(en.getKey()), num(en.getValue(), 0));
			m_nextGoalId = num(state.get("nextGoalId"), 1);
			m_shoes = list(state.get("shoes"));
			m_bikes = list(state.get("bikes"));
			m_profile = state.get("profile") == null ? null : map(state.get("profile"));
			m_units = state.get("units") == null ? null : map(state.get("units"));
		} catch (IOException | RuntimeException e) {
			throw new IllegalStateException("cannot load " + file + ": " + e, e);
		}
	}

	private static void writeFile(File file, byte[] data) {
		try {
			file.getParentFile().mkdirs();
			File tmp = new File(file.getPath() + ".tmp");
			Files.write(tmp.toPath(), data);
			Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + file + ": " + e, e);
		}
	}
}
