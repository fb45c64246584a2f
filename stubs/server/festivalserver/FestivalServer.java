// Replacement server for the festival's server (the real one cannot be had). It answers the app's
// iPhone_application API and web pages from the data files in stubs/server/data; see data/*.tsv.
package festivalserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public class FestivalServer {
	/** Columns sent as the children a, b, c, ... of each feed record, in letter order. */
	static final String[] S = {"sessionID", "sessionName", "sessionImage", "sessionVideo", "sessionDateTime", "sessionDesc",
			"venueID", "runtime", "hidden", "productType", "classification", "attributeIDs", "sessionPageURL", "alphaListing",
			"sessionStatus", "parentSessionID", "childSessionSortOrder"};
	static final String[] AT = {"attributeID", "attributeName", "attributeDesc", "attributeValue", "attributeGroupID",
			"attributeIcon", "showOnProgram", "showOnSearch", "iPhoneAttribute", "showAZ"};
	static final String[] V = {"venueID", "parentVenueID", "venueName", "address", "city", "state", "postCode", "phone", "email",
			"website", "description", "transportInfo", "accessibility", "offer", "venueKeywords", "venueImage", "pinIcon",
			"category", "latitude", "longitude"};
	static final String FMT = "yyyy-MM-dd HH:mm:ss";
	static final String API = "/iphone_application/";
	static final String REFUSED = "ERROR:You have already voted for this session";
	static final Set<String> API_PAGES = Set.of("sessionpricing.asp", "ticketexchange.asp", "cartview.asp",
			"accountsignup.asp", "content.asp");
	static final Set<String> SITE_PAGES = Set.of("default.asp", "session.asp", "session2.asp");

	record Reply(int code, String type, byte[] body) {
		static Reply text(int code, String s) { return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
		static Reply of(String type, String s) { return new Reply(200, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
	}

	final Path dir;
	final List<Map<String, String>> sessions, attributes, venues, deleted, news, weather, accounts;
	/** Tickets, with those bought at checkout added. */
	final List<Map<String, String>> tickets = new CopyOnWriteArrayList<>();
	/** Wishlist session ids per account e-mail. */
	final Map<String, Set<String>> wishlists = new ConcurrentHashMap<>();
	/** Visitor ids logged in, to the account's e-mail. */
	final Map<String, String> loggedIn = new ConcurrentHashMap<>();
	final AtomicInteger orders = new AtomicInteger(5000), barcodes = new AtomicInteger(9900);
	/** Votes cast: "b<barcodeSessionID>" for tickets, "s<sessionID>/<visitor>" for sessions. */
	final Map<String, Float> votes = new ConcurrentHashMap<>();
	/** Push registrations: regId to device UID. */
	public final Map<String, String> pushRegs = new ConcurrentHashMap<>();
	final AtomicInteger visitors = new AtomicInteger(1000);
	final HttpServer server;
	final ExecutorService pool;

	FestivalServer(int port) throws IOException {
		dir = Paths.get(System.getProperty("festival.data", "stubs/server/data"));
		if (!Files.isDirectory(dir)) throw new IOException("festival data folder not found: " + dir.toAbsolutePath());
		sessions = load("sessions.tsv");
		attributes = load("attributes.tsv");
		venues = load("venues.tsv");
		deleted = load("deleted.tsv");
		news = load("news.tsv");
		weather = load("weather.tsv");
		accounts = load("accounts.tsv");
		tickets.addAll(load("tickets.tsv"));
		for (Map<String, String> w : load("wishlists.tsv"))
			wishlist(w.get("email")).add(w.get("sessionID"));
		for (Map<String, String> v : load("votes.tsv"))
			votes.put(voteKey(v.get("sessionID"), v.get("barcodeSessionID"), v.get("visitor")), Float.parseFloat(v.get("rating")));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "festival-server"); t.setDaemon(true); return t; });
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public static FestivalServer start(int port) {
		try {
			return new FestivalServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() { return server.getAddress().getPort(); }

	public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		FestivalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
	}

	/** Tab-separated table: lines starting with '#' are comments, the first other line names the columns. */
	List<Map<String, String>> load(String name) throws IOException {
		List<Map<String, String>> rows = new ArrayList<>();
		Path f = dir.resolve(name);
		if (!Files.exists(f)) return rows;
		String[] head = null;
		for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] c = line.split("\t", -1);
			if (head == null) { head = c; continue; }
			Map<String, String> row = new HashMap<>();
			for (int i = 0; i < head.length; i++) row.put(head[i].trim(), i < c.length ? c[i] : "");
			rows.add(row);
		}
		return rows;
	}

	void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			String rawPath = ex.getRequestURI().getRawPath(), path = rawPath.toLowerCase();
			String raw = ex.getRequestURI().getRawQuery();
			Map<String, String> q = query(raw);
			String name = rawPath.substring(rawPath.lastIndexOf('/') + 1);
			if (path.startsWith(API)) r = api(rawPath.substring(API.length()), raw, q);
			else if (path.startsWith("/images/")) r = image(name);
			else if (SITE_PAGES.contains(path.substring(1))) r = page(name, raw, q);
			else r = Reply.text(404, "Not found");
		} catch (RuntimeException e) {
			r = Reply.text(500, "ERROR:" + e);
		}
		ex.getResponseHeaders().set("Content-Type", r.type());
		boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
		ex.sendResponseHeaders(r.code(), head ? -1 : r.body().length);
		if (!head) ex.getResponseBody().write(r.body());
		ex.close();
	}

	Reply api(String name, String raw, Map<String, String> q) {
		switch (name.toLowerCase()) {
			case "dataupdate.asp": return Reply.of("text/xml", dataUpdate(since(q.get("lastdataupdate"))));
			case "news.asp": return Reply.of("text/xml", news(since(q.get("lastdataupdate"))));
			case "visitor.asp": return Reply.text(200, "V" + visitors.incrementAndGet());
			case "weather.asp": return Reply.text(200, weather(q.get("lat"), q.get("lng")));
			case "sessionvote.asp": return Reply.text(200, vote(q));
			case "pushregister.asp": return pushRegister(q);
			case "accountlogin.asp": return accountLogin(q);
			case "accountresetpassword.asp": return find(accounts, "email", q.get("e")) == null ? Reply.text(404, "ERROR:No account for this e-mail")
					: Reply.text(200, "A new password has been sent to " + q.get("e").trim() + ".");
			case "barcode.asp": return barcode(q.get("b"));
			case "wishlist.asp": return wishlist(q);
			case "checkout.asp": return checkout(name, raw, q);
			default: return API_PAGES.contains(name.toLowerCase()) ? page(name, raw, q) : Reply.text(404, "Not found");
		}
	}

	/** The query is not URL-encoded by the app: split on '&' and '=', keep '+' as is, decode only well-formed %xx. */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String p : raw.split("&")) {
			int i = p.indexOf('=');
			String k = i < 0 ? p : p.substring(0, i), v = i < 0 ? "" : p.substring(i + 1);
			try {
				v = URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				// not percent-encoded: keep it raw
			}
			q.putIfAbsent(k, v);
		}
		return q;
	}

	/** The canonical form of a lastdataupdate value, or "" (everything) for NULL, empty, 1900-... or unreadable text. */
	static String since(String x) {
		if (x == null) return "";
		x = x.trim().replace('+', ' ');
		if (x.isEmpty() || x.equalsIgnoreCase("NULL") || x.startsWith("1900")) return "";
		for (String f : new String[] {FMT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
			try {
				SimpleDateFormat p = new SimpleDateFormat(f);
				p.setLenient(false);
				return new SimpleDateFormat(FMT).format(p.parse(x));
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return "";
	}

	static boolean after(String time, String since) { return time != null && time.compareTo(since) > 0; }

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	String dataUpdate(String since) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dataUpdate>\n");
		records(b, "s", S, sessions, since);
		records(b, "at", AT, attributes, since);
		records(b, "v", V, venues, since);
		String[][] status = {{"sellingFast", "6"}, {"soldOut", "4"}, {"standby", "8"}};
		for (String[] st : status) {
			List<String> ids = new ArrayList<>();
			for (Map<String, String> s : sessions)
				if (st[1].equals(s.get("sessionStatus").trim()) && after(s.get("statusChanged"), since)) ids.add(s.get("sessionID"));
			list(b, st[0], ids);
		}
		String[][] gone = {{"sessionsDeleted", "session"}, {"attributesDeleted", "attribute"}, {"venuesDeleted", "venue"}};
		for (String[] g : gone) {
			List<String> ids = new ArrayList<>();
			for (Map<String, String> d : deleted)
				if (g[1].equals(d.get("table")) && after(d.get("deleted"), since)) ids.add(d.get("id"));
			list(b, g[0], ids);
		}
		return b.append("</dataUpdate>\n").toString();
	}

	static void records(StringBuilder b, String tag, String[] cols, List<Map<String, String>> rows, String since) {
		for (Map<String, String> r : rows) {
			if (!after(r.get("changed"), since)) continue;
			b.append('<').append(tag).append('>');
			for (int i = 0; i < cols.length; i++) {
				char c = (char) ('a' + i);
				b.append('<').append(c).append('>').append(esc(r.get(cols[i]))).append("</").append(c).append('>');
			}
			b.append("</").append(tag).append(">\n");
		}
	}

	static void list(StringBuilder b, String tag, List<String> ids) {
		b.append('<').append(tag).append('>').append(String.join(",", ids)).append("</").append(tag).append(">\n");
	}

	String news(String since) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<news>\n");
		for (Map<String, String> n : news) {
			if (!after(n.get("changed"), since)) continue;
			b.append("<n><id>").append(esc(n.get("id"))).append("</id><title>").append(esc(n.get("title")))
					.append("</title><article>").append(esc(n.get("article"))).append("</article><image>").append(esc(n.get("image")))
					.append("</image><date>").append(esc(n.get("date"))).append("</date></n>\n");
		}
		return b.append("</news>\n").toString();
	}

	/** "curr,max,min" of the table entry nearest to lat/lng (the first entry if they are unreadable). */
	String weather(String lat, String lng) {
		if (weather.isEmpty()) return "";
		Map<String, String> best = weather.get(0);
		try {
			double la = Double.parseDouble(lat.trim()), lo = Double.parseDouble(lng.trim()), bestD = Double.MAX_VALUE;
			for (Map<String, String> w : weather) {
				double dy = Double.parseDouble(w.get("lat")) - la;
				double dx = (Double.parseDouble(w.get("lng")) - lo) * Math.cos(Math.toRadians(la));
				if (dx * dx + dy * dy < bestD) { bestD = dx * dx + dy * dy; best = w; }
			}
		} catch (RuntimeException e) {
			// no usable position: keep the first entry
		}
		return best.get("curr") + "," + best.get("max") + "," + best.get("min");
	}

	static String voteKey(String s, String bs, String vsi) {
		bs = bs == null ? "" : bs.trim();
		return bs.isEmpty() || bs.equals("0") ? "s" + s.trim() + "/" + (vsi == null ? "" : vsi.trim()) : "b" + bs;
	}

	/** Without r: "OK" while a vote is still possible. With r: records the vote once. */
	String vote(Map<String, String> q) {
		String s = q.getOrDefault("s", "").trim();
		if (find(sessions, "sessionID", s) == null) return "ERROR:Session not found";
		String key = voteKey(s, q.get("bs"), q.get("vsi"));
		String r = q.get("r");
		if (r == null) return votes.containsKey(key) ? REFUSED : "OK";
		float rating;
		try {
			rating = Float.parseFloat(r.trim());
		} catch (NumberFormatException e) {
			return "ERROR:Invalid rating";
		}
		return votes.putIfAbsent(key, rating) == null ? "OK" : REFUSED;
	}

	Reply pushRegister(Map<String, String> q) {
		String id = q.get("regId");
		if (id == null || id.isBlank()) return Reply.text(400, "ERROR:regId missing");
		if ("1".equals(q.get("unregister"))) pushRegs.remove(id);
		else pushRegs.put(id, q.getOrDefault("UID", ""));
		return Reply.text(200, "OK");
	}

	Set<String> wishlist(String email) { return wishlists.computeIfAbsent(email, k -> ConcurrentHashMap.newKeySet()); }

	/** The account with that e-mail and password, or null. */
	Map<String, String> account(String e, String p) {
		Map<String, String> a = find(accounts, "email", e);
		return a != null && a.get("password").equals(p) ? a : null;
	}

	static List<String> ids(String csv) {
		List<String> l = new ArrayList<>();
		if (csv != null) for (String s : csv.split(",")) if (!s.isBlank()) l.add(s.trim());
		return l;
	}

	/**
	 * Logs the visitor in: applies the wishlist changes made offline (wa= added, wr= removed), then answers the account's
	 * tickets, wishlist and the returned tickets to remove; login 0 for wrong details. With l=1 it logs the visitor out.
	 */
	Reply accountLogin(Map<String, String> q) {
		String vsi = q.getOrDefault("vsi", "");
		if ("1".equals(q.get("l"))) {
			loggedIn.remove(vsi);
			return Reply.text(200, "OK");
		}
		Map<String, String> a = account(q.get("e"), q.get("p"));
		if (a == null) return Reply.of("text/xml", "<account><login>0</login></account>\n");
		String e = a.get("email");
		Set<String> w = wishlist(e);
		w.addAll(ids(q.get("wa")));
		w.removeAll(ids(q.get("wr")));
		loggedIn.put(vsi, e);
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<account><login>1</login>\n");
		List<String> returned = new ArrayList<>();
		for (Map<String, String> t : tickets) {
			if (!e.equals(t.get("email"))) continue;
			if ("1".equals(t.get("returned"))) returned.add(t.get("barcodeSessionID"));
			else b.append("<b id=\"").append(t.get("barcodeSessionID")).append("\" s=\"").append(t.get("sessionID")).append("\"/>\n");
		}
		for (String s : w) b.append("<w>").append(esc(s)).append("</w>\n");
		return Reply.of("text/xml", b.append("<remove>").append(String.join(",", returned)).append("</remove></account>\n").toString());
	}

	/** Stars (a=1) or unstars (a=0) session s in the wishlist of the account e/p. */
	Reply wishlist(Map<String, String> q) {
		Map<String, String> a = account(q.get("e"), q.get("p"));
		if (a == null || q.get("s") == null) return Reply.text(403, "ERROR:Not logged in");
		if ("1".equals(q.get("a"))) wishlist(a.get("email")).add(q.get("s").trim());
		else wishlist(a.get("email")).remove(q.get("s").trim());
		return Reply.text(200, "OK");
	}

	/** The ticket's barcode: its number drawn as Code 128, in PNG. */
	Reply barcode(String b) {
		if (find(tickets, "barcodeSessionID", b) == null) return Reply.text(404, "Not found");
		BitMatrix m = new Code128Writer().encode(b.trim(), BarcodeFormat.CODE_128, 400, 160);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++)
			for (int y = 0; y < m.getHeight(); y++)
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new Reply(200, "image/png", out.toByteArray());
	}

	/**
	 * The checkout page. Paying (s=<session ids>, by a visitor logged in) issues a ticket for each session, and the page
	 * then tells the app through its JavaScript bridge: checkoutSuccessful/<order>/<session ids>.
	 */
	Reply checkout(String name, String raw, Map<String, String> q) {
		String e = loggedIn.get(q.getOrDefault("vsi", ""));
		List<String> s = ids(q.get("s"));
		if (e == null || s.isEmpty()) return page(name, raw, q);
		for (String id : s)
			tickets.add(Map.of("barcodeSessionID", "" + barcodes.incrementAndGet(), "email", e, "sessionID", id, "returned", "0"));
		return Reply.of("text/html", "<!DOCTYPE html>\n<html><body><h1>Thank you for your order</h1>\n<script>AndroidFunction.openAndroidDialog('"
				+ "checkoutSuccessful/" + orders.incrementAndGet() + "/" + String.join(",", s) + "');</script></body></html>\n");
	}

	static Map<String, String> find(List<Map<String, String>> rows, String col, String value) {
		if (value == null) return null;
		for (Map<String, String> r : rows) if (value.trim().equals(r.get(col))) return r;
		return null;
	}

	/** A minimal page naming itself and echoing its query, plus the session named by s= if there is one. */
	Reply page(String name, String raw, Map<String, String> q) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(name)
				.append("</title></head><body>\n<h1>").append(name).append("</h1>\n<p id=\"query\">").append(esc(raw)).append("</p>\n");
		String account = loggedIn.get(q.getOrDefault("vsi", ""));
		if (account != null) b.append("<p id=\"account\">Signed in as ").append(esc(account)).append("</p>\n");
		Map<String, String> s = find(sessions, "sessionID", q.get("s"));
		if (s != null) {
			Map<String, String> v = find(venues, "venueID", s.get("venueID"));
			b.append("<h2 id=\"session\">").append(esc(s.get("sessionName"))).append("</h2>\n<p>").append(esc(s.get("sessionDateTime")))
					.append(v == null ? "" : " at " + esc(v.get("venueName"))).append("</p>\n");
		}
		return Reply.of("text/html", b.append("</body></html>\n").toString());
	}

	Reply image(String name) {
		Path f = dir.resolve("images").resolve(name);
		if (!name.matches("[\\w-][\\w.-]*") || !Files.isRegularFile(f)) return Reply.text(404, "Not found");
		try {
			String type = name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : name.endsWith(".gif") ? "image/gif" : "image/png";
			return new Reply(200, type, Files.readAllBytes(f));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
