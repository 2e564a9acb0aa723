// Replacement backend: stands in for the bank's JSON and SOAP servers, the config/upgrade server, the telco look-up and the
// pairing service, none of which can be had here. One small JDK HTTP server on the loopback address, doing the work from its
// own state, seeded from stubs/server/data.json. Runs in-process for tests and on its own (main) for the start command.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {
	/** The telco look-up and the pairing service are called on fixed host names over plain http, so on port 80. */
	public static final int FIXED_HOST_PORT = 80;

	public final JSONObject state;
	public final int port;
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private final Map<String, String> tsiIds = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private final Payments payments = new Payments();

	/** An error the app reads from responseVO.errorVO. */
	public static class ApiError extends Exception {
		final String code;

		public ApiError(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	public BackendServer(int port, File data) throws IOException, JSONException {
		state = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		apis.add(new Accounts(new File("target/backend-keys.ser")));
		apis.add(new History(state));
		apis.add(new Profiles((Accounts) apis.get(0)));
		apis.add(new Merchants((Accounts) apis.get(0)));
		apis.add(bank);
		apis.add(payments);
		this.port = listen(port).getAddress().getPort();
		try {
			listen(FIXED_HOST_PORT);
		} catch (IOException e) {
			System.err.println("backend: fixed-host port " + FIXED_HOST_PORT + " not available: " + e);
		}
	}

	private HttpServer listen(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		servers.add(server);
		return server;
	}

	public void stop() {
		for (HttpServer server : servers)
			server.stop(0);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port + "/startrek/";
	}

	public String upgradeUrl() {
		return baseUrl() + "update/android";
	}

	public JSONObject settings() throws JSONException {
		return state.getJSONObject("settings");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = "application/json";
		byte[] reply;
		try {
			if (path.equals("/MatchingService/default.aspx"))
				reply = payments.pairing(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			else synchronized (this) {
				if (path.equals("/startrek/update/android")) {
					type = "text/xml";
					reply = upgradeXml().getBytes(StandardCharsets.UTF_8);
				} else if (path.startsWith("/startrek/carousel/")) {
					type = "image/png";
					reply = carouselImage(path.substring(path.lastIndexOf('/') + 1));
				} else if (path.startsWith("/startrek/icons/")) {
					type = "image/png";
					reply = History.icon(this, path.substring(path.lastIndexOf('/') + 1));
				} else if (path.equals("/mobile/sso/redirectSite.jsp")) {
					type = "text/plain";
					reply = telcoLookUp().getBytes(StandardCharsets.UTF_8);
				} else if (path.startsWith("/startrek/soap")) {
					type = "text/xml";
					reply = bank.soap(this, new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
				} else if (path.startsWith("/startrek/")) {
					reply = json(ex, path.substring("/startrek/".length()), new String(body, StandardCharsets.UTF_8))
							.getBytes(StandardCharsets.UTF_8);
				} else {
					reply = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = null;
		}
		if (reply == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, reply.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply);
		out.close();
	}

	// ---- kill switch, carousel, festival ------------------------------------------------------------

	String upgradeXml() throws JSONException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");
		element(xml, "Settings", settings());
		JSONObject carousels = state.getJSONObject("carousels");
		xml.append("<Carousels><CarouselVersion>").append(carousels.getString("version")).append("</CarouselVersion>");
		JSONArray items = carousels.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			xml.append("<Carousel><ImageUrl>carousel/").append(item.getString("image"))
					.append("</ImageUrl><Description>").append(escape(item.getString("description")))
					.append("</Description></Carousel>");
		}
		xml.append("</Carousels>");
		if (state.has("freePayment"))
			element(xml, "FreePayment", state.getJSONObject("freePayment"));
		if (state.has("festival"))
			element(xml, "Festival", state.getJSONObject("festival"));
		return xml.append("</root>").toString();
	}

	private static void element(StringBuilder xml, String name, JSONObject fields) throws JSONException {
		xml.append('<').append(name).append('>');
		for (Iterator<String> keys = fields.keys(); keys.hasNext();) {
			String key = keys.next();
			xml.append('<').append(key).append('>').append(escape(fields.getString(key))).append("</").append(key).append('>');
		}
		xml.append("</").append(name).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A plain placeholder picture: one solid colour, the one the carousel item names. */
	byte[] carouselImage(String name) throws JSONException, IOException {
		JSONArray items = state.getJSONObject("carousels").getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.getString("image").equals(name))
				return png(item.getString("color"), 320, 240);
		}
		return null;
	}

	static byte[] png(String color, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, width, height);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	// ---- telco header enrichment ---------------------------------------------------------------------

	/** The telco sees which subscriber's mobile connection asks, and answers a one-time id for it. */
	String telcoLookUp() throws JSONException {
		String msisdn = state.getJSONObject("telco").optString("subscriber", "");
		if (msisdn.isEmpty())
			return "Error: not a mobile data connection";
		String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		tsiIds.put(id, msisdn);
		return id;
	}

	// ---- JSON API ------------------------------------------------------------------------------------

	/** One JSON call: rq is the whole Rq object, vo its requestVO (or rq itself for flat bodies), rs the reply's body;
	 * msisdn is the session's user (by cookie), null before login; a method that logs in sets it. */
	public static class Call {
		public final String method;
		public final JSONObject rq, vo, rs = new JSONObject();
		public String msisdn;

		Call(String method, JSONObject rq, String msisdn) {
			this.method = method;
			this.rq = rq;
			this.vo = rq.optJSONObject("requestVO") != null ? rq.optJSONObject("requestVO") : rq;
			this.msisdn = msisdn;
		}

		/** Refuses a call that needs a logged-in user when the session has none. */
		public void needSession() throws ApiError {
			if (msisdn == null)
				throw new ApiError("1001", "Your session has expired. Please log in again.");
		}
	}

	/** A group of JSON methods; call answers false for a method that isn't its own. */
	public interface Api {
		boolean call(BackendServer server, Call call) throws JSONException, ApiError;
	}

	private final List<Api> apis = new ArrayList<Api>();
	public final Bank bank = new Bank();
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	/** The nonces handed out in replies: an encrypted PIN must end with one of them. */
	public final Set<String> nonces = ConcurrentHashMap.newKeySet();
	private final Map<String, String> outbox = new ConcurrentHashMap<String, String>();

	public String nonce() {
		return Long.toString(random.nextLong() & 0xffffffffL, 36);
	}

	/** Delivers a code as the bank's SMS would: printed, appended to target/outbox.txt, and kept for lastOtp. */
	public void send(String what, String msisdn, String code) {
		String line = what + " for " + msisdn + ": " + code + "\n";
		System.out.print(line);
		outbox.put(msisdn, code);
		try {
			Files.write(new File("target/outbox.txt").toPath(), line.getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			System.err.println("backend: outbox: " + e);
		}
	}

	/** The last OTP or temporary PIN sent to msisdn. */
	public String lastOtp(String msisdn) {
		return outbox.get(msisdn);
	}

	String json(HttpExchange ex, String method, String body) throws JSONException {
		JSONObject rq = new JSONObject(body.isEmpty() ? "{}" : body).optJSONObject(method + "Rq");
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		String session = cookie == null || !cookie.contains("SESSION=") ? null : cookie.replaceAll(".*SESSION=([^;]*).*", "$1");
		Call call = new Call(method, rq == null ? new JSONObject() : rq, session == null ? null : sessions.get(session));
		String before = call.msisdn;
		JSONObject responseVO = new JSONObject();
		call.rs.put("responseVO", responseVO);
		try {
			boolean known = method.equals("getSubscriberMsisdn") && subscriberMsisdn(call);
			for (int i = 0; !known && i < apis.size(); i++)
				known = apis.get(i).call(this, call);
			if (!known)
				throw new ApiError("9999", "Unknown method " + method);
			responseVO.put("status", "0");
		} catch (ApiError e) {
			responseVO.put("status", e.code);
			responseVO.put("errorVO", new JSONObject().put("code", e.code).put("message", e.getMessage()));
		}
		if (call.msisdn != null && !call.msisdn.equals(before)) {
			session = nonce() + nonce();
			sessions.put(session, call.msisdn);
			ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
		} else if (call.msisdn == null && session != null) {
			sessions.remove(session);
		}
		String nonce = nonce();
		nonces.add(nonce);
		responseVO.put("nonce", nonce).put("currentTime",
				java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
		call.rs.put("responseVO", responseVO);
		return new JSONObject().put(method + "Rs", call.rs).toString();
	}

	private boolean subscriberMsisdn(Call call) throws JSONException, ApiError {
		String msisdn = tsiIds.remove(call.vo.optString("tsi").replace("tel:", ""));
		if (msisdn == null)
			throw new ApiError("2001", "Unknown subscriber");
		call.rs.put("msisdn", msisdn);
		return true;
	}

	public static void main(String[] args) throws Exception {
		int port = 8086;
		String data = "stubs/server/data.json";
		List<String[]> sets = new ArrayList<String[]>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--port"))
				port = Integer.parseInt(args[++i]);
			else if (args[i].equals("--data"))
				data = args[++i];
			else if (args[i].equals("--set"))
				sets.add(args[++i].split("=", 2));
		}
		BackendServer server = new BackendServer(port, new File(data));
		for (String[] set : sets)
			server.settings().put(set[0], set[1]);
		System.out.println("backend listening on " + server.baseUrl());
	}
}
