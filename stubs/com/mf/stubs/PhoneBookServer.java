/*
 * Stand-in for the app's web service (phonebook-service.example, phonestate.example,
 * 1.phonestate.example, all on port 80), used by com.mf.kit.httpKit through RequestWebServer,
 * AsyncPhoneStateTack, AsyncGetPhoneStateTack, UtilToolKit (getNewVersion, addToDangerBlackList)
 * and DangerNumListAct. It keeps what it is told in memory and answers from it; every host name
 * reaches the same server, so all of them share that memory.
 *
 * Start it:
 *   java -cp target/classes -Dphonebook.version=2 -Dphonebook.apk=http://.../MyPhoneBook.apk \
 *        com.mf.stubs.PhoneBookServer [port]           (port 80 when none is given)
 * or from a test: PhoneBookServer.start(80), which a later start(80) empties without a restart.
 * The host names resolve to 127.0.0.1 through stubs/hosts, given to the JVM as
 * -Djdk.net.hosts.file (the pom does so for the tests).
 *
 * Requests take their values URL-encoded as UTF-8. Replies are plain text encoded GBK, comma
 * separated, and start with "1" when the request was done ("0" when a needed value is missing).
 *
 *   /version.php                          1,<versionCode>,<apk url>,<text>
 *       from the system properties phonebook.version (default 1, the app's own version code, so
 *       nothing is offered), phonebook.apk and phonebook.versiontext (not empty: the app reads
 *       field 3), read at each request.
 *   /setphonestate.php?did&phonenum&state&statetext
 *                                         1   (keeps state and statetext for phonenum)
 *   /getphonestate.php?phonenum           <state>,<statetext>   ("1" may be called, "2" do not
 *                                         call), or -1,0 for a number nobody has set
 *   /adddangernumber.php?did&phonenum&dangernum&text&type
 *                                         1,<reports>   (keeps dangernum with the last text and
 *                                         type, counts its reports and stamps the report time)
 *   /getdangernumlist.php?updatedate      1,<servertime>[,<num>,<type>,<reports>,<time>,<text>]...
 *       updatedate and the times are milliseconds since 1970 (empty: 0, every number). The reply
 *       lists each number whose last report came after updatedate, five fields per number, oldest
 *       first; <num>, <type> and <text> are URL-encoded as UTF-8 (URLDecoder.decode(field,
 *       "UTF-8") gives them back), so no field holds a comma. <servertime> is the updatedate to
 *       send next time.
 */
package com.mf.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PhoneBookServer {
	private static HttpServer server;
	private static volatile PhoneBookServer service;

	private final Map<String, String[]> phoneStates = new HashMap<String, String[]>();
	private final Map<String, DangerNumber> dangerNumbers = new LinkedHashMap<String, DangerNumber>();
	private long clock;

	private static class DangerNumber {
		String number;
		String text;
		String type;
		int reports;
		long time;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("PhoneBookServer listening on port " + server.getAddress().getPort());
	}

	/**
	 * Starts a server with empty memory on the port. One already running on that port keeps running
	 * and only forgets: a request that reaches a stopping server may stay unanswered, and the app's
	 * HTTP client waits for it without end. One running on another port is stopped first.
	 */
	public static synchronized HttpServer start(int port) throws IOException {
		service = new PhoneBookServer();
		if (server != null && server.getAddress().getPort() == port)
			return server;
		stop();
		HttpServer s = HttpServer.create(new InetSocketAddress(port), 0);
		s.createContext("/", exchange -> service.handle(exchange));
		s.start();
		server = s;
		return s;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
		String reply;
		synchronized (this) {
			if (path.endsWith("/version.php"))
				reply = version();
			else if (path.endsWith("/setphonestate.php"))
				reply = setPhoneState(q);
			else if (path.endsWith("/getphonestate.php"))
				reply = getPhoneState(q);
			else if (path.endsWith("/adddangernumber.php"))
				reply = addDangerNumber(q);
			else if (path.endsWith("/getdangernumlist.php"))
				reply = getDangerNumList(q);
			else
				reply = null;
		}
		if (reply == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		// No charset in the header: the app reads the bytes as ISO-8859-1 and decodes them as GBK.
		byte[] body = reply.getBytes("GBK");
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private String version() {
		return "1," + System.getProperty("phonebook.version", "1") + ","
				+ System.getProperty("phonebook.apk", "http://phonebook-service.example/MyPhoneBook.apk") + ","
				+ System.getProperty("phonebook.versiontext", "有新版本");
	}

	private String setPhoneState(Map<String, String> q) {
		String num = q.get("phonenum");
		String state = q.get("state");
		if (isEmpty(num) || isEmpty(state))
			return "0";
		String text = q.get("statetext");
		phoneStates.put(num, new String[] { state, text == null ? "" : text });
		return "1";
	}

	private String getPhoneState(Map<String, String> q) {
		String[] s = phoneStates.get(q.get("phonenum"));
		if (s == null)
			return "-1,0";
		return s[0] + "," + s[1];
	}

	private String addDangerNumber(Map<String, String> q) {
		String num = q.get("dangernum");
		if (isEmpty(num))
			return "0";
		DangerNumber d = dangerNumbers.remove(num);
		if (d == null) {
			d = new DangerNumber();
			d.number = num;
		}
		d.text = q.get("text") == null ? "" : q.get("text");
		d.type = q.get("type") == null ? "" : q.get("type");
		d.reports++;
		d.time = tick();
		// Re-inserted last, so the map stays ordered by report time.
		dangerNumbers.put(num, d);
		return "1," + d.reports;
	}

	private String getDangerNumList(Map<String, String> q) {
		long since = 0;
		String u = q.get("updatedate");
		if (!isEmpty(u))
			since = Long.parseLong(u.trim());
		long now = tick();
		StringBuilder sb = new StringBuilder();
		for (DangerNumber d : dangerNumbers.values()) {
			if (d.time <= since)
				continue;
			sb.append(',').append(encode(d.number)).append(',').append(encode(d.type)).append(',')
					.append(d.reports).append(',').append(d.time).append(',').append(encode(d.text));
		}
		return "1," + now + sb;
	}

	/**
	 * The current time in milliseconds, but always later than the last one given, so a number
	 * reported in the same millisecond as a list reply still counts as reported after it.
	 */
	private long tick() {
		clock = Math.max(System.currentTimeMillis(), clock + 1);
		return clock;
	}

	private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i < 0)
				q.put(URLDecoder.decode(pair, "UTF-8"), "");
			else
				q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
