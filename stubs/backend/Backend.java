/*
 * Stand-in for the society app's backend server, which can't be had: a plain HTTP server on the
 * JDK's com.sun.net.httpserver that answers the paths and parameters that api.Api builds, from
 * state kept in memory and seeded at start from seed.json beside this file. What the real server
 * would send by SMS or e-mail (OTPs, password resets, invitations) goes to an outbox: a list that
 * tests read through outbox() and a line printed for each message. Images and documents in its
 * replies are placeholder files that it makes and serves itself, under files/.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Backend {

	/** The port of the app's base_url setting (res/values/config.xml). */
	public static final int DEFAULT_PORT = 8765;

	/** Read from the working directory unless the system property backend.seed names another file. */
	public static final String DEFAULT_SEED = "stubs/backend/seed.json";

	/** Answers a request with a JSON object or array. */
	interface Route {
		Object answer(Req request) throws Exception;
	}

	/** One request: its path, its query and text form fields, and the URLs of its uploaded files by part name. */
	static final class Req {
		final String path;
		final Map<String, String> params = new HashMap<>();
		final Map<String, List<String>> files = new HashMap<>();

		Req(String path) {
			this.path = path;
		}

		/** The URLs of all uploaded files, in the order of their parts' names. */
		List<String> allFiles() {
			List<String> urls = new ArrayList<>();
			for (List<String> part : files.values()) {
				urls.addAll(part);
			}
			return urls;
		}

		/** The parameter's value, "" when absent; the text "null" (a Java null in the URL) counts as absent. */
		String get(String name) {
			String value = params.get(name);
			return value == null || value.equals("null") ? "" : value.trim();
		}

		boolean flag(String name) {
			String value = get(name);
			return value.equalsIgnoreCase("true") || value.equals("1");
		}

		int number(String name) {
			try {
				return Integer.parseInt(get(name));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	private static final Map<String, Route> routes = new HashMap<>();
	private static final List<String> outbox = new ArrayList<>();
	private static final Map<String, byte[]> uploads = new HashMap<>();
	private static final Random random = new Random();
	private static HttpServer server;
	static JSONObject db;
	static String base;

	private Backend() {
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("Backend stand-in listening on " + base + " (outbox lines follow)");
	}

	public static synchronized void start(int port) throws IOException {
		start(port, new File(System.getProperty("backend.seed", DEFAULT_SEED)));
	}

	/** Loads the seed afresh and listens on 127.0.0.1:port; a running server is stopped first. */
	public static synchronized void start(int port, File seed) throws IOException {
		stop();
		try {
			db = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(seed + ": " + e.getMessage(), e);
		}
		synchronized (outbox) {
			outbox.clear();
		}
		uploads.clear();
		if (routes.isEmpty()) {
			Account.register(routes);
			Content.register(routes);
			Services.register(routes);
			Groups.register(routes);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", Backend::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Every message sent so far, oldest first, as "to: text". */
	public static List<String> outbox() {
		synchronized (outbox) {
			return new ArrayList<>(outbox);
		}
	}

	/** The newest message sent to this address or number, or null. */
	public static String lastMessageTo(String to) {
		List<String> messages = outbox();
		for (int i = messages.size() - 1; i >= 0; i--) {
			if (messages.get(i).startsWith(to + ": ")) {
				return messages.get(i).substring(to.length() + 2);
			}
		}
		return null;
	}

	/** The live state, seeded from the data file; tests may read it. */
	public static JSONObject state() {
		return db;
	}

	static void send(String to, String text) {
		synchronized (outbox) {
			outbox.add(to + ": " + text);
		}
		System.out.println("[outbox] " + to + ": " + text);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		Object reply;
		String path = exchange.getRequestURI().getPath().substring(1);
		try {
			if (path.startsWith("files/")) {
				file(exchange, path.substring(6));
				return;
			}
			Req request = new Req(path);
			query(exchange.getRequestURI().getRawQuery(), request.params);
			// A password is read from the body alone: one in the URL is not taken.
			request.params.remove("password");
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] body = read(exchange.getRequestBody());
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart(body, type, request);
			} else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				query(new String(body, StandardCharsets.UTF_8), request.params);
			}
			Route route = routes.get(path.replaceFirst("_\\d+\\.json$", "").replaceFirst("\\.php$", ""));
			if (route == null) {
				status = 404;
				reply = new JSONObject().put("error", "Unknown path /" + path);
			} else {
				synchronized (Backend.class) {
					reply = route.answer(request);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = "{\"error\":\"" + e + "\"}";
		}
		byte[] bytes = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void query(String raw, Map<String, String> into) throws IOException {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static final Pattern NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

	/** Text parts become parameters; file parts are kept as uploads, each under its part name. */
	private static void multipart(byte[] body, String type, Req request) {
		String boundary = type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
			Matcher name = NAME.matcher(headers);
			Matcher filename = FILENAME.matcher(headers);
			if (name.find()) {
				if (filename.find()) {
					if (content.length > 0) {
						List<String> urls = request.files.get(name.group(1));
						if (urls == null) {
							urls = new ArrayList<>();
							request.files.put(name.group(1), urls);
						}
						urls.add(store(filename.group(1), content));
					}
				} else {
					request.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/**
	 * Keeps an uploaded file and returns the absolute URL it is served at. A file name without a
	 * dot is its extension alone (UploadFileToServerNew sends only that), and stays the extension.
	 */
	static String store(String filename, byte[] content) {
		String clean = filename.replaceAll("[^A-Za-z0-9._-]", "_");
		String name = "upload_" + nextId() + (clean.contains(".") ? "_" : ".") + clean;
		uploads.put(name, content);
		return base + "files/" + name;
	}

	/** Serves an upload, or makes the placeholder: a PDF for *.pdf, else a PNG of one colour. */
	private static void file(HttpExchange exchange, String name) throws IOException {
		byte[] content = uploads.get(name);
		String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png" : "image/jpeg";
		if (content == null) {
			content = name.endsWith(".pdf") ? pdf(name) : png(name.hashCode() & 0xffffff);
			type = name.endsWith(".pdf") ? "application/pdf" : "image/png";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, content.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(content);
		}
	}

	/** A 64x64 PNG filled with one colour. */
	static byte[] png(int rgb) throws IOException {
		int size = 64;
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < size; y++) {
				deflater.write(0);
				for (int x = 0; x < size; x++) {
					deflater.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
		chunk(png, "IDAT", pixels.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		png.write(int32(data.length));
		png.write(typeBytes);
		png.write(data);
		png.write(int32((int) crc.getValue()));
	}

	private static byte[] int32(int value) {
		return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}

	/** A one-page PDF that shows the file's name. */
	static byte[] pdf(String title) {
		String text = "BT /F1 18 Tf 72 720 Td (" + title.replaceAll("[()\\\\]", "") + ") Tj ET";
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	// Helpers for the route classes. Each table of the state is a JSON array of objects.

	static JSONArray table(String name) throws JSONException {
		if (!db.has(name)) {
			db.put(name, new JSONArray());
		}
		return db.getJSONArray(name);
	}

	/** The rows of a table whose field equals the value (compared as text). */
	static List<JSONObject> rows(String table, String field, String value) throws JSONException {
		List<JSONObject> found = new ArrayList<>();
		JSONArray rows = table(table);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			if (field == null || row.optString(field).equals(value)) {
				found.add(row);
			}
		}
		return found;
	}

	static JSONObject row(String table, String field, String value) throws JSONException {
		List<JSONObject> found = rows(table, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	static JSONObject insert(String table, JSONObject row) throws JSONException {
		if (!row.has("id")) {
			row.put("id", nextId());
		}
		table(table).put(row);
		return row;
	}

	static void delete(String table, JSONObject row) throws JSONException {
		JSONArray rows = table(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.get(i) == row) {
				rows.remove(i);
				return;
			}
		}
	}

	static String nextId() {
		try {
			int id = db.optInt("next_id", 1000);
			db.put("next_id", id + 1);
			return String.valueOf(id);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String code() {
		return String.format("%06d", random.nextInt(1000000));
	}

	/** An absolute URL for a file name of the seed, which names a placeholder; "" stays "". */
	static String url(String name) {
		return name.isEmpty() || name.startsWith("http") ? name : base + "files/" + name;
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("error", "success");
	}

	static JSONObject failure(String messageKey, String message) throws JSONException {
		return new JSONObject().put("error", "error").put(messageKey, message);
	}
}
