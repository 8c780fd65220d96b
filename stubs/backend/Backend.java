/*
 * Stand-in for the app's server (RRQService), which cannot be had: a small HTTP server on
 * loopback that answers every call of com.valnenix.data.BaseDataService from its own store
 * (Store, seeded from seed.json beside this file), and serves the images that the answers name,
 * the update download and the about and agreement pages. Phone top-ups (chongzhi) answer unpaid
 * unless a test sets them to pay; SMS codes are recorded, never sent.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {

	/** The stand-in's files, relative to the project root (where Maven and the start command run). */
	static final File DIR = new File("stubs/backend");
	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	private static String base;
	private static Store store;
	private static volatile boolean topUpPays;

	/**
	 * Starts the stand-in once per class loader on a free loopback port, points the system
	 * property "rrq.server" (read by com.valnenix.config.Define) at it and returns that address.
	 */
	public static synchronized String start() {
		if (base == null) {
			try {
				serve(0);
			} catch (IOException e) {
				throw new IllegalStateException("backend stand-in did not start", e);
			}
			System.setProperty("rrq.server", base);
		}
		return base;
	}

	/** Runs the stand-in on the port given as the only argument. */
	public static void main(String[] args) throws IOException {
		serve(Integer.parseInt(args[0]));
		System.setProperty("rrq.server", base);
		System.out.println("backend stand-in at " + base);
	}

	/** Puts the store back to its seed and top-ups back to unpaid, so that each test starts alike. */
	public static synchronized void reset() {
		try {
			store = new Store(new String(read(new FileInputStream(new File(DIR, "seed.json"))), StandardCharsets.UTF_8), base);
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("unreadable seed.json", e);
		}
		topUpPays = false;
	}

	/** Makes chongzhi, the phone top-up, pay (true) or answer unpaid (false, the default). */
	public static void setTopUpPays(boolean pays) {
		topUpPays = pays;
	}

	/** The last code sendIdentifyingCode was asked to text to this phone, or null. */
	public static String sentCode(String mobile) {
		return store == null ? null : store.sentCode(mobile);
	}

	private static void serve(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		base = address;
		reset();
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	/** One dispatcher: app calls under RRQService/app/, then images, downloads and pages. */
	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String type = "application/json; charset=UTF-8";
		byte[] out = null;
		try {
			if (path.startsWith("/RRQService/app/")) {
				String method = path.substring("/RRQService/app/".length());
				Map<String, String> args = new HashMap<String, String>();
				Map<String, List<byte[]>> files = new HashMap<String, List<byte[]>>();
				readForm(exchange, args, files);
				if (method.equals("chongzhi")) {
					type = "text/plain; charset=UTF-8";
					out = store.topUp(args, topUpPays).getBytes(StandardCharsets.UTF_8);
				} else {
					JSONObject answer = store.answer(method, args, files);
					out = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
				}
			} else if (path.startsWith("/RRQService/upload/")) {
				String name = path.substring("/RRQService/upload/".length());
				type = name.endsWith(".png") ? "image/png" : "image/jpeg";
				out = store.upload(name);
				if (out == null) {
					out = file("img", name);
				}
			} else if (path.startsWith("/RRQService/download/")) {
				type = "application/vnd.android.package-archive";
				out = file("download", path.substring("/RRQService/download/".length()));
			} else if (path.startsWith("/RRQService/member/")) {
				type = "text/html; charset=UTF-8";
				String page = store.page(path.substring("/RRQService/member/".length()));
				out = page == null ? null : page.getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (out == null) {
			send(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, type, out);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] file(String folder, String name) throws IOException {
		File file = new File(new File(DIR, folder), name);
		return name.contains("..") || !file.isFile() ? null : read(new FileInputStream(file));
	}

	/** Reads form-urlencoded fields, or multipart/form-data fields and files, into args and files. */
	private static void readForm(HttpExchange exchange, Map<String, String> args, Map<String, List<byte[]>> files)
			throws IOException {
		byte[] body = read(exchange.getRequestBody());
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		if (at < 0) {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					args.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			return;
		}
		byte[] all = new byte[body.length + 2];
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		byte[] delimiter = ("\r\n--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.UTF_8);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
		for (int part = indexOf(all, delimiter, 0); part >= 0;) {
			int start = part + delimiter.length;
			int next = indexOf(all, delimiter, start);
			int head = indexOf(all, blank, start);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			String headers = new String(all, start, head - start, StandardCharsets.UTF_8);
			Matcher name = NAME.matcher(headers);
			if (name.find()) {
				byte[] content = Arrays.copyOfRange(all, head + blank.length, next);
				if (headers.contains("filename=")) {
					if (!files.containsKey(name.group(1))) {
						files.put(name.group(1), new ArrayList<byte[]>());
					}
					files.get(name.group(1)).add(content);
				} else {
					args.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			part = next;
		}
	}

	private static int indexOf(byte[] in, byte[] what, int from) {
		outer: for (int i = from; i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (in[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
