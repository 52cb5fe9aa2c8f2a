// Stand-in for the current-weather API the tracking screen asks (WeatherTask; its address is the
// system property zaltato.weather.url): a small loopback HTTP server that reports the weather of
// the nearest station it knows.
//
//   GET {url}?key=...&q={latitude},{longitude}&format=JSON&fx=no
//     -> {"data": {"current_condition": [{"weatherCode": "113", "temp_F": "72", ...}]}}
//     -> {"data": {"error": [{"msg": "..."}]}} when q is not a place or no station is near it.
//
// Stations are added by the test or the start command (addStation); a place is served by the
// nearest station within MAX_DISTANCE_KM.
package stubs.weather;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class WeatherServer {

	static final double MAX_DISTANCE_KM = 100;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String PATH = "/premium/v1/weather.ashx";

	static class Station {
		double latitude;
		double longitude;
		String weatherCode;
		int temperatureF;
	}

	private final HttpServer server;
	private final List<Station> stations = new ArrayList<Station>();

	/** Binds to 127.0.0.1 on the given port (0 = a free one). */
	public WeatherServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The address to put in zaltato.weather.url. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	/** A station at the place reporting the condition code and the temperature in °F. */
	public synchronized void addStation(double latitude, double longitude, String weatherCode, int temperatureF) {
		Station station = new Station();
		station.latitude = latitude;
		station.longitude = longitude;
		station.weatherCode = weatherCode;
		station.temperatureF = temperatureF;
		stations.add(station);
	}

	private void serve(HttpExchange exchange) throws IOException {
		JsonObject data = new JsonObject();
		String q = queryValue(exchange.getRequestURI().getRawQuery(), "q");
		Station station = q == null ? null : nearest(q);
		if (station == null) {
			JsonObject error = new JsonObject();
			error.addProperty("msg", "Unable to find any matching weather location to the query submitted!");
			JsonArray errors = new JsonArray();
			errors.add(error);
			data.add("error", errors);
		} else {
			JsonObject condition = new JsonObject();
			condition.addProperty("weatherCode", station.weatherCode);
			condition.addProperty("temp_F", String.valueOf(station.temperatureF));
			condition.addProperty("temp_C", String.valueOf(Math.round((station.temperatureF - 32) * 5 / 9.0)));
			JsonArray conditions = new JsonArray();
			conditions.add(condition);
			data.add("current_condition", conditions);
		}
		JsonObject answer = new JsonObject();
		answer.add("data", data);
		byte[] bytes = answer.toString().getBytes(UTF8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The nearest station within MAX_DISTANCE_KM of "latitude,longitude", or null. */
	private synchronized Station nearest(String place) {
		String[] parts = place.split(",");
		if (parts.length != 2) {
			return null;
		}
		double latitude;
		double longitude;
		try {
			latitude = Double.parseDouble(parts[0].trim());
			longitude = Double.parseDouble(parts[1].trim());
		} catch (NumberFormatException e) {
			return null;
		}
		Station best = null;
		double bestKm = MAX_DISTANCE_KM;
		for (Station station : stations) {
			double km = distanceKm(latitude, longitude, station.latitude, station.longitude);
			if (km <= bestKm) {
				best = station;
				bestKm = km;
			}
		}
		return best;
	}

	/** Great-circle distance (haversine, earth radius 6371 km). */
	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String queryValue(String query, String name) throws IOException {
		if (query == null) {
			return null;
		}
		for (String pair : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0 && URLDecoder.decode(pair.substring(0, equals), "UTF-8").equals(name)) {
				return URLDecoder.decode(pair.substring(equals + 1), "UTF-8");
			}
		}
		return null;
	}
}
