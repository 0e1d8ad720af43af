/*
 * Local stand-in for the web services the app calls: Google Directions, Places nearby search and
 * details, MapQuest directions (route, optimizedroute) and its Nominatim search along a route, the
 * Nominatim geocoder and the barcode product lookup. Requests are dispatched by path (the host is
 * ignored); answers are computed from the request and from places.tsv beside this file.
 */
package com.ralrino.android.todomapr.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's map, place and barcode requests from a local HTTP server: handle parses the
 * query, answer picks a builder by the path's ending, and each builder returns JSON text, with any
 * HTTP status other than 200 written as a leading "!" and three digits. start must run before any
 * request is answered; it loads places.tsv into the shared static places and products tables, and
 * stop clears the server so that a later start loads them again. Distances are great-circle
 * kilometres, and travel times follow from the fixed 30 mph.
 */
public final class ServiceStandIn {

	private static final String DATA = "com/ralrino/android/todomapr/services/places.tsv";
	private static final double MPH = 30.0; // assumed average speed
	private static final double MPG = 21.0; // assumed fuel economy
	private static final Pattern LAT_LNG = Pattern.compile("lat\\s*:\\s*([-+0-9.Ee]+)\\s*,\\s*lng\\s*:\\s*([-+0-9.Ee]+)");
	private static final Pattern UNIT = Pattern.compile("unit\\s*:\\s*['\"]?([A-Za-z])");

	private static HttpServer server;
	private static final List<String[]> places = new ArrayList<String[]>(); // name, address, lat, lng, phone, category
	private static final Map<String, String> products = new HashMap<String, String>();

	private ServiceStandIn() {
	}

	/** Starts the server on 127.0.0.1 (port 0 picks a free one) and returns its base URL. */
	public static synchronized String start(int port) throws IOException {
		if (server == null) {
			loadData();
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", ServiceStandIn::handle);
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void loadData() throws IOException {
		InputStream in = ServiceStandIn.class.getClassLoader().getResourceAsStream(DATA);
		places.clear();
		products.clear();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			String[] f = line.split("\t", -1);
			if (f[0].equals("place") && f.length >= 7) {
				places.add(new String[] {f[1], f[2], f[3], f[4], f[5], f[6]});
			} else if (f[0].equals("product") && f.length >= 3) {
				products.put(f[1], f[2]);
			}
		}
		reader.close();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
		int status = 200;
		String body;
		try {
			body = answer(path, q);
		} catch (RuntimeException e) {
			status = 400;
			body = "{\"error\":\"bad request\"}";
		}
		if (body.startsWith("!")) {
			status = Integer.parseInt(body.substring(1, 4));
			body = body.substring(4);
		}
		byte[] bytes = body.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The answer for a path; one that needs an HTTP error status starts with "!" and the code. */
	private static String answer(String path, Map<String, List<String>> q) {
		String body;
		if (path.endsWith("/maps/api/directions/json")) {
			body = directions(q);
		} else if (path.endsWith("/directions/v1/route")) {
			body = mapQuestRoute(q, false);
		} else if (path.endsWith("/directions/v1/optimizedroute")) {
			body = mapQuestRoute(q, true);
		} else if (path.endsWith("/search") || path.endsWith("/search.php")) {
			body = search(q);
		} else if (path.endsWith("/maps/api/place/nearbysearch/json")) {
			body = nearby(q);
		} else if (path.endsWith("/maps/api/place/details/json")) {
			body = details(q);
		} else if (path.endsWith("/lookup")) {
			String upc = get(q, "upc");
			String name = upc == null ? null : products.get(upc);
			body = name != null ? "{\"code\":\"OK\",\"total\":1,\"items\":[{\"upc\":" + str(upc) + ",\"title\":" + str(name) + "}]}"
					: upc == null ? "!400{\"code\":\"INVALID_QUERY\",\"total\":0,\"items\":[]}"
					: "!404{\"code\":\"INVALID_UPC\",\"total\":0,\"items\":[]}";
		} else {
			body = "!404{\"error\":\"unknown path\"}";
		}
		return body;
	}

	/** Google Directions: one straight leg from origin to destination, as an encoded polyline. */
	private static String directions(Map<String, List<String>> q) {
		// Unlike Google Directions, which follows roads and lists turn-by-turn steps, this one leg
		// is the straight great-circle line between the two points, its time is taken at a fixed
		// 30 mph, and its polyline holds only the two end points.
		double[] a = point(get(q, "origin"));
		double[] b = point(get(q, "destination"));
		if (a == null || b == null) {
			return "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
		}
		double km = km(a, b);
		return "{\"status\":\"OK\",\"routes\":[{\"legs\":[{\"distance\":{\"text\":" + str(fmt(km, 1) + " km")
				+ ",\"value\":" + Math.round(km * 1000) + "},\"duration\":{\"text\":" + str(seconds(km) / 60 + " mins")
				+ ",\"value\":" + seconds(km) + "},\"start_location\":" + latLng(a) + ",\"end_location\":" + latLng(b)
				+ "}],\"overview_polyline\":{\"points\":" + str(encodePolyline(new double[][] {a, b})) + "}}]}";
	}

	/** MapQuest route (json= or from/to) and optimizedroute: straight legs, totals in the asked unit. */
	private static String mapQuestRoute(Map<String, List<String>> q, boolean optimize) {
		// Unlike MapQuest, which routes along roads, each leg here is a straight line between
		// stops, and the shape points are only the stops themselves.
		List<double[]> pts = new ArrayList<double[]>();
		String unit = get(q, "unit");
		String json = get(q, "json");
		if (json != null) {
			Matcher m = LAT_LNG.matcher(json);
			while (m.find()) {
				pts.add(new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))});
			}
			Matcher u = UNIT.matcher(json);
			if (u.find()) {
				unit = u.group(1);
			}
		} else {
			pts.add(point(get(q, "from")));
			if (q.containsKey("to")) {
				for (String to : q.get("to")) {
					pts.add(point(to));
				}
			}
		}
		if (pts.size() < 2 || pts.contains(null)) {
			return "{\"route\":{\"routeError\":{\"errorCode\":2,\"message\":\"\"}},\"info\":{\"statuscode\":400,"
					+ "\"messages\":[\"At least two valid locations are needed.\"]}}";
		}
		int[] order = optimize ? bestOrder(pts) : identity(pts.size());
		boolean metric = unit != null && unit.equalsIgnoreCase("k");
		double totalKm = 0;
		StringBuilder legs = new StringBuilder();
		StringBuilder shape = new StringBuilder();
		StringBuilder locations = new StringBuilder();
		StringBuilder sequence = new StringBuilder();
		for (int i = 0; i < order.length; i++) {
			double[] p = pts.get(order[i]);
			shape.append(i > 0 ? "," : "").append(fmt(p[0], 6)).append(",").append(fmt(p[1], 6));
			locations.append(i > 0 ? "," : "").append("{\"latLng\":").append(latLng(p)).append("}");
			sequence.append(i > 0 ? "," : "").append(order[i]);
			if (i > 0) {
				double km = km(pts.get(order[i - 1]), p);
				totalKm += km;
				legs.append(i > 1 ? "," : "").append("{\"index\":").append(i - 1).append(",\"distance\":")
						.append(fmt(metric ? km : km / 1.609344, 3)).append(",\"time\":").append(seconds(km))
						.append(",\"formattedTime\":").append(str(hms(seconds(km)))).append("}");
			}
		}
		return "{\"route\":{\"distance\":" + fmt(metric ? totalKm : totalKm / 1.609344, 3) + ",\"time\":" + seconds(totalKm)
				+ ",\"formattedTime\":" + str(hms(seconds(totalKm))) + ",\"fuelUsed\":" + fmt(totalKm / 1.609344 / MPG, 2)
				+ ",\"options\":{\"unit\":" + str(metric ? "K" : "M") + "},\"legs\":[" + legs + "],\"locations\":[" + locations
				+ "],\"shape\":{\"shapePoints\":[" + shape + "]},\"locationSequence\":[" + sequence + "]},"
				+ "\"info\":{\"statuscode\":0,\"messages\":[]}}";
	}

	/** Nominatim search: places matching q; with route=[lat,lng,...] only those within routewidth degrees of it. */
	private static String search(Map<String, List<String>> q) {
		String term = get(q, "q");
		if (term == null || term.trim().isEmpty()) {
			return "!400{\"error\":\"Nothing to search for\"}";
		}
		double[] route = numbers(get(q, "route"));
		double width = get(q, "routewidth") == null ? 0.1 : Double.parseDouble(get(q, "routewidth"));
		int limit = get(q, "limit") == null ? 10 : Integer.parseInt(get(q, "limit"));
		StringBuilder sb = new StringBuilder("[");
		int found = 0;
		// Unlike Nominatim, which searches OpenStreetMap data, matches come only from places.tsv,
		// where every word of q must appear in the place's name, address or category, and they
		// keep the table's order.
		for (int i = 0; i < places.size() && found < limit; i++) {
			String[] p = places.get(i);
			if (matches(p, term) && (route == null || toRoute(pos(p), route) <= width)) {
				sb.append(found++ > 0 ? "," : "").append("{\"place_id\":").append(i + 1).append(",\"lat\":").append(str(p[2]))
						.append(",\"lon\":").append(str(p[3])).append(",\"display_name\":").append(str(p[0] + ", " + p[1]))
						.append(",\"type\":").append(str(p[5])).append("}");
			}
		}
		return sb.append("]").toString();
	}

	/** Google Places nearby search: places matching keyword within radius metres of location. */
	private static String nearby(Map<String, List<String>> q) {
		double[] at = point(get(q, "location"));
		String radius = get(q, "radius");
		if (at == null || radius == null) {
			return "{\"status\":\"INVALID_REQUEST\",\"results\":[],\"html_attributions\":[]}";
		}
		String keyword = get(q, "keyword");
		StringBuilder sb = new StringBuilder();
		// Unlike Google Places, which returns at most 20 results per page with a token for the
		// next page, every matching place within the radius is returned at once, in the table's
		// order.
		for (int i = 0; i < places.size(); i++) {
			String[] p = places.get(i);
			if ((keyword == null || matches(p, keyword)) && km(at, pos(p)) * 1000 <= Double.parseDouble(radius)) {
				sb.append(sb.length() > 0 ? "," : "").append(place(i, false));
			}
		}
		return "{\"status\":\"" + (sb.length() > 0 ? "OK" : "ZERO_RESULTS") + "\",\"results\":[" + sb + "],\"html_attributions\":[]}";
	}

	/** Google Places details by the reference the nearby search gave ("ref" + index). */
	private static String details(Map<String, List<String>> q) {
		String ref = get(q, "reference");
		if (ref == null) {
			return "{\"status\":\"INVALID_REQUEST\",\"html_attributions\":[]}";
		}
		for (int i = 0; i < places.size(); i++) {
			if (ref.equals("ref" + i)) {
				return "{\"status\":\"OK\",\"result\":" + place(i, true) + ",\"html_attributions\":[]}";
			}
		}
		return "{\"status\":\"NOT_FOUND\",\"html_attributions\":[]}";
	}

	private static String place(int i, boolean details) {
		String[] p = places.get(i);
		String s = "{\"geometry\":{\"location\":" + latLng(pos(p)) + "},\"name\":" + str(p[0]) + ",\"vicinity\":" + str(p[1])
				+ ",\"reference\":" + str("ref" + i) + ",\"id\":" + str("place" + i) + ",\"types\":[" + str(p[5]) + "]";
		if (details) {
			s += ",\"formatted_address\":" + str(p[1]) + (p[4].isEmpty() ? "" : ",\"formatted_phone_number\":" + str(p[4]));
		}
		return s + "}";
	}

	/** Every word of the term occurs in the place's name, address or category (case-insensitive). */
	private static boolean matches(String[] p, String term) {
		String text = words(p[0] + " " + p[1] + " " + p[5]);
		for (String w : words(term).trim().split(" +")) {
			if (!text.contains(w)) {
				return false;
			}
		}
		return !words(term).trim().isEmpty();
	}

	private static String words(String s) {
		return s.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", " ");
	}

	/** Fixed first and last stop; brute force for up to 8 stops between, else nearest neighbour. */
	private static int[] bestOrder(List<double[]> pts) {
		int[] order = identity(pts.size());
		if (pts.size() <= 10) {
			int[] best = order.clone();
			permute(pts, order, 1, best);
			return best;
		}
		for (int i = 1; i < order.length - 2; i++) {
			int next = i;
			for (int j = i + 1; j < order.length - 1; j++) {
				if (km(pts.get(order[i - 1]), pts.get(order[j])) < km(pts.get(order[i - 1]), pts.get(order[next]))) {
					next = j;
				}
			}
			int t = order[i];
			order[i] = order[next];
			order[next] = t;
		}
		return order;
	}

	private static void permute(List<double[]> pts, int[] order, int k, int[] best) {
		if (k >= order.length - 2) {
			if (length(pts, order) < length(pts, best)) {
				System.arraycopy(order, 0, best, 0, order.length);
			}
			return;
		}
		for (int i = k; i < order.length - 1; i++) {
			int t = order[k];
			order[k] = order[i];
			order[i] = t;
			permute(pts, order, k + 1, best);
			order[i] = order[k];
			order[k] = t;
		}
	}

	private static double length(List<double[]> pts, int[] order) {
		double sum = 0;
		for (int i = 1; i < order.length; i++) {
			sum += km(pts.get(order[i - 1]), pts.get(order[i]));
		}
		return sum;
	}

	private static int[] identity(int n) {
		int[] order = new int[n];
		for (int i = 0; i < n; i++) {
			order[i] = i;
		}
		return order;
	}

	/** Smallest distance in degrees from a point to the polyline lat,lng,lat,lng,... */
	private static double toRoute(double[] p, double[] route) {
		double best = Double.MAX_VALUE;
		for (int i = 0; i + 1 < route.length; i += 2) {
			double ax = route[i], ay = route[i + 1];
			double bx = i + 3 < route.length ? route[i + 2] : ax, by = i + 3 < route.length ? route[i + 3] : ay;
			double len = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
			double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((p[0] - ax) * (bx - ax) + (p[1] - ay) * (by - ay)) / len));
			best = Math.min(best, Math.hypot(p[0] - ax - t * (bx - ax), p[1] - ay - t * (by - ay)));
		}
		return best;
	}

	/** Google's encoded polyline algorithm (1e5 precision). */
	private static String encodePolyline(double[][] pts) {
		StringBuilder sb = new StringBuilder();
		long lastLat = 0, lastLng = 0;
		for (double[] p : pts) {
			long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
			encodeValue(lat - lastLat, sb);
			encodeValue(lng - lastLng, sb);
			lastLat = lat;
			lastLng = lng;
		}
		return sb.toString();
	}

	private static void encodeValue(long v, StringBuilder sb) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}

	private static double km(double[] a, double[] b) {
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371.0088 * Math.asin(Math.sqrt(h));
	}

	private static long seconds(double km) {
		return Math.round(km / 1.609344 / MPH * 3600);
	}

	private static String hms(long s) {
		return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	private static double[] pos(String[] p) {
		return new double[] {Double.parseDouble(p[2]), Double.parseDouble(p[3])};
	}

	/** "lat,lng" to a point, or null. */
	private static double[] point(String s) {
		double[] n = numbers(s);
		return n == null || n.length != 2 ? null : n;
	}

	private static double[] numbers(String s) {
		if (s == null) {
			return null;
		}
		String[] f = s.replaceAll("[\\[\\]\\s]", "").split(",");
		double[] n = new double[f.length];
		try {
			for (int i = 0; i < f.length; i++) {
				n[i] = Double.parseDouble(f[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return n;
	}

	private static Map<String, List<String>> query(String raw) {
		Map<String, List<String>> q = new HashMap<String, List<String>>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					value = URLDecoder.decode(value, "UTF-8");
				} catch (Exception e) {
					// kept as sent
				}
				if (!q.containsKey(key)) {
					q.put(key, new ArrayList<String>());
				}
				q.get(key).add(value);
			}
		}
		return q;
	}

	private static String get(Map<String, List<String>> q, String key) {
		return q.containsKey(key) ? q.get(key).get(0) : null;
	}

	private static String latLng(double[] p) {
		return "{\"lat\":" + fmt(p[0], 6) + ",\"lng\":" + fmt(p[1], 6) + "}";
	}

	private static String fmt(double d, int decimals) {
		return String.format(Locale.US, "%." + decimals + "f", d);
	}

	private static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
