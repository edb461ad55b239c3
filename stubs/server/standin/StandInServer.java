/*
 * Stand-in for the app's server (the real one is not to be had here): a small HTTP server on
 * 127.0.0.1:80, and HTTPS on 127.0.0.1:443 for the version check, that keeps its state in memory
 * and answers what the app's native code asks, computed from what it was given. The app's hosts
 * (names under .example) reach it through the hosts file stubs/hosts. Tests and the start command
 * fill it through its public methods.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	private static final int PAGE_SIZE = 20;

	private static StandInServer instance;

	/** One message between two users; readAt stays "" until its target fetches it. */
	public static class Msg {
		public String id, owner, target, content, contentType, readAt = "";
		public long sendAt;
	}

	private Map<String, String> users = new HashMap<String, String>();
	private Map<String, String> nicknames = new HashMap<String, String>();
	private List<Msg> messages = new ArrayList<Msg>();
	private Map<String, byte[]> files = new HashMap<String, byte[]>();
	private Map<String, String> mimeTypes = new HashMap<String, String>();
	private Map<String, JSONObject> bindings = new HashMap<String, JSONObject>();
	private Map<String, Integer> hits = new HashMap<String, Integer>();
	private JSONObject startPage;
	private String[] version;
	private boolean down;
	private boolean cutOff;
	private long clock;
	private int nextId;
	private HttpServer server;

	/** The one server of this process, started on first use. */
	public static synchronized StandInServer get() throws Exception {
		if (instance == null) {
			instance = new StandInServer();
			instance.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			instance.server.createContext("/", instance::handle);
			instance.server.start();
			HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
			secure.createContext("/", instance::handle);
			secure.start();
		}
		return instance;
	}

	/**
	 * A key for app.example made for this run by the JDK's keytool; this JVM's default trust store
	 * becomes the one that holds it, so the app's TLS connections trust the stand-in alone.
	 */
	private static SSLContext tls() throws Exception {
		File store = File.createTempFile("standin", ".p12");
		store.delete();
		store.deleteOnExit();
		char[] password = "standin".toCharArray();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
				store.getPath(), "-storetype", "PKCS12", "-storepass", "standin", "-alias", "standin",
				"-keyalg", "RSA", "-validity", "2", "-dname", "CN=app.example", "-ext", "SAN=dns:app.example")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	public synchronized void reset() {
		users.clear();
		nicknames.clear();
		messages.clear();
		files.clear();
		mimeTypes.clear();
		bindings.clear();
		hits.clear();
		startPage = null;
		version = null;
		down = false;
		cutOff = false;
	}

	/** A down server takes each request and closes it without an answer. */
	public synchronized void setDown(boolean down) {
		this.down = down;
	}

	/** A cut-off server answers 200 and closes the connection before the body it announced. */
	public synchronized void setCutOff(boolean cutOff) {
		this.cutOff = cutOff;
	}

	public synchronized void addUser(String token, String userId, String nickname) {
		users.put(token, userId);
		nicknames.put(userId, nickname);
	}

	public synchronized Msg addMessage(String owner, String target, String content, String contentType) {
		Msg msg = new Msg();
		msg.id = "m" + (++nextId);
		msg.owner = owner;
		msg.target = target;
		msg.content = content;
		msg.contentType = contentType;
		msg.sendAt = clock = Math.max(clock + 1, System.currentTimeMillis());
		messages.add(msg);
		return msg;
	}

	public synchronized List<Msg> conversation(String a, String b) {
		List<Msg> list = new ArrayList<Msg>();
		for (Msg msg : messages) {
			if ((msg.owner.equals(a) && msg.target.equals(b)) || (msg.owner.equals(b) && msg.target.equals(a))) {
				list.add(msg);
			}
		}
		return list;
	}

	public synchronized void putFile(String path, String mimeType, byte[] content) {
		files.put(path, content);
		mimeTypes.put(path, mimeType);
	}

	public synchronized byte[] getFile(String path) {
		return files.get(path);
	}

	public synchronized void setStartPage(boolean show, int delay, String url) throws JSONException {
		startPage = new JSONObject().put("id", "sp" + (++nextId))
				.put("show", show).put("delay", delay).put("url", url);
	}

	public synchronized void setVersion(String appVersion, String updatelist, String downLink) {
		version = new String[] { appVersion, updatelist, downLink };
	}

	public synchronized JSONObject getBinding(String userId) {
		return bindings.get(userId);
	}

	/** How many requests came for the path, query left out. */
	public synchronized int hits(String path) {
		Integer n = hits.get(path);
		return n == null ? 0 : n;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = readAll(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
			}
			synchronized (this) {
				if (down) {
					exchange.close();
					return;
				}
				if (cutOff) {
					exchange.sendResponseHeaders(200, 100);
					exchange.close();
					return;
				}
				Integer n = hits.get(path);
				hits.put(path, n == null ? 1 : n + 1);
				String user = users.get(params.get("sign_token"));
				if (contentType != null && contentType.startsWith("multipart/form-data")) {
					upload(exchange, contentType, body);
				} else if (path.equals("/user/myid")) {
					json(exchange, user == null ? ok(false) : ok(true).put("_id", user));
				} else if (path.equals("/message/list")) {
					json(exchange, messageList(user, page(params)));
				} else if (path.equals("/message/clear")) {
					List<Msg> gone = user == null ? new ArrayList<Msg>() : conversation(user, params.get("targetId"));
					messages.removeAll(gone);
					json(exchange, ok(!gone.isEmpty()));
				} else if (path.startsWith("/message/chat/")) {
					json(exchange, records(user, path.substring("/message/chat/".length()), params));
				} else if (path.equals("/message/send")) {
					String text = params.get("msg");
					if (user == null || text == null || text.isEmpty()) {
						json(exchange, ok(false));
					} else {
						Msg msg = addMessage(user, params.get("tid"), text, params.get("msg_t"));
						json(exchange, ok(true).put("msg", record(msg, user)));
					}
				} else if (path.equals("/message/delete")) {
					Msg found = null;
					for (Msg msg : messages) {
						if (msg.id.equals(params.get("msgid")) && (msg.owner.equals(user) || msg.target.equals(user))) {
							found = msg;
						}
					}
					messages.remove(found);
					json(exchange, ok(found != null));
				} else if (path.equals("/startpage")) {
					json(exchange, startPage == null ? ok(true) : ok(true).put("data", startPage));
				} else if (path.equals("/service/v1/CheckVersion") && exchange instanceof HttpsExchange) {
					JSONObject reply = new JSONObject();
					if (version != null) {
						boolean newer = !version[0].equals(params.get("versionCode"));
						reply.put("ServiceResponse", new JSONObject().put("MsgType", "CheckVersion")
								.put("appVersion", version[0]).put("updatelist", version[1])
								.put("downLink", version[2]).put("isChange", String.valueOf(newer)));
					}
					json(exchange, reply);
				} else if (path.equals("/user/update_token")) {
					if (user == null) {
						json(exchange, ok(false));
					} else {
						bindings.put(user, new JSONObject(new String(body, StandardCharsets.UTF_8)));
						json(exchange, ok(true));
					}
				} else if (files.containsKey(path)) {
					send(exchange, 200, mimeTypes.get(path), files.get(path));
				} else {
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject messageList(String user, int page) throws JSONException {
		Map<String, JSONObject> latest = new LinkedHashMap<String, JSONObject>();
		Map<String, Integer> unread = new HashMap<String, Integer>();
		for (int i = messages.size() - 1; i >= 0 && user != null; i--) {
			Msg msg = messages.get(i);
			String other = msg.owner.equals(user) ? msg.target : msg.target.equals(user) ? msg.owner : null;
			if (other == null) {
				continue;
			}
			if (!latest.containsKey(other)) {
				latest.put(other, new JSONObject().put("_id", msg.id).put("content", msg.content)
						.put("content_type", msg.contentType).put("send_at", String.valueOf(msg.sendAt))
						.put("sender_id", other).put("nickname", nicknames.get(other)));
			}
			if (msg.target.equals(user) && msg.readAt.isEmpty()) {
				unread.put(other, (unread.containsKey(other) ? unread.get(other) : 0) + 1);
			}
		}
		JSONArray items = new JSONArray();
		List<JSONObject> rows = new ArrayList<JSONObject>(latest.values());
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
			JSONObject row = rows.get(i);
			Integer count = unread.get(row.getString("sender_id"));
			items.put(row.put("un_read_count", count == null ? 0 : count));
		}
		return new JSONObject().put("items", items);
	}

	/** Newest first: a page of PAGE_SIZE, or all after time d. What the user reads is marked read. */
	private JSONObject records(String user, String target, Map<String, String> params) throws JSONException {
		List<Msg> list = user == null ? new ArrayList<Msg>() : conversation(user, target);
		List<Msg> chosen = new ArrayList<Msg>();
		String after = params.get("d");
		for (int i = list.size() - 1; i >= 0; i--) {
			if (after == null || list.get(i).sendAt > Long.parseLong(after)) {
				chosen.add(list.get(i));
			}
		}
		if (after == null) {
			int from = (page(params) - 1) * PAGE_SIZE;
			chosen = chosen.subList(Math.min(from, chosen.size()), Math.min(from + PAGE_SIZE, chosen.size()));
		}
		JSONArray items = new JSONArray();
		for (Msg msg : chosen) {
			if (msg.target.equals(user) && msg.readAt.isEmpty()) {
				msg.readAt = String.valueOf(System.currentTimeMillis());
			}
			items.put(record(msg, user).put("is_last", msg == list.get(0)));
		}
		return new JSONObject().put("items", items);
	}

	private JSONObject record(Msg msg, String user) throws JSONException {
		return new JSONObject().put("_id", msg.id).put("belong", user).put("content", msg.content)
				.put("content_type", msg.contentType).put("owner", msg.owner).put("target", msg.target)
				.put("send_at", String.valueOf(msg.sendAt)).put("read_at", msg.readAt);
	}

	/** Stores the first file part of a multipart body as /media/<mid>. */
	private void upload(HttpExchange exchange, String contentType, byte[] body) throws IOException, JSONException {
		String marker = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("filename=");
		if (part < 0) {
			json(exchange, ok(false));
			return;
		}
		int start = text.indexOf("\r\n\r\n", part) + 4;
		int end = text.indexOf("\r\n" + marker, start);
		String header = text.substring(text.lastIndexOf(marker, part), start);
		String name = header.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "";
		String mid = "p" + (++nextId);
		byte[] content = new byte[end - start];
		System.arraycopy(body, start, content, 0, content.length);
		putFile("/media/" + mid, "image/" + (ext.isEmpty() ? "png" : ext), content);
		json(exchange, ok(true).put("mid", mid).put("ext", ext));
	}

	private static int page(Map<String, String> params) {
		String p = params.get("p");
		return p == null ? 1 : Integer.parseInt(p);
	}

	private static JSONObject ok(boolean ok) throws JSONException {
		return new JSONObject().put("ok", ok);
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> map = new HashMap<String, String>();
		if (form == null || form.isEmpty()) {
			return map;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void json(HttpExchange exchange, JSONObject reply) throws IOException {
		send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String mimeType, byte[] content) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", mimeType);
		exchange.sendResponseHeaders(status, content.length);
		OutputStream out = exchange.getResponseBody();
		out.write(content);
		out.close();
	}
}
