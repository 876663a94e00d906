/*
 * Stand-in for the maker's ElockEMAC2RestServer, which can't be had here: a small HTTPS server on
 * this machine's loopback that answers the app's four REST calls from its data file
 * (stubs/emac-server-data.json: product, accepted Basic credentials, devices, zones, tags) and
 * from the access logs it was sent. The tests and the start class run it in-process; see README.
 */
package emacserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmacRestServer {

	private static final String BASE = "/ElockEMAC2RestServer/services/";

	private final JSONObject data;
	private final JSONArray accessLogs = new JSONArray();
	private final HttpsServer server;

	/** Serves data on the given port of the loopback address (0 takes a free one). */
	public EmacRestServer(JSONObject data, int port, String keystore, String storepass) throws Exception {
		this.data = data;
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			keys.load(in, storepass.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, storepass.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext(BASE, this::handle);
		server.start();
	}

	public static JSONObject loadData(String file) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The access logs stored so far, each with the android_id of the device that sent it. */
	public synchronized JSONArray getAccessLogs() {
		return accessLogs;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
				status = 401;
				reply = "{\"error\":\"unauthorized\"}";
			} else {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				reply = answer(exchange.getRequestURI().getPath().substring(BASE.length()), new JSONObject(body));
				if (reply == null) {
					status = 404;
					reply = "{\"error\":\"unknown service or device\"}";
				}
			}
		} catch (JSONException e) {
			status = 400;
			reply = JSONObject.quote(e.getMessage());
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private boolean authorized(String header) throws JSONException {
		if (header == null || !header.startsWith("Basic ")) {
			return false;
		}
		String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		JSONArray credentials = data.getJSONArray("credentials");
		for (int i = 0; i < credentials.length(); i++) {
			JSONObject c = credentials.getJSONObject(i);
			if (pair.equals(c.getString("user") + ":" + c.getString("password"))) {
				return true;
			}
		}
		return false;
	}

	/** The reply for one service, or null for an unknown service or an unknown device. */
	private String answer(String service, JSONObject request) throws JSONException {
		String androidId = request.has("device")
				? request.getJSONArray("device").getJSONObject(0).optString("android_id")
				: request.optString("android_id");
		JSONObject device = null;
		JSONArray devices = data.getJSONArray("devices");
		for (int i = 0; i < devices.length(); i++) {
			if (devices.getJSONObject(i).getString("android_id").equals(androidId)
					&& data.getString("product_id").equals(request.optString("product_id"))) {
				device = devices.getJSONObject(i);
			}
		}
		switch (service) {
			case "getzones/getZone":
				return device == null ? null : new JSONObject().put("zones", rowsOf(device, "zones", "id")).toString();
			case "getaccesstags/getAccessTags":
				return device == null ? null : new JSONObject().put("tags", rowsOf(device, "tags", "zone_id")).toString();
			case "checkaccessright/checkAccessRight":
				return checkAccessRight(device, request.getString("zone"), request.getString("accesstag")).toString();
			case "importaccesslogs/importAccessLogs":
				return importAccessLogs(device, androidId, request.optJSONArray("accesslogs")).toString();
			default:
				return null;
		}
	}

	/** The rows of the table whose zone column names one of the device's zones. */
	private JSONArray rowsOf(JSONObject device, String table, String zoneColumn) throws JSONException {
		JSONArray rows = new JSONArray();
		JSONArray all = data.getJSONArray(table);
		for (int i = 0; i < all.length(); i++) {
			if (hasZone(device, all.getJSONObject(i).getString(zoneColumn))) {
				rows.put(all.getJSONObject(i));
			}
		}
		return rows;
	}

	private static boolean hasZone(JSONObject device, String zone) throws JSONException {
		JSONArray zones = device.getJSONArray("zones");
		for (int i = 0; i < zones.length(); i++) {
			if (zones.getString(i).equals(zone)) {
				return true;
			}
		}
		return false;
	}

	/** Granted when an active tag with this uid is listed for the zone, and the device serves it. */
	private JSONObject checkAccessRight(JSONObject device, String zone, String accessTag) throws JSONException {
		if (device != null && hasZone(device, zone)) {
			JSONArray tags = data.getJSONArray("tags");
			for (int i = 0; i < tags.length(); i++) {
				JSONObject tag = tags.getJSONObject(i);
				if (tag.getString("access_tag").equals(accessTag) && tag.getString("zone_id").equals(zone)
						&& tag.getString("active").equals("1")) {
					return new JSONObject().put("access", "true")
							.put("name", tag.getString("user_name"))
							.put("lastname", tag.getString("user_lastname"))
							.put("tag_number", tag.getString("tag_number"))
							.put("birthday", tag.getString("birthday"))
							.put("remarks", tag.getString("remarks"));
				}
			}
		}
		return new JSONObject().put("access", "false");
	}

	private synchronized JSONObject importAccessLogs(JSONObject device, String androidId, JSONArray logs) throws JSONException {
		if (device == null) {
			return new JSONObject().put("errorcode", "10").put("errormessage", "unknown device " + androidId);
		}
		if (logs == null || logs.length() == 0) {
			return new JSONObject().put("errorcode", "1").put("errormessage", "no access logs sent");
		}
		for (int i = 0; i < logs.length(); i++) {
			accessLogs.put(new JSONObject(logs.getJSONObject(i).toString()).put("android_id", androidId));
		}
		return new JSONObject().put("errorcode", "0").put("stored", logs.length()).put("total", accessLogs.length());
	}

	/** Runs the server alone: PORT [DATA-FILE [KEYSTORE [STOREPASS]]]. */
	public static void main(String[] args) throws Exception {
		EmacRestServer server = new EmacRestServer(loadData(args.length > 1 ? args[1] : "stubs/emac-server-data.json"),
				Integer.parseInt(args[0]), args.length > 2 ? args[2] : "target/stub-localhost.p12",
				args.length > 3 ? args[3] : "emacstub");
		System.out.println("EMAC REST stand-in on https://localhost:" + server.getPort() + BASE);
	}
}
