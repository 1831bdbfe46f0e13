/*
 * Each start builds a fresh Backend on a free port of 127.0.0.1. handle serves the image directly
 * and computes each JSON page while holding this instance's lock, so the device and report maps
 * change one request at a time. Devices appear on application_initialize and similar IMEI calls,
 * and reports on start. Answering statement 52 marks a report complete. A Refused carries its own
 * status, and any other exception becomes a 400 with the exception's text.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 with its
 * state in memory, answering the operations of ../shared/backend.md from the request and the state.
 * The fixed data is the question bank (questions.txt beside this file), the templates, help pages,
 * advertisement and report phrases below. The real analysis would outgrow every caller, so a
 * report's texts are put together from its six scores and the subject's name. See README.md.
 */
public class Backend {

	static final String[] TRAITS = { "Drive", "Reliability", "Sociability", "Cleverness",
			"Emotionality", "Aggressiveness" };
	static final int QUESTIONS = 52;
	static final int UNLIMITED = 1000;

	static HttpServer server;
	/** The running server's state, for tests to read. */
	public static Backend current;

	/** The question bank: trait index and statement, by seq_no - 1. */
	final List<Integer> trait = new ArrayList<Integer>();
	final List<String> statement = new ArrayList<String>();

	public final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	public final Map<String, Report> reports = new LinkedHashMap<String, Report>();
	int nextDevice = 1001, nextReport = 1;

	public static class Device {
		public String id, imei, email = "", token = "", city = "";
		public int balance, language;
		public boolean location;
	}

	public static class Report {
		public String id, owner, first, last, gender, age, dob, email, facebookId, phone;
		public int[] answers = new int[QUESTIONS + 1];
		public boolean complete;
		/** Device id to the language it bought the report in. */
		public Map<String, String> purchases = new HashMap<String, String>();

		String name() {
			return (first + " " + last).trim();
		}
	}

	/** A request the backend refuses with an HTTP status other than 200. */
	static class Refused extends Exception {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** Starts a new server with an empty state, stopping the one before; returns its scheme and host. */
	public static synchronized String start() throws Exception {
		if (server != null) {
			server.stop(0);
		}
		final Backend backend = current = new Backend();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> backend.handle(exchange));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	Backend() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				Backend.class.getResourceAsStream("questions.txt"), "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] parts = line.split("\\|", 2);
			trait.add(Arrays.asList(TRAITS).indexOf(parts[0]));
			statement.add(parts[1]);
		}
		in.close();
	}

	void handle(HttpExchange exchange) {
		int status = 200;
		byte[] body;
		String type = "application/json";
		try {
			String path = exchange.getRequestURI().getPath();
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
			if (path.equals("/facebook/images/adv.png")) {
				body = read(Backend.class.getResourceAsStream("adv.png"));
				type = "image/png";
			} else {
				String reply;
				synchronized (this) {
					if (path.equals("/facebook/webservice/point.php")) {
						reply = point(query(exchange.getRequestURI().getRawQuery()), base).toString();
					} else if (path.equals("/facebook/webservice/point_friend.php")) {
						reply = friends(new JSONObject(new String(read(exchange.getRequestBody()), "UTF-8")))
								.toString();
					} else if (path.equals("/facebook/webservice/access.php")) {
						// The licence server always refuses: no access code matches.
						reply = new JSONObject().put("accessCodes", "").toString();
					} else {
						throw new Refused(404, "no such page");
					}
				}
				body = reply.getBytes("UTF-8");
			}
		} catch (Refused e) {
			status = e.status;
			body = e.getMessage().getBytes();
		} catch (Exception e) {
			status = 400;
			body = String.valueOf(e).getBytes();
		}
		try {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			exchange.close();
		}
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	static Map<String, String> query(String raw) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	static String need(Map<String, String> q, String key) throws Refused {
		String value = q.get(key);
		if (value == null || value.isEmpty()) {
			throw new Refused(400, "missing " + key);
		}
		return value;
	}

	static int number(Map<String, String> q, String key, int min, int max) throws Refused {
		try {
			int n = Integer.parseInt(need(q, key));
			if (n >= min && n <= max) {
				return n;
			}
		} catch (NumberFormatException e) {
			// refused below
		}
		throw new Refused(400, "bad " + key);
	}

	Device device(Map<String, String> q) throws Refused {
		Device d = devices.get(need(q, "device_id"));
		if (d == null) {
			throw new Refused(404, "no such device");
		}
		return d;
	}

	/** The device of an IMEI, created on its first call. */
	Device deviceOfImei(String imei) {
		for (Device d : devices.values()) {
			if (d.imei.equals(imei)) {
				return d;
			}
		}
		Device d = new Device();
		d.id = "" + nextDevice++;
		d.imei = imei;
		devices.put(d.id, d);
		return d;
	}

	Report report(Map<String, String> q) throws Refused {
		Report r = reports.get(need(q, "report_id"));
		if (r == null) {
			throw new Refused(404, "no such report");
		}
		return r;
	}

	JSONObject point(Map<String, String> q, String base) throws Exception {
		String op = need(q, "data");
		JSONObject reply = new JSONObject();
		if (op.equals("application_initialize")) {
			Device d = deviceOfImei(need(q, "device_id"));
			return reply.put("applicaion_id", d.id).put("balance", "" + d.balance);
		} else if (op.equals("initialresetlanguage")) {
			deviceOfImei(need(q, "device_id")).language = 0;
			return reply.put("success", "1");
		} else if (op.equals("pushnotificationon")) {
			deviceOfImei(need(q, "udid")).token = need(q, "token");
			return reply.put("msg", "Push notifications on");
		} else if (op.equals("advertisement")) {
			number(q, "flag", 0, 0);
			return reply.put("advertisement", new JSONArray().put(new JSONObject()
					.put("image", base + "/facebook/images/adv.png")
					.put("link", "https://www.app.example/dr-shrink-plus")));
		} else if (op.equals("checksetemail")) {
			return reply.put("isset", device(q).email.isEmpty() ? "0" : "1");
		} else if (op.equals("setdevicemail")) {
			device(q).email = need(q, "email");
			return reply.put("msg", "Your e-mail address is saved.");
		} else if (op.equals("setlanguage")) {
			device(q).language = number(q, "language", 0, 5);
			return reply.put("msg", "Language changed.");
		} else if (op.equals("location")) {
			Device d = device(q);
			d.location = number(q, "location", 0, 1) == 1;
			double lat = Double.parseDouble(need(q, "latitude"));
			double lng = Double.parseDouble(need(q, "longitude"));
			d.city = d.location ? String.format(Locale.US, "Your location: %.2f°%s, %.2f°%s",
					Math.abs(lat), lat < 0 ? "S" : "N", Math.abs(lng), lng < 0 ? "W" : "E") : "";
			return d.location ? reply.put("city", d.city) : reply.put("msg", "Location off.");
		} else if (op.equals("start")) {
			return start(q);
		} else if (op.equals("answer")) {
			Report r = report(q);
			int seq = number(q, "seq_no", 1, QUESTIONS);
			if (!need(q, "question_id").equals(questionId(seq))) {
				throw new Refused(400, "question_id does not match seq_no");
			}
			r.answers[seq] = number(q, "answer", 1, 4);
			if (seq == QUESTIONS) {
				r.complete = true;
				return reply.put("module", "answer").put("msg", "Completed").put("reporturl",
						base + "/facebook/webservice/point.php?data=fullreport&report_id=" + r.id);
			}
			return question(r, "answer", "Question", seq + 1);
		} else if (op.equals("startincomplete")) {
			Report r = report(q);
			for (int seq = 1; seq <= QUESTIONS; seq++) {
				if (r.answers[seq] == 0) {
					return question(r, "Incomplete", "Question", seq);
				}
			}
			throw new Refused(400, "report is complete");
		} else if (op.equals("report")) {
			Device d = device(q);
			List<Report> mine = new ArrayList<Report>();
			for (Report r : reports.values()) {
				if (r.owner.equals(d.id)) {
					mine.add(r);
				}
			}
			return list("report", d, mine);
		} else if (op.equals("friendreport")) {
			Device d = device(q);
			String id = need(q, "id");
			boolean facebook = need(q, "type").equals("facebook");
			if (!facebook && !q.get("type").equals("phone")) {
				throw new Refused(400, "bad type");
			}
			List<Report> theirs = new ArrayList<Report>();
			for (Report r : reports.values()) {
				if (r.complete && id.equals(facebook ? r.facebookId : r.phone)) {
					theirs.add(r);
				}
			}
			return list("friendreport", d, theirs);
		} else if (op.equals("deletereport")) {
			reports.remove(report(q).id);
			return reply.put("msg", "Report deleted.");
		} else if (op.equals("reportdetails")) {
			Report r = report(q);
			number(q, "flag", 8, 8);
			return reply.put("msg", "Success").put("report", r.complete ? scores(r) : (Object) false);
		} else if (op.equals("fullreport")) {
			return fullReport(report(q), device(q));
		} else if (op.equals("reportpurchased")) {
			return purchase(q);
		} else if (op.equals("innerpurchase")) {
			Device d = device(q);
			number(q, "pack_id", 8, 8);
			d.balance = Math.max(d.balance, UNLIMITED);
			return reply.put("msg", "You now have unlimited reports.").put("balance", "" + d.balance);
		} else if (op.equals("template")) {
			device(q);
			int tid = number(q, "tid", 1, 3);
			return reply.put("subject", "Meet Dr. Shrink").put("message", TEMPLATES[tid - 1]);
		} else if (op.equals("cms")) {
			device(q);
			int id = number(q, "id", 1, 5);
			if (HELP[id - 1] == null) {
				throw new Refused(404, "no such page");
			}
			return reply.put("title", HELP[id - 1][0]).put("description", escape(HELP[id - 1][1]));
		}
		throw new Refused(400, "unknown operation " + op);
	}

	JSONObject start(Map<String, String> q) throws Exception {
		Device d = devices.get(need(q, "device_id"));
		if (d == null) {
			return new JSONObject().put("msg", "This device is not registered yet. Please restart Dr. Shrink.");
		}
		Report r = new Report();
		r.first = need(q, "first_name");
		r.last = need(q, "last_name");
		r.age = "" + number(q, "age", 18, 120);
		r.gender = need(q, "gender");
		if (!r.gender.equals("M") && !r.gender.equals("F")) {
			throw new Refused(400, "bad gender");
		}
		r.email = q.containsKey("email") ? q.get("email") : "";
		r.dob = q.containsKey("dob") ? q.get("dob") : "";
		r.facebookId = q.containsKey("facebook_id") ? q.get("facebook_id") : "";
		r.phone = q.containsKey("phone_no") ? q.get("phone_no") : "";
		r.owner = d.id;
		r.id = "" + nextReport++;
		reports.put(r.id, r);
		return question(r, "start", "Success", 1);
	}

	static String questionId(int seq) {
		return "" + (100 + seq);
	}

	JSONObject question(Report r, String module, String msg, int seq) throws Exception {
		JSONObject item = new JSONObject().put("id", questionId(seq)).put("seq_no", "" + seq)
				.put("title", r.first + " " + statement.get(seq - 1) + ".")
				.put("description", "Statement " + seq + " of " + QUESTIONS);
		return new JSONObject().put("module", module).put("msg", msg).put("Name", r.name())
				.put("report_id", r.id).put("question_list", new JSONArray().put(item));
	}

	JSONObject list(String module, Device asking, List<Report> list) throws Exception {
		JSONArray items = new JSONArray();
		for (Report r : list) {
			String language = r.purchases.get(asking.id);
			items.put(new JSONObject().put("name", r.name()).put("report_id", r.id)
					.put("purchased", language == null ? "0" : "1")
					.put("language_id", language == null ? "0" : language)
					.put("status", r.complete ? "Complete" : "Incomplete")
					.put("isComplete", r.complete));
		}
		return new JSONObject().put("module", module).put("msg", "Success").put("report_list", items);
	}

	/** A trait's score, 1-10 from its answers (1 strongly agree .. 4 strongly disagree); 0 without any. */
	int score(Report r, int t) {
		int n = 0, points = 0;
		for (int seq = 1; seq <= QUESTIONS; seq++) {
			if (trait.get(seq - 1) == t && r.answers[seq] != 0) {
				n++;
				points += 4 - r.answers[seq];
			}
		}
		return n == 0 ? 0 : 1 + Math.round(9f * points / (3 * n));
	}

	JSONObject scores(Report r) throws Exception {
		JSONObject s = new JSONObject();
		for (int t = 0; t < TRAITS.length; t++) {
			s.put(TRAITS[t], "" + score(r, t));
		}
		return s;
	}

	JSONObject fullReport(Report r, Device asking) throws Exception {
		JSONObject reply = new JSONObject().put("user",
				new JSONObject().put("name", r.name()).put("gender", r.gender));
		if (!r.complete) {
			return reply.put("msg", "Incomplete").put("personality", false).put("details", new JSONArray());
		}
		boolean purchased = r.purchases.containsKey(asking.id);
		JSONArray details = new JSONArray();
		for (int section = 0; section < SECTIONS.length; section++) {
			if (purchased || (section != 1 && section != 4)) {
				details.put(new JSONObject().put("title", SECTIONS[section][0])
						.put("description", section(r, section)));
			}
		}
		return reply.put("msg", "Success").put("personality", scores(r)).put("details", details);
	}

	/** One section's text: its opening, then a phrase for the level of each trait it looks at. */
	String section(Report r, int section) {
		String he = r.gender.equals("M") ? "he" : "she";
		StringBuilder text = new StringBuilder(SECTIONS[section][1].replace("#NAME#", r.first));
		for (String t : SECTIONS[section][2].split(",")) {
			int trait = Integer.parseInt(t), score = score(r, trait);
			int level = score <= 3 ? 0 : score <= 7 ? 1 : 2;
			text.append(' ').append(TRAITS[trait]).append(' ').append(score).append(" of 10: ")
					.append(PHRASES[trait][level].replace("#HE#", he));
		}
		return text.toString();
	}

	JSONObject purchase(Map<String, String> q) throws Exception {
		Device d = device(q);
		Report r = report(q);
		String language = "" + number(q, "language", 0, 5);
		number(q, "mydevice", 0, 1);
		boolean paidInStore = number(q, "purchasedflag", 0, 1) == 1;
		if (!paidInStore && d.balance < UNLIMITED) {
			if (d.balance == 0) {
				return new JSONObject().put("msg", "You have no credits left.").put("balance", "0");
			}
			d.balance--;
		}
		r.purchases.put(d.id, language);
		return new JSONObject().put("msg", "Report purchased.").put("balance", "" + d.balance);
	}

	/** point_friend.php: the friends that have completed reports. */
	JSONObject friends(JSONObject req) throws Exception {
		if (!"friendlist".equals(req.optString("data"))) {
			throw new Refused(400, "unknown operation");
		}
		Device d = devices.get(req.optString("device_id"));
		if (d == null) {
			throw new Refused(404, "no such device");
		}
		boolean facebook = req.optString("type").equals("facebook");
		JSONObject phones = facebook ? new JSONObject() : req.getJSONObject("phone");
		Map<String, JSONObject> found = new LinkedHashMap<String, JSONObject>();
		for (Report r : reports.values()) {
			String key = facebook ? r.facebookId : r.phone;
			if (r.complete && !key.isEmpty() && !found.containsKey(key) && (facebook || phones.has(key))) {
				found.put(key, new JSONObject().put("device_id", r.owner).put("facebook_id", r.facebookId)
						.put("phone_no", r.phone).put("name", facebook ? r.name() : phones.getString(key)));
			}
		}
		return new JSONObject().put("msg", "Successful").put("friend_list", new JSONArray(found.values()));
	}

	static String escape(String html) {
		return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static final String[] TEMPLATES = {
			"I just had my personality X-rayed by Dr. Shrink. Let him analyze you too!",
			"<p>Hi,</p><p>Dr. Shrink just analyzed my personality. Let him analyze yours: get Dr. Shrink for your phone.</p>",
			"Dr. Shrink just analyzed my personality. Get Dr. Shrink and let him analyze you too!" };

	/** Help pages by cms id: 1 help, 2 about Dr. Shrink, 5 report packs. */
	static final String[][] HELP = {
			{ "Help", "<p><b>New</b> analyzes yourself, a Facebook friend or a contact.</p>"
					+ "<p><b>Reports</b> lists the analyses you made; return there to open, share or delete them.</p>" },
			{ "About Dr. Shrink", "<p>Dr. Shrink asks 52 questions about the person and draws a Personality X-Ray"
					+ " of six traits, followed by a full report.</p>" },
			null, null,
			{ "Report packs", "<p>Unlimited reports unlock the juicy details of every report you make.</p>" } };

	/** The seven sections in server order: title, opening, traits looked at. 1 and 4 are the juicy ones. */
	static final String[][] SECTIONS = {
			{ "Overview", "Dr. Shrink has looked closely at #NAME#.", "0,2" },
			{ "Private self", "What #NAME# keeps private:", "4,1" },
			{ "Relationships", "With other people, #NAME# shows this.", "2,5" },
			{ "Work and ambition", "At work, #NAME# shows this.", "0,3,1" },
			{ "Top-secret fantasies", "What #NAME# dreams of:", "5,4,0" },
			{ "Strengths and weaknesses", "Where #NAME# stands out.", "3,1" },
			{ "Advice", "Dr. Shrink's advice for #NAME#.", "4,5" } };

	/** For each trait: a phrase for a low (1-3), middle (4-7) and high (8-10) score. */
	static final String[][] PHRASES = {
			{ "#HE# takes life as it comes.", "#HE# works hard when it counts.", "#HE# never stops until the goal is reached." },
			{ "#HE# is hard to pin down.", "#HE# can mostly be counted on.", "#HE# keeps every promise." },
			{ "#HE# likes quiet company best.", "#HE# enjoys good friends.", "#HE# lights up every party." },
			{ "#HE# trusts the gut more than the head.", "#HE# is sharp when interested.", "#HE# sees what others miss." },
			{ "#HE# keeps a cool head.", "#HE# feels things, and shows it sometimes.", "#HE# wears the heart on the sleeve." },
			{ "#HE# avoids every fight.", "#HE# stands up when pushed.", "#HE# fights for every inch." } };
}
