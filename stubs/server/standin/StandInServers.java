/*
 * Stand-ins for the two servers the SDK talks to, which cannot be had here: the analytics stats
 * server of com.chinaMobile (http://stats.example/mmsdk/mmsdk?func=mmsdk:...) and the
 * availability-check server of the payment screens (http://paycheck.example/checkpay). Both host
 * names point at this machine through stubs/hosts (-Djdk.net.hosts.file), and one HTTP server on
 * port 80 answers for both.
 *
 * Stats: each upload (postactlog, posteventlog, postsyslog, posterrlog, postfeedback) is decoded
 * from its Base64 body and appended as one line to <log dir>/<func>.log; the reply is
 * {"resultcode":0}. getappparameter answers with the parameters that stubs/server/appparameters
 * .properties holds for the app key asked ("<appkey>.<name>=<value>").
 * Availability check: a licence server, so it always refuses ({"result":1}); each request is kept
 * in <log dir>/checkpay.log.
 *
 * The logs go to <java.io.tmpdir>/linkallpayment-standin, where every run can read them whichever
 * process started the server. Start from the project folder: java stubs/server/standin/StandInServers.java
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

public class StandInServers {

	public static final int PORT = 80;

	public static final File LOG_DIR = new File(System.getProperty("java.io.tmpdir"), "linkallpayment-standin");

	public static void main(String[] args) throws IOException {
		if (!start()) {
			System.err.println("port " + PORT + " is taken");
			System.exit(1);
		}
		System.out.println("stand-in servers on port " + PORT + ", logs in " + LOG_DIR);
	}

	/** Starts the servers unless the port is already taken; returns whether this call started them. */
	public static synchronized boolean start() throws IOException {
		LOG_DIR.mkdirs();
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 16);
		} catch (BindException e) {
			return false;
		}
		server.createContext("/mmsdk/mmsdk", StandInServers::stats);
		server.createContext("/checkpay", StandInServers::checkPay);
		server.start();
		return true;
	}

	private static void stats(HttpExchange exchange) throws IOException {
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		String func = query.getOrDefault("func", "").replace("mmsdk:", "");
		if (func.equals("getappparameter")) {
			reply(exchange, parameters(query.getOrDefault("appkey", "")));
			return;
		}
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
		String upload;
		try {
			upload = new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			reply(exchange, "{\"resultcode\":1}");
			return;
		}
		keep(func, upload.replace("\n", " "));
		reply(exchange, "{\"resultcode\":0}");
	}

	private static void checkPay(HttpExchange exchange) throws IOException {
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		String request = parseQuery(body).getOrDefault("data", "");
		keep("checkpay", request);
		reply(exchange, "{\"result\":1}");
	}

	/** The parameters file's values for one app key, as a JSON object. */
	private static String parameters(String appKey) throws IOException {
		Properties all = new Properties();
		try (InputStream in = new FileInputStream("stubs/server/appparameters.properties")) {
			all.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		StringBuilder json = new StringBuilder("{");
		for (String name : new TreeSet<>(all.stringPropertyNames())) {
			if (name.startsWith(appKey + ".")) {
				if (json.length() > 1) {
					json.append(',');
				}
				json.append(quote(name.substring(appKey.length() + 1))).append(':').append(quote(all.getProperty(name)));
			}
		}
		return json.append('}').toString();
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static synchronized void keep(String name, String line) throws IOException {
		try (FileWriter writer = new FileWriter(new File(LOG_DIR, name + ".log"), StandardCharsets.UTF_8, true)) {
			writer.write(line + "\n");
		}
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> values = new TreeMap<>();
		if (query == null) {
			return values;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		byte[] data = in.readAllBytes();
		in.close();
		return data;
	}

	private static void reply(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
