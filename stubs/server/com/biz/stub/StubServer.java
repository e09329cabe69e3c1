// Stand-in for the app's PHP server (data.php / data_activity.php, images and the APK), used by the
// tests and the start command. HTTP, parameter parsing and dispatch live here; the data and the rules
// are in Store.
package com.biz.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The public port is a small relay that repairs the request line (the app sends some values raw,
 * with literal spaces or UTF-8 bytes, which com.sun.net.httpserver rejects) and forces one request
 * per connection; the HttpServer behind it on a private loopback port does the HTTP work.
 */
public class StubServer {
	/** {mobile, text} of every SMS the server would send (codes, share-app). */
	public final List<String[]> outbox = Collections.synchronizedList(new ArrayList<String[]>());
	/** {name, mobile, msg} of every feedback. */
	public final List<String[]> feedbacks = Collections.synchronizedList(new ArrayList<String[]>());

	private final Store store;
	private final ServerSocket front;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});
	private volatile boolean verbose;

	private StubServer(int port) throws IOException {
		store = new Store(this, System.getProperty("stub.seed", "stubs/server/seed.json"));
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		front = new ServerSocket(port, 50, lo);
		http.start();
		pool.execute(this::acceptLoop);
	}

	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	public String url() {
		return "http://127.0.0.1:" + front.getLocalPort() + "/";
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
		pool.shutdownNow();
	}

	/** The pending SMS code for a number, or null. */
	public synchronized String lastCode(String mobile) {
		return store.codes.get(mobile);
	}

	/** Adds a global push item (time yyyy-MM-dd HH:mm:ss, node = content id, type one digit). */
	public synchronized void addPush(String time, String node, String type, String title) {
		store.addPush(time, node, type, title);
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.verbose = true;
		System.out.println("Stub server at " + s.url());
		System.out.flush();
		Thread.currentThread().join();
	}

	/** Called by Store (under the server lock) for every SMS. */
	void sms(String mobile, String text) {
		outbox.add(new String[] { mobile, text });
		if (verbose) {
			System.out.println("SMS to " + mobile + ": " + text);
			System.out.flush();
		}
	}

	// ---- relay ----

	private void acceptLoop() {
		while (!front.isClosed()) {
			try {
				Socket c = front.accept();
				try {
					pool.execute(() -> relay(c));
				} catch (RuntimeException e) {
					// stopped meanwhile: close it, or the app would wait on it for good
					c.close();
					throw e;
				}
			} catch (IOException | RuntimeException e) {
				if (front.isClosed())
					return;
			}
		}
	}

	private void relay(Socket c) {
		try (Socket client = c; Socket back = new Socket(InetAddress.getByName("127.0.0.1"), http.getAddress().getPort())) {
			InputStream in = new BufferedInputStream(client.getInputStream());
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int ch, last = 0;
			while ((ch = in.read()) >= 0) {
				head.write(ch);
				last = (last << 8) | ch;
				if ((last & 0xffff) == 0x0a0a || last == 0x0d0a0d0a)
					break;
				if (head.size() > 65536)
					return;
			}
			if (ch < 0)
				return;
			OutputStream out = back.getOutputStream();
			out.write(fixHead(head.toString(StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			pool.execute(() -> {
				try {
					in.transferTo(out);
				} catch (IOException e) {
					// connection closed after the reply
				}
			});
			back.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException | RuntimeException e) {
			// client or server went away
		}
	}

	/** Escapes the request target so that java.net.URI accepts it, and asks for Connection: close. */
	static String fixHead(String head) {
		String[] lines = head.split("\r?\n");
		StringBuilder sb = new StringBuilder();
		String line = lines[0];
		int sp = line.indexOf(' '), vp = line.lastIndexOf(" HTTP/");
		if (sp > 0 && vp > sp) {
			String uri = line.substring(sp + 1, vp);
			sb.append(line, 0, sp + 1);
			for (int i = 0; i < uri.length(); i++) {
				char c = uri.charAt(i);
				boolean bad = c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}#[]".indexOf(c) >= 0
						|| (c == '%' && !(hex(uri, i + 1) && hex(uri, i + 2)));
				if (bad)
					sb.append('%').append(String.format("%02X", c & 0xff));
				else
					sb.append(c);
			}
			sb.append(line.substring(vp));
		} else
			sb.append(line);
		sb.append("\r\n");
		for (int i = 1; i < lines.length; i++) {
			String l = lines[i].toLowerCase();
			if (l.isEmpty() || l.startsWith("connection:") || l.startsWith("keep-alive:") || l.startsWith("proxy-connection:"))
				continue;
			sb.append(lines[i]).append("\r\n");
		}
		return sb.append("Connection: close\r\n\r\n").toString();
	}

	private static boolean hex(String s, int i) {
		return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		Store.Reply r;
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> p = new LinkedHashMap<>();
			Map<String, Store.Part> files = new HashMap<>();
			parseQuery(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/form-data"))
				multipart(body, boundary(ct), p, files);
			else if (body.length > 0 && (ct == null || ct.toLowerCase().contains("x-www-form-urlencoded")))
				parseQuery(new String(body, StandardCharsets.ISO_8859_1), p);
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null || host.isEmpty())
				host = "127.0.0.1:" + front.getLocalPort();
			String dir = path.substring(0, path.lastIndexOf('/') + 1);
			String name = path.substring(path.lastIndexOf('/') + 1);
			String base = "http://" + host + dir;
			synchronized (this) {
				if (name.equals("data.php"))
					r = store.handle(false, p, files, base);
				else if (name.equals("data_activity.php"))
					r = store.handle(true, p, files, base);
				else
					r = store.file(path);
			}
		} catch (Exception e) {
			r = Store.failure("error: " + e);
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(r.body);
		}
	}

	/** a=b&c=d, each part decoded leniently as UTF-8; a later value replaces an earlier one. */
	static void parseQuery(String q, Map<String, String> p) {
		if (q == null)
			return;
		for (String kv : q.split("&")) {
			if (kv.isEmpty())
				continue;
			int eq = kv.indexOf('=');
			String k = decode(eq < 0 ? kv : kv.substring(0, eq)), v = eq < 0 ? "" : decode(kv.substring(eq + 1));
			p.remove(k);
			p.put(k, v);
		}
	}

	/** '+' is a space, %XX a byte, a bad % sequence stays as it is; the bytes are read as UTF-8. */
	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+')
				b.write(' ');
			else if (c == '%' && hex(s, i + 1) && hex(s, i + 2)) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 0x100)
				b.write(c);
			else
				b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	private static String boundary(String ct) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(ct);
		return m.find() ? m.group(1).trim() : "";
	}

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
	private static final Pattern CTYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

	/** multipart/form-data: text parts into p (in order, last wins), file parts into files. */
	static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, Store.Part> files) {
		if (boundary.isEmpty())
			return;
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			while (start < body.length && (body[start] == '\r' || body[start] == '\n'))
				start++;
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int end = next;
			if (end > start && body[end - 1] == '\n')
				end--;
			if (end > start && body[end - 1] == '\r')
				end--;
			int sep = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start), skip = 4;
			if (sep < 0 || sep > end) {
				sep = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
				skip = 2;
			}
			if (sep >= 0 && sep <= end) {
				String heads = new String(body, start, sep - start, StandardCharsets.UTF_8);
				Matcher n = NAME.matcher(";" + heads), f = FILENAME.matcher(heads), t = CTYPE.matcher(heads);
				int from = Math.min(sep + skip, end);
				byte[] data = java.util.Arrays.copyOfRange(body, from, end);
				if (n.find()) {
					if (f.find())
						files.put(n.group(1), new Store.Part(f.group(1), t.find() ? t.group(1) : "application/octet-stream", data));
					else {
						p.remove(n.group(1));
						p.put(n.group(1), new String(data, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
