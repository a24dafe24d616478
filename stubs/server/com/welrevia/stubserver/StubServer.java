package com.welrevia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ordering web service, which cannot be had here: a small HTTP server on the
 * address that the app's connection configuration names, answering the services of
 * WebserviceCall from the data in stubs/server/data.json (kept in memory, changed by the
 * requests). Paths starting with /secure are the same services reached through secureBaseURL.
 */
public class StubServer implements HttpHandler {

	private static final String CONFIG = "src/main/assets/connection.properties";
	private static final String DATA = "stubs/server/data.json";
	private static final double SEARCH_RADIUS = 10;

	private static StubServer running;

	/** Every path asked for, in order, so that a caller can see what reached the server. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final Properties config = new Properties();
	private JSONObject data;
	private final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();
	private final Map<JSONObject, JSONObject> lastCheckout = new HashMap<JSONObject, JSONObject>();
	private int nextOrderNumber = 1001;

	/** Starts the server once for this process, or reloads its data when it already runs. */
	public static synchronized StubServer start() throws IOException {
		if (running == null) {
			StubServer server = new StubServer();
			URI base = URI.create(server.config.getProperty("baseURL"));
			try {
				HttpServer http = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
				http.createContext("/", server);
				http.start();
			} catch (BindException e) {
				throw new IOException("Port " + base.getPort() + " is taken", e);
			}
			running = server;
		}
		running.load();
		return running;
	}

	private StubServer() throws IOException {
		try (InputStream in = new FileInputStream(CONFIG)) {
			config.load(in);
		}
	}

	private synchronized void load() throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		tokens.clear();
		lastCheckout.clear();
		nextOrderNumber = 1001;
		requests.clear();
	}

	// ------------------------------------------------------------------ HTTP

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		requests.add(path);
		if (path.startsWith("/secure/")) {
			path = path.substring("/secure".length());
		}
		if (path.startsWith("/static/")) {
			send(ex, "image/png", image(path));
			return;
		}
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String answer;
		try {
			synchronized (this) {
				answer = answer(path, q, body, tokens.get(ex.getRequestHeaders().getFirst("token"))).toString();
			}
		} catch (JSONException | RuntimeException e) {
			answer = "{\"errorCode\":1,\"errorTitle\":\"Bad Request\",\"errorMessage\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
		}
		send(ex, "application/json", answer.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	/** A plain square in a colour of the file's own, standing in for the restaurants' images. */
	private static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private JSONObject answer(String path, Map<String, String> q, String body, JSONObject user) throws JSONException {
		String service = path.substring(1);
		JSONObject a;
		switch (service) {
		case "categories":
			a = new JSONObject().put("categories", data.getJSONArray("categories"));
			break;
		case "login":
			a = login(new JSONObject(body));
			break;
		case "newUser":
			a = newUser(new JSONObject(body));
			break;
		case "forgotPassword":
			a = forgotPassword(q.get("email"));
			break;
		case "customer":
			a = customers(q, body);
			break;
		case "customerInfo":
			a = customerInfo(q);
			break;
		case "deliveryLocation":
			a = deliveryLocation(q, body);
			break;
		case "location":
			a = locations(q.get("custName"));
			break;
		case "foursquare":
			a = place(q.get("custName"));
			break;
		case "menu":
			a = menu(q.get("custName"));
			break;
		case "checkout":
			a = user == null ? notSignedIn() : checkout(user, q.get("custName"), new JSONObject(body));
			break;
		case "confirmOrder":
			a = user == null ? notSignedIn() : confirmOrder(user);
			break;
		case "userCards":
			a = user == null ? notSignedIn() : cards(user);
			break;
		case "addCard":
			a = user == null ? notSignedIn() : addCard(user, new JSONObject(body));
			break;
		case "removeCard":
			a = user == null ? notSignedIn() : removeCard(user, Integer.parseInt(q.get("number")));
			break;
		case "claimPromo":
			a = user == null ? notSignedIn() : claimPromo(user, q.get("code"));
			break;
		default:
			return error(1, "Not Found", "No such service: " + path);
		}
		if (!a.has("errorCode")) {
			a.put("responseType", config.getProperty(service + "ServiceResponseType"));
		}
		return a;
	}

	private static JSONObject error(int code, String title, String message) throws JSONException {
		return new JSONObject().put("errorCode", code).put("errorTitle", title).put("errorMessage", message);
	}

	private static JSONObject notSignedIn() throws JSONException {
		return error(2, "Not Signed In", "Please sign in first.");
	}

	// ------------------------------------------------------------------ users

	private JSONObject user(String email) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("email").equalsIgnoreCase(email == null ? "" : email.trim())) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject login(JSONObject req) throws JSONException {
		JSONObject user = user(req.optString("userEmail"));
		if (user == null || !user.getString("password").equals(req.optString("password"))) {
			return error(3, "Login Failed", "The email or password is not right.");
		}
		return session(user);
	}

	private JSONObject session(JSONObject user) throws JSONException {
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		String code = user.getString("promoCode");
		String credit = money(data.getDouble("friendCredit"));
		return new JSONObject().put("token", token).put("name", user.getString("name"))
				.put("phone", user.getString("phone")).put("promoCode", code)
				.put("shareMessage", "Order food with my promo code " + code + " and we both get $" + credit
						+ " toward our next order!")
				.put("shareScreenMessage", "Share your code " + code + ": each friend who claims it gets $" + credit
						+ " credit, and so do you.");
	}

	private JSONObject newUser(JSONObject req) throws JSONException {
		String email = req.optString("userEmail").trim();
		String[] fields = { "name", "phone", "userEmail", "password" };
		for (String field : fields) {
			if (req.optString(field).trim().isEmpty()) {
				return error(4, "Missing Information", "Please fill in " + field + ".");
			}
		}
		if (user(email) != null) {
			return error(5, "Account Exists", "An account with " + email + " already exists.");
		}
		String code;
		do {
			code = email.replaceAll("[^A-Za-z]", "").toUpperCase(Locale.US);
			code = code.substring(0, Math.min(4, code.length())) + (100 + (int) (Math.random() * 900));
		} while (promoOwner(code) != null);
		JSONObject user = new JSONObject().put("email", email).put("password", req.getString("password"))
				.put("name", req.getString("name")).put("phone", req.getString("phone")).put("promoCode", code)
				.put("credit", 0).put("cards", new JSONArray()).put("claimed", new JSONArray())
				.put("orders", new JSONArray());
		data.getJSONArray("users").put(user);
		return session(user);
	}

	private JSONObject forgotPassword(String email) throws JSONException {
		JSONObject user = user(email);
		if (user == null) {
			return error(6, "Unknown Email", "No account uses " + email + ".");
		}
		user.put("resetRequested", LocalDateTime.now().toString());
		return new JSONObject().put("message", "Reset instructions sent to " + email + ".");
	}

	private JSONObject promoOwner(String code) throws JSONException {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("promoCode").equalsIgnoreCase(code)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ places

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static double miles(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The position of lat/lon when they are numbers, else of the zip, else of the address's last five digits. */
	private double[] position(String lat, String lon, String zip, String address) throws JSONException {
		try {
			double[] p = { Double.parseDouble(lat), Double.parseDouble(lon) };
			if (!Double.isNaN(p[0]) && !Double.isNaN(p[1])) {
				return p;
			}
		} catch (NumberFormatException | NullPointerException e) {
			// no coordinates: the zip decides
		}
		if ((zip == null || zip.isEmpty()) && address != null && address.replace("+", " ").trim().matches("(?s).*\\d{5}")) {
			String a = address.replace("+", " ").trim();
			zip = a.substring(a.length() - 5);
		}
		JSONArray z = zip == null ? null : data.getJSONObject("zips").optJSONArray(zip);
		return z == null ? null : new double[] { z.getDouble(0), z.getDouble(1) };
	}

	private JSONObject restaurant(String custName) throws JSONException {
		JSONArray rs = data.getJSONArray("restaurants");
		for (int i = 0; i < rs.length(); i++) {
			if (rs.getJSONObject(i).getString("custName").equals(custName)) {
				return rs.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject location(JSONObject rest, int locationID) throws JSONException {
		JSONArray locs = rest.getJSONArray("locations");
		for (int i = 0; i < locs.length(); i++) {
			if (locs.getJSONObject(i).getInt("locationID") == locationID) {
				return locs.getJSONObject(i);
			}
		}
		return null;
	}

	private static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	/** Open now by the server's clock: the location's hours hold every day of the week. */
	private static boolean open(JSONObject loc) throws JSONException {
		LocalDateTime now = LocalDateTime.now();
		int m = now.getHour() * 60 + now.getMinute();
		return m >= minutes(loc.getString("open")) && m < minutes(loc.getString("close"));
	}

	private static String clock(String hhmm) {
		int m = minutes(hhmm) % 1440;
		return String.format(Locale.US, "%d:%02d %s", (m / 60 + 11) % 12 + 1, m % 60, m < 720 ? "AM" : "PM");
	}

	private int loyalty(JSONObject user, String custName) throws JSONException {
		int n = 0;
		JSONArray orders = user == null ? new JSONArray() : user.getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("custName").equals(custName)) {
				n++;
			}
		}
		return Math.min(n, 10);
	}

	private JSONObject row(JSONObject rest, JSONObject loc, double dist, JSONObject user) throws JSONException {
		JSONObject row = new JSONObject().put("name", rest.getString("name")).put("desc", rest.getString("desc"))
				.put("minOrder", "$" + money(loc.getDouble("minOrder")))
				.put("deliveryFee", "$" + money(loc.getDouble("deliveryFee")))
				.put("distance", String.format(Locale.US, "%.1f", dist)).put("rating", rest.getInt("rating"))
				.put("priceTier", rest.getInt("priceTier")).put("imgURL", rest.getString("imgURL"))
				.put("custName", rest.getString("custName")).put("locationID", String.valueOf(loc.getInt("locationID")))
				.put("custID", rest.getInt("custID"));
		if (!open(loc)) {
			row.put("closed", true);
		}
		if (rest.optBoolean("catering")) {
			row.put("cateringFlag", true).put("cateringTime", rest.getString("cateringTime"));
		}
		if (rest.optBoolean("hasLoyalty")) {
			row.put("hasLoyalty", true).put("loyaltyPoints", loyalty(user, rest.getString("custName")));
		}
		if (rest.has("thirdPartyDTime")) {
			row.put("thirdPartyDelivery", true).put("thirdPartyDTime", rest.getString("thirdPartyDTime"));
		}
		return row;
	}

	private JSONObject customers(Map<String, String> q, String address) throws JSONException {
		double[] p = position(q.get("lat"), q.get("lon"), q.get("zip"), address);
		boolean delivery = "YES".equals(q.get("delivery"));
		JSONObject user = user(q.get("user"));
		JSONArray in = new JSONArray(), out = new JSONArray(), sp = new JSONArray(), favs = new JSONArray();
		JSONArray rs = data.getJSONArray("restaurants");
		for (int i = 0; p != null && i < rs.length(); i++) {
			JSONObject rest = rs.getJSONObject(i), best = null;
			double bestDist = Double.MAX_VALUE;
			JSONArray locs = rest.getJSONArray("locations");
			for (int j = 0; j < locs.length(); j++) {
				JSONObject loc = locs.getJSONObject(j);
				double d = miles(p[0], p[1], loc.getDouble("lat"), loc.getDouble("lon"));
				if (d < bestDist && d <= (delivery ? loc.getDouble("deliveryRadius") : SEARCH_RADIUS)) {
					best = loc;
					bestDist = d;
				}
			}
			if (best != null) {
				JSONObject row = row(rest, best, bestDist, user);
				(rest.getBoolean("inNetwork") ? in : out).put(row);
				if (loyalty(user, rest.getString("custName")) > 0) {
					favs.put(row);
				}
			}
		}
		JSONArray places = data.getJSONArray("sp");
		for (int i = 0; p != null && !delivery && i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			double d = miles(p[0], p[1], place.getDouble("lat"), place.getDouble("lon"));
			if (d <= SEARCH_RADIUS) {
				sp.put(new JSONObject().put("name", place.getString("name")).put("desc", place.getString("desc"))
						.put("distance", String.format(Locale.US, "%.1f", d)).put("rating", place.getInt("rating"))
						.put("priceTier", place.getInt("priceTier")).put("imgURL", place.getString("imgURL"))
						.put("custName", place.getString("custName")).put("foursquare", "foursquare"));
			}
		}
		if (in.length() + out.length() + sp.length() == 0) {
			return error(32, "No Restaurants Found", "No restaurants " + (delivery ? "deliver to" : "are near")
					+ " this location yet.");
		}
		JSONObject a = new JSONObject().put("restaurants", in).put("outOfNetwork", out).put("sp", sp);
		return favs.length() > 0 ? a.put("favs", favs) : a;
	}

	private JSONObject customerInfo(Map<String, String> q) throws JSONException {
		JSONObject rest = restaurant(q.get("custName"));
		if (rest == null) {
			return error(7, "Unknown Restaurant", "No restaurant is called " + q.get("custName") + ".");
		}
		JSONObject loc = location(rest, Integer.parseInt(q.get("locationID")));
		if (loc == null) {
			loc = rest.getJSONArray("locations").getJSONObject(0);
		}
		boolean pickupOpen = open(loc);
		boolean deliveryOpen = pickupOpen && loc.getDouble("deliveryRadius") > 0;
		if (!pickupOpen && !deliveryOpen) {
			return error(24, "Restaurant Closed", rest.getString("name")
					+ " is closed right now. You may still view the menu.");
		}
		JSONObject hours = new JSONObject().put("type", "pickupHours");
		for (int d = 0; d < 7; d++) {
			hours.put(d + "Open", clock(loc.getString("open"))).put(d + "Close", clock(loc.getString("close")));
		}
		String phone = loc.getString("phone");
		JSONArray entries = new JSONArray()
				.put(new JSONObject().put("type", "addrPic").put("oneLine", loc.getString("addr_1"))
						.put("twoLine", loc.getString("addr_2")))
				.put(new JSONObject().put("type", "PHONE").put("phoneNo", phone).put("phone",
						"(" + phone.substring(0, 3) + ") " + phone.substring(3, 6) + "-" + phone.substring(6)))
				.put(new JSONObject().put("type", "deliveryFee")
						.put("oneLine", "Delivery Fee: $" + money(loc.getDouble("deliveryFee")))
						.put("thirdPartyDTime", "Delivery Time: " + loc.getString("deliveryTime")))
				.put(new JSONObject().put("type", "minumOrder")
						.put("oneLine", "Minimum Order: $" + money(loc.getDouble("minOrder"))))
				.put(hours)
				.put(new JSONObject().put("type", "MAP").put("latitude", loc.getDouble("lat"))
						.put("longitude", loc.getDouble("lon")).put("title", loc.getString("locationName")))
				.put(new JSONObject().put("type", "curOpenStatus").put("pickupOpen", pickupOpen)
						.put("deliveryOpen", deliveryOpen));
		JSONObject restInfo = new JSONObject().put("imgURL", rest.getString("imgURL"))
				.put("inNetwork", rest.getBoolean("inNetwork")).put("cateringFlag", rest.optBoolean("catering"))
				.put("isStore", rest.optBoolean("isStore")).put("hasLoyalty", rest.optBoolean("hasLoyalty"));
		JSONArray info = new JSONArray()
				.put(new JSONObject().put("title", "Restaurant Info").put("info", new JSONArray().put(restInfo)))
				.put(new JSONObject().put("title", loc.getString("locationName"))
						.put("locationID", loc.getInt("locationID")).put("info", entries));
		JSONObject a = new JSONObject().put("info", info)
				.put("loyaltyPoints", loyalty(user(q.get("user")), rest.getString("custName")));
		return rest.has("photos") ? a.put("photos", rest.getJSONArray("photos")) : a;
	}

	/** The nearest location of the restaurant whose delivery radius reaches the address, or null. */
	private JSONObject deliveringLocation(JSONObject rest, double[] p) throws JSONException {
		JSONArray locs = rest.getJSONArray("locations");
		JSONObject best = null;
		double bestDist = Double.MAX_VALUE;
		for (int j = 0; p != null && j < locs.length(); j++) {
			JSONObject loc = locs.getJSONObject(j);
			double d = miles(p[0], p[1], loc.getDouble("lat"), loc.getDouble("lon"));
			if (d <= loc.getDouble("deliveryRadius") && d < bestDist) {
				best = loc;
				bestDist = d;
			}
		}
		return best;
	}

	private JSONObject deliveryLocation(Map<String, String> q, String address) throws JSONException {
		JSONObject rest = restaurant(q.get("custName"));
		JSONObject loc = rest == null ? null
				: deliveringLocation(rest, position(q.get("lat"), q.get("lon"), q.get("zip"), address));
		if (loc == null) {
			return error(8, "Out of Range", "This restaurant does not deliver to that address.");
		}
		return new JSONObject().put("locationID", loc.getInt("locationID"));
	}

	private JSONObject locations(String custName) throws JSONException {
		JSONObject rest = restaurant(custName);
		if (rest == null) {
			return error(7, "Unknown Restaurant", "No restaurant is called " + custName + ".");
		}
		JSONArray out = new JSONArray(), locs = rest.getJSONArray("locations");
		for (int i = 0; i < locs.length(); i++) {
			JSONObject loc = locs.getJSONObject(i);
			out.put(new JSONObject().put("locationID", loc.getInt("locationID"))
					.put("locationName", loc.getString("locationName")).put("addr_1", loc.getString("addr_1"))
					.put("addr_2", loc.getString("addr_2")).put("imgURL", rest.getString("imgURL")));
		}
		return new JSONObject().put("locations", out);
	}

	private JSONObject place(String custName) throws JSONException {
		JSONArray places = data.getJSONArray("sp");
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			if (place.getString("custName").equals(custName)) {
				return new JSONObject(place.toString()).put("latitude", place.getDouble("lat"))
						.put("longitude", place.getDouble("lon"));
			}
		}
		return error(7, "Unknown Place", "No place is called " + custName + ".");
	}

	// ------------------------------------------------------------------ menu and orders

	private JSONArray menuOf(String custName) throws JSONException {
		JSONObject menus = data.getJSONObject("menus");
		return menus.has(custName) ? menus.getJSONArray(custName) : menus.getJSONArray("default");
	}

	private JSONObject menu(String custName) throws JSONException {
		if (restaurant(custName) == null) {
			return error(7, "Unknown Restaurant", "No restaurant is called " + custName + ".");
		}
		JSONArray cats = new JSONArray(menuOf(custName).toString());
		for (int c = 0; c < cats.length(); c++) {
			JSONObject cat = cats.getJSONObject(c).put("type", "CATEGORY").put("imgURL", "");
			JSONArray items = cat.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONArray groups = items.getJSONObject(i).put("type", "ITEM").put("imgURL", "").getJSONArray("options");
				for (int g = 0; g < groups.length(); g++) {
					JSONArray opts = groups.getJSONObject(g).getJSONArray("options");
					for (int o = 0; o < opts.length(); o++) {
						opts.getJSONObject(o).put("type", "OPTION");
					}
				}
			}
		}
		return new JSONObject().put("menu", cats);
	}

	/** Menu items and options of a restaurant by itemID. */
	private Map<Integer, JSONObject> priceList(String custName) throws JSONException {
		Map<Integer, JSONObject> prices = new HashMap<Integer, JSONObject>();
		JSONArray cats = menuOf(custName);
		for (int c = 0; c < cats.length(); c++) {
			JSONArray items = cats.getJSONObject(c).getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				prices.put(items.getJSONObject(i).getInt("itemID"), items.getJSONObject(i));
				JSONArray groups = items.getJSONObject(i).getJSONArray("options");
				for (int g = 0; g < groups.length(); g++) {
					JSONArray opts = groups.getJSONObject(g).getJSONArray("options");
					for (int o = 0; o < opts.length(); o++) {
						prices.put(opts.getJSONObject(o).getInt("itemID"), opts.getJSONObject(o));
					}
				}
			}
		}
		return prices;
	}

	private static JSONObject charge(String type, String title, String prefix, double value) throws JSONException {
		return new JSONObject().put("type", type).put("title", title).put("prefix", prefix).put("value", money(value));
	}

	private JSONObject checkout(JSONObject user, String custName, JSONObject order) throws JSONException {
		JSONObject rest = restaurant(custName);
		if (rest == null) {
			return error(7, "Unknown Restaurant", "No restaurant is called " + custName + ".");
		}
		Map<Integer, JSONObject> prices = priceList(custName);
		JSONArray items = order.optJSONArray("order"), lines = new JSONArray();
		double subtotal = 0;
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i), known = prices.get(item.getInt("itemID"));
			if (known == null) {
				return error(9, "Unknown Item", item.optString("name") + " is not on the menu.");
			}
			double each = known.getDouble("price");
			StringBuilder names = new StringBuilder();
			JSONArray opts = item.optJSONArray("options");
			for (int o = 0; opts != null && o < opts.length(); o++) {
				JSONObject opt = prices.get(opts.getJSONObject(o).getInt("itemID"));
				each += opt.getDouble("price");
				names.append(names.length() > 0 ? ", " : "").append(opt.getString("name"));
			}
			int quantity = Math.max(1, item.optInt("quantity", 1));
			subtotal += each * quantity;
			lines.put(new JSONObject().put("type", "ITEM").put("name", known.getString("name"))
					.put("quantity", quantity).put("options", names.toString())
					.put("requests", item.optString("requests")).put("price", money(each * quantity)));
		}
		boolean delivery = "delivery".equals(order.optString("orderType"));
		JSONObject loc;
		String orderAddr;
		if (delivery) {
			loc = deliveringLocation(rest, position(order.optString("lat", null), order.optString("lon", null),
					order.optString("zipCode"), order.optString("deliverTo")));
			orderAddr = order.optString("deliverTo");
		} else {
			loc = location(rest, order.optInt("pickupFrom", -1));
			orderAddr = loc == null ? "" : loc.getString("addr_1") + "\n" + loc.getString("addr_2");
		}
		JSONObject anyLoc = loc != null ? loc : rest.getJSONArray("locations").getJSONObject(0);
		double tax = Math.round(subtotal * rest.getDouble("taxRate") * 100) / 100.0;
		double fee = delivery ? anyLoc.getDouble("deliveryFee") : 0;
		double tip = Math.max(0, order.optDouble("tip", 0));
		double due = subtotal + tax + fee + tip;
		double credit = Math.min(user.optDouble("credit", 0), due);
		double total = due - credit;

		JSONArray charges = new JSONArray().put(charge("charge", "Subtotal", "", subtotal))
				.put(charge("charge", "Tax", "", tax));
		if (delivery) {
			charges.put(charge("charge", "Delivery Fee", "", fee));
		}
		if (credit > 0) {
			charges.put(charge("charge", "Credit", "-", credit));
		}
		charges.put(charge("tip", "Tip", "", tip)).put(charge("total", "Total", "", total));

		int card = order.optInt("cardIndex", -1);
		double min = anyLoc.getDouble("minOrder");
		boolean complete = lines.length() > 0 && subtotal >= min && card >= 0
				&& card < user.getJSONArray("cards").length() && loc != null;
		JSONObject a = new JSONObject().put("order", lines).put("charges", charges).put("orderComplete", complete)
				.put("splitShortDisclaimer", "").put("splitDisclaimer",
						"Invite friends to split this order: each of you pays an equal share of the total.")
				.put("splitFinalNoticeHeader", "Split Payment").put("splitFinalNotice", "");
		JSONArray split = order.optJSONArray("splitUsers");
		if (split != null && split.length() > 0) {
			String share = money(total / (split.length() + 1));
			a.put("split", true).put("splitShortDisclaimer", "Split " + (split.length() + 1) + " ways: $" + share + " each")
					.put("splitFinalNotice", "Your card is charged $" + share + " now, and each of the "
							+ split.length() + " friends you invited is asked for $" + share + ". Place the order?");
		}
		if (lines.length() > 0 && subtotal < min) {
			a.put("popup", true).put("popupTitle", "Minimum Order")
					.put("popupMessage", "The minimum order here is $" + money(min) + ".");
		} else if (loc == null) {
			a.put("popup", true).put("popupTitle", delivery ? "Out of Range" : "Pickup Location")
					.put("popupMessage", delivery ? "This restaurant does not deliver to that address."
							: "Please choose a pickup location.");
		}
		lastCheckout.put(user, new JSONObject().put("complete", complete).put("custName", custName)
				.put("locationID", anyLoc.getInt("locationID")).put("delivery", delivery).put("card", card)
				.put("credit", credit).put("total", money(total)).put("orderAddr", orderAddr)
				.put("orderTime", anyLoc.getString(delivery ? "deliveryTime" : "pickupTime")));
		return a;
	}

	private static boolean expired(String mmyy) {
		YearMonth exp = YearMonth.of(2000 + Integer.parseInt(mmyy.substring(3)), Integer.parseInt(mmyy.substring(0, 2)));
		return exp.isBefore(YearMonth.now());
	}

	private JSONObject confirmOrder(JSONObject user) throws JSONException {
		JSONObject last = lastCheckout.get(user);
		if (last == null || !last.getBoolean("complete")) {
			return error(10, "Order Not Ready", "Please complete your order at checkout first.");
		}
		JSONObject card = user.getJSONArray("cards").getJSONObject(last.getInt("card"));
		if (expired(card.getString("exp"))) {
			String n = card.getString("number");
			return error(14, "Card Declined", "The card ending in " + n.substring(n.length() - 4)
					+ " was declined. Please choose another card.");
		}
		lastCheckout.remove(user);
		user.put("credit", user.optDouble("credit", 0) - last.getDouble("credit"));
		user.getJSONArray("orders").put(new JSONObject().put("custName", last.getString("custName"))
				.put("locationID", last.getInt("locationID")));
		JSONObject rest = restaurant(last.getString("custName"));
		return new JSONObject().put("message", "Received").put("orderNumber", nextOrderNumber++)
				.put("total", last.getString("total")).put("orderAddr", last.getString("orderAddr"))
				.put("orderTime", last.getString("orderTime"))
				.put("loyaltyPoints", rest.optBoolean("hasLoyalty") ? loyalty(user, rest.getString("custName")) : 0);
	}

	// ------------------------------------------------------------------ cards and promo codes

	private JSONObject cards(JSONObject user) throws JSONException {
		JSONArray cards = user.getJSONArray("cards"), out = new JSONArray();
		for (int i = 0; i < cards.length(); i++) {
			String n = cards.getJSONObject(i).getString("number");
			out.put(new JSONObject().put("masked", n.substring(n.length() - 4)).put("number", i));
		}
		return new JSONObject().put("cards", out).put("credit", money(user.optDouble("credit", 0)))
				.put("portalLoyaltyPoints", Math.min(10, user.getJSONArray("orders").length()));
	}

	private static boolean luhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}

	private JSONObject addCard(JSONObject user, JSONObject req) throws JSONException {
		String number = req.optString("number").replaceAll("[ -]", "");
		String exp = req.optString("exp").trim();
		if (!number.matches("\\d{12,19}") || !luhn(number)) {
			return error(11, "Card Number", "The card number is not valid.");
		}
		if (!exp.matches("(0[1-9]|1[0-2])/\\d\\d") || expired(exp)) {
			return error(11, "Expiration Date", "The expiration date must be MM/YY and not yet past.");
		}
		if (!req.optString("cvv").matches("\\d{3,4}")) {
			return error(11, "CVV", "The CVV is 3 or 4 digits.");
		}
		if (!req.optString("zip").matches("\\d{5}")) {
			return error(11, "Zip Code", "The billing zip code is 5 digits.");
		}
		user.getJSONArray("cards").put(new JSONObject().put("number", number).put("exp", exp)
				.put("cvv", req.getString("cvv")).put("zip", req.getString("zip")));
		return cards(user);
	}

	private JSONObject removeCard(JSONObject user, int index) throws JSONException {
		JSONArray cards = user.getJSONArray("cards");
		if (index < 0 || index >= cards.length()) {
			return error(12, "Unknown Card", "That card is not on file.");
		}
		cards.remove(index);
		return cards(user);
	}

	private JSONObject claimPromo(JSONObject user, String code) throws JSONException {
		code = code == null ? "" : code.toUpperCase(Locale.US);
		JSONArray claimed = user.getJSONArray("claimed");
		for (int i = 0; i < claimed.length(); i++) {
			if (claimed.getString(i).equals(code)) {
				return error(13, "Already Claimed", "You have already claimed " + code + ".");
			}
		}
		JSONObject friend = promoOwner(code);
		double credit;
		if (data.getJSONObject("promoCodes").has(code)) {
			credit = data.getJSONObject("promoCodes").getDouble(code);
		} else if (friend != null && friend != user) {
			credit = data.getDouble("friendCredit");
			friend.put("credit", friend.optDouble("credit", 0) + credit);
		} else {
			return error(13, "Unknown Code", code + " is not a valid promo code.");
		}
		claimed.put(code);
		user.put("credit", user.optDouble("credit", 0) + credit);
		return new JSONObject().put("message", "$" + money(credit) + " has been added to your account.");
	}
}
