// Stand-in for the app's backend server: the HTTP side, the public API for tests and the start command.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the app's backend server (the real one can't be had), written from the app's
 * callers. The app sends every request here when its server setting names this base URL: POST
 * /api/... with a form or multipart body, answered with JSON; GET for the files it downloads
 * (templates, music, fonts, chartlets), the pages it shows and the pictures it loads. All state
 * is kept in memory while it runs; the catalogue comes from stubs/server/seed.json.
 *
 * Start: java -cp <test class path> stubs.backend.BackendServer [port] (default 8090).
 */
public class BackendServer extends NanoHTTPD {
	private static final List<String> FILE_KEYS = Arrays.asList("zip", "logo", "bg");
	private static final Pattern AVATAR = Pattern.compile("(\\d+)(bg)?\\.png");
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Assets assets;
	private final Api api;

	/** A server on 127.0.0.1 at that port (0 = a free one); start() opens it. */
	public BackendServer(int port) {
		super("127.0.0.1", port);
		try {
			assets = new Assets();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		api = new Api(this, assets);
	}

	public static void main(String[] args) throws Exception {
		BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println(server.baseUrl());
		Thread.currentThread().join();
	}

	/** http://127.0.0.1:PORT, the base URL the app's server setting takes. */
	public String baseUrl() {
		return "http://127.0.0.1:" + getListeningPort();
	}

	/** The last SMS code sent to that mobile (sign-up or password reset), or null. */
	public String smsCode(String mobile) {
		synchronized (api) {
			String[] sent = api.sms.get(mobile);
			return sent == null ? null : sent[1];
		}
	}

	/** The id of the user with that mobile number, or -1. */
	public long userIdOf(String mobile) {
		synchronized (api) {
			for (Api.User u : api.users.values()) if (mobile.equals(u.mobile)) return u.id;
			return -1;
		}
	}

	/** Makes the user a reviewer (user type 102), who may send works back from the square or star them. */
	public void makeReviewer(long userId) {
		synchronized (api) {
			Api.User u = api.users.get(userId);
			if (u == null) throw new IllegalArgumentException("no user " + userId);
			u.type = 102;
		}
	}

	/** The stat calls (log/add) received so far, oldest first: their fields, with "time" and "deviceId". */
	public List<Map<String, String>> statLogs() {
		synchronized (api) {
			return new java.util.ArrayList<>(api.statLogs);
		}
	}

	@Override
	public void stop() {
		super.stop();
		try (Stream<java.nio.file.Path> walk = Files.walk(assets.root.toPath())) {
			for (java.nio.file.Path p : walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) p.toFile().delete();
		} catch (IOException ignored) {
			// the temporary folder is left behind
		}
	}

	@Override
	protected boolean useGzipWhenAccepted(Response r) {
		return false;
	}

	@Override
	public Response serve(IHTTPSession s) {
		String uri = s.getUri();
		try {
			if (uri.startsWith("/api/")) {
				if (s.getMethod() != Method.POST) return text(Response.Status.METHOD_NOT_ALLOWED, "POST only");
				return json(api.handle(uri.substring(5), read(s)));
			}
			if (s.getMethod() != Method.GET && s.getMethod() != Method.HEAD) return text(Response.Status.METHOD_NOT_ALLOWED, "GET only");
			if (uri.equals("/channel")) return json(assets.seed.get("channelMap"));
			String name = uri.substring(uri.lastIndexOf('/') + 1);
			if (name.contains("@")) name = name.substring(0, name.indexOf('@'));
			if (uri.startsWith("/data/logo/")) return avatar(name);
			if (uri.startsWith("/img/")) return bytes(assets.picture(name), Assets.mime(name));
			if (uri.startsWith("/data/")) return bytes(assets.picture(uri.substring(6).replace('/', '_')), "image/png");
			if (uri.startsWith("/files/")) {
				File f = assets.file(uri.substring(7));
				if (f != null && f.isFile()) return bytes(Files.readAllBytes(f.toPath()), Assets.mime(f.getName()));
			}
			return text(Response.Status.NOT_FOUND, "not found: " + uri);
		} catch (Exception e) {
			e.printStackTrace();
			return text(Response.Status.INTERNAL_ERROR, e.toString());
		}
	}

	/** An avatar (id.png) or background (idbg.png): the stored picture, or a plain default one. */
	private Response avatar(String name) throws IOException {
		Matcher m = AVATAR.matcher(name);
		if (!m.matches()) return bytes(assets.picture(name), "image/png");
		boolean bg = m.group(2) != null;
		File f;
		synchronized (api) {
			Api.User u = api.users.get(Long.parseLong(m.group(1)));
			f = u == null ? null : bg ? u.bg : u.logo;
		}
		if (f == null || !f.isFile()) return bytes(assets.picture(bg ? "background_640x528.png" : "avatar_160x160.png"), "image/png");
		byte[] b = Files.readAllBytes(f.toPath());
		return bytes(b, Assets.sniff(b));
	}

	private Response json(Object body) {
		return bytes(gson.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
	}

	private static Response bytes(byte[] b, String mime) {
		return newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(b), b.length);
	}

	private static Response text(Response.Status status, String msg) {
		byte[] b = msg.getBytes(StandardCharsets.UTF_8);
		return newFixedLengthResponse(status, "text/plain; charset=UTF-8", new ByteArrayInputStream(b), b.length);
	}

	// ---------------------------------------------------------------- request bodies

	private static Api.Req read(IHTTPSession s) throws IOException {
		Api.Req q = new Api.Req();
		q.headers.putAll(s.getHeaders());
		String type = s.getHeaders().containsKey("content-type") ? s.getHeaders().get("content-type") : "";
		long length = s.getHeaders().containsKey("content-length") ? Long.parseLong(s.getHeaders().get("content-length").trim()) : 0;
		byte[] body = readFully(s.getInputStream(), length);
		// This request's own query (getQueryParameterString keeps the last one a kept-alive connection had).
		for (Map.Entry<String, List<String>> e : s.getParameters().entrySet()) q.p.put(e.getKey(), e.getValue().get(0));
		Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
		if (type.toLowerCase().startsWith("multipart/") && b.find()) multipart(q, body, b.group(1));
		else form(q.p, new String(body, StandardCharsets.UTF_8));
		return q;
	}

	private static byte[] readFully(InputStream in, long length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (long left = length; left > 0; ) {
			int n = in.read(buf, 0, (int) Math.min(buf.length, left));
			if (n < 0) break;
			out.write(buf, 0, n);
			left -= n;
		}
		return out.toByteArray();
	}

	private static void form(Map<String, String> p, String body) throws UnsupportedEncodingException {
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException e) {
				p.put(k, v);
			}
		}
	}

	/**
	 * multipart/form-data: parts with a file name, a non-text type or a file field name (zip,
	 * logo, bg) are files; the others are UTF-8 fields.
	 */
	private static void multipart(Api.Req q, byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		for (int pos = indexOf(body, delim, 0); pos >= 0; ) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
			start += 2;
			int next = indexOf(body, delim, start), headEnd = indexOf(body, crlf2, start);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name"), file = attr(head, "filename");
			Matcher ct = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(head);
			boolean binary = ct.find() && !ct.group(1).toLowerCase().startsWith("text/");
			if (name != null) {
				if (file != null || binary || FILE_KEYS.contains(name)) q.files.put(name, new Api.Part(file, data));
				else q.p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}
}
