/*
 * Stand-in for MiXun's server, which is not part of this project and can't be had: the API host
 * (www.service.example), the push host (messages.example) and the image, CDN, guide, update and
 * connectivity-check hosts, as one small HTTP/1.1 server on a loopback address. The app reaches it
 * through its one address setting (api/http/ServerAddress: base/host/path); the first path segment
 * names the host meant. It has its own Curve25519 box and Ed25519 signing key pairs; the app must be
 * given their public halves (mixun.server.boxkey, mixun.server.signkey). State lives in memory (Api);
 * objects (files, avatars, the head database, the update) lie in the OSS stand-in's storage directory
 * (OSSService.storageDir()); version, update, guide and mask heads come from a small data file; each
 * mask head's picture is one plain placeholder.
 * Run: java standin.StandIn [port [data file]]; in tests: StandIn.start(0) ... stop().
 */
package standin;

import com.alibaba.sdk.android.oss.OSSService;

import org.abstractj.kalium.crypto.Random;
import org.abstractj.kalium.encoders.Encoder;
import org.abstractj.kalium.keys.KeyPair;
import org.abstractj.kalium.keys.SigningKey;
import org.json.JSONObject;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandIn {
	/** The data file used when none is given: this property, else stubs/server/standin.properties. */
	public static final String DATA_PROPERTY = "mixun.standin.data";

	final KeyPair box = new KeyPair();
	final SigningKey sign = new SigningKey();
	final Properties data = new Properties();
	final Api api;
	private final AtomicLong nonces = new AtomicLong(System.currentTimeMillis() * 1000);
	private final ServerSocket server;
	private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin");
		t.setDaemon(true);
		return t;
	});
	private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
	private final byte[] headDb;
	/** The plain picture served for each mask head the head database names. */
	private final byte[] headPng;
	volatile boolean stopped;

	private StandIn(int port, File dataFile) throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(dataFile), UTF_8)) { data.load(in); }
		api = new Api(this);
		headDb = HeadDb.build(api.heads);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(96, 96, BufferedImage.TYPE_BYTE_GRAY), "png", png);
		headPng = png.toByteArray();
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(() -> {
			while (!stopped) {
				try {
					Socket s = server.accept();
					open.add(s);
					workers.execute(() -> serve(s));
				} catch (IOException e) {
					if (!stopped) e.printStackTrace();
				}
			}
		}, "standin-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts a server on 127.0.0.1:port (0: a free port) with the default data file. */
	public static StandIn start(int port) throws IOException {
		return start(port, new File(System.getProperty(DATA_PROPERTY, "stubs/server/standin.properties")));
	}

	public static StandIn start(int port, File dataFile) throws IOException { return new StandIn(port, dataFile); }

	public int port() { return server.getLocalPort(); }

	/** The base address to give the app as "mixun.server". */
	public String url() { return "http://127.0.0.1:" + port(); }

	/** The server's Curve25519 public key (hex): the app's "mixun.server.boxkey". */
	public String boxKey() { return hex(box.getPublicKey().toBytes()); }

	/** The server's Ed25519 verify key (hex): the app's "mixun.server.signkey". */
	public String signKey() { return hex(sign.getVerifyKey().toBytes()); }

	/** The crash reports received so far (/crash/report/call.aspx), oldest first. */
	public List<String> crashReports() {
		synchronized (api) {
			return new ArrayList<>(api.crashes);
		}
	}

	/** For tests: ends the user's open push connection as a server restart would; whether one was open. */
	public boolean dropPush(String uid) {
		synchronized (api) {
			return api.dropPush(uid);
		}
	}

	/** Whether the user has a push connection open now. */
	public boolean pushOpen(String uid) {
		synchronized (api) {
			return api.pushOpen(uid);
		}
	}

	/** How many messages for the user wait on the server (not yet acknowledged or handed out). */
	public int pending(String uid) {
		synchronized (api) {
			return api.pending(uid);
		}
	}

	/** Points an app in this JVM at this server (the three ServerAddress properties). */
	public StandIn setSystemProperties() {
		System.setProperty("mixun.server", url());
		System.setProperty("mixun.server.boxkey", boxKey());
		System.setProperty("mixun.server.signkey", signKey());
		return this;
	}

	public void stop() {
		stopped = true;
		quiet(server);
		synchronized (api) { api.notifyAll(); }
		synchronized (open) { for (Socket s : open) quiet(s); }
		workers.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		StandIn s = args.length > 1 ? start(Integer.parseInt(args[0]), new File(args[1]))
				: start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("MiXun stand-in server at " + s.url());
		System.out.println("-Dmixun.server=" + s.url() + " -Dmixun.server.boxkey=" + s.boxKey()
				+ " -Dmixun.server.signkey=" + s.signKey());
		System.out.println("objects in " + OSSService.storageDir() + "; stop with Ctrl-C");
		Thread.currentThread().join();
	}

	// ---- HTTP

	private void serve(Socket s) {
		try {
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				int colon = h.indexOf(':');
				headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
			}
			byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
			new DataInputStream(in).readFully(body);
			String target = line[1].split("\\?")[0];
			int slash = target.indexOf('/', 1);
			String host = target.substring(1, slash < 0 ? target.length() : slash).split(":")[0];
			String path = slash < 0 ? "/" : URLDecoder.decode(target.substring(slash), "UTF-8");
			route(host, path, headers, body, out);
			out.flush();
		} catch (Exception e) {
			if (!stopped && !(e instanceof IOException)) e.printStackTrace();
		} finally {
			open.remove(s);
			quiet(s);
		}
	}

	private static void quiet(Closeable c) {
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	private void route(String host, String path, Map<String, String> headers, byte[] body, OutputStream out)
			throws Exception {
		if (path.contains("..")) {
			send(out, 404, "text/plain", new byte[0]);
		} else if ("www.service.example".equals(host)) {
			send(out, 200, path.endsWith(".xml") || path.endsWith(".aspx") ? "text/xml" : "application/json",
					api.handle(path, headers, body).getBytes(UTF_8));
		} else if ("messages.example".equals(host) && path.startsWith("/v2/getmessage/")) {
			out.write("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nTransfer-Encoding: chunked\r\n\r\n"
					.getBytes(ISO_8859_1));
			api.push(path.substring(15), form(body), out);
			out.write("0\r\n\r\n".getBytes(ISO_8859_1));
		} else if ("images.example".equals(host)) {
			sendObject(out, "mixun-icon", path);
		} else if ("static.example".equals(host) && api.heads.stream().anyMatch(h -> path.equals("/heads/" + h[2] + ".png"))) {
			send(out, 200, "image/png", headPng);
		} else if ("static.example".equals(host)) {
			sendObject(out, "cdn-bucket", path);
		} else if ("cdn-bucket.example".equals(host) && "/headdb/update.json".equals(path)) {
			File db = object("cdn-bucket", "headdb/head");
			if (!db.isFile() || !Arrays.equals(Files.readAllBytes(db.toPath()), headDb)) {
				db.getParentFile().mkdirs();
				Files.write(db.toPath(), headDb);
			}
			json(out, new JSONObject().put("hash", hex(MessageDigest.getInstance("MD5").digest(headDb))));
		} else if ("cdn-bucket.example".equals(host)) {
			sendObject(out, "cdn-bucket", path);
		} else if ("guide-cdn.example".equals(host) && "/guide/current.json".equals(path)) {
			json(out, new JSONObject().put("filename", data.getProperty("guide.name")));
		} else if ("guide-cdn.example".equals(host)
				&& ("/guide/" + data.getProperty("guide.name") + "/index.json").equals(path)) {
			json(out, new JSONObject().put("pagecount", Integer.parseInt(data.getProperty("guide.pages"))));
		} else if ("market.example".equals(host) && (path.endsWith("/new_update.txt") || "/update.json".equals(path))) {
			String file = data.getProperty("update.file");
			File apk = object("market", file);
			json(out, new JSONObject().put("versionCode", Integer.parseInt(data.getProperty("update.versionCode")))
					.put("versionName", data.getProperty("update.versionName", ""))
					.put("description", data.getProperty("update.description", ""))
					.put("url", url() + "/market.example/" + file)
					.put("md5", apk.isFile() ? hex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(apk.toPath()))) : ""));
		} else if ("market.example".equals(host)) {
			sendObject(out, "market", path);
		} else if ("check.example".equals(host) && "/generate_204".equals(path)) {
			send(out, 204, "text/plain", new byte[0]);
		} else {
			send(out, 404, "text/plain", new byte[0]);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) throw new EOFException();
			if (c != '\r') sb.append((char) c);
		}
		return sb.toString();
	}

	static Map<String, String> form(byte[] body) throws UnsupportedEncodingException {
		Map<String, String> m = new HashMap<>();
		for (String pair : new String(body, UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	private static void send(OutputStream out, int code, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : code == 204 ? " No Content" : " Not Found")
				+ "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n")
				.getBytes(ISO_8859_1));
		out.write(body);
	}

	private static void json(OutputStream out, JSONObject o) throws IOException {
		send(out, 200, "application/json", o.toString().getBytes(UTF_8));
	}

	private static void sendObject(OutputStream out, String bucket, String path) throws IOException {
		File f = object(bucket, path.substring(1));
		if (f.isFile()) send(out, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(f.toPath()));
		else send(out, 404, "text/plain", new byte[0]);
	}

	/** One message of the push connection: one HTTP chunk. */
	static void chunk(OutputStream out, String text) throws IOException {
		byte[] b = text.getBytes(UTF_8);
		out.write((Integer.toHexString(b.length) + "\r\n").getBytes(ISO_8859_1));
		out.write(b);
		out.write("\r\n".getBytes(ISO_8859_1));
		out.flush();
	}

	// ---- shared helpers

	static File object(String bucket, String key) { return new File(new File(OSSService.storageDir(), bucket), key); }

	/** A fresh 24-digit nonce, counting up from the start time, as the app's checkNonce wants. */
	byte[] nonce() {
		return String.format("%024d", nonces.incrementAndGet()).getBytes(US_ASCII);
	}

	static byte[] random(int n) { return new Random().randomBytes(n); }

	static String hex(byte[] b) { return Encoder.HEX.encode(b); }

	static byte[] unhex(String s) { return Encoder.HEX.decode(s); }

	/** hex(signature + message), as MessageCrypto.verifyMessage reads it. */
	String signed(String message) {
		byte[] m = message.getBytes(UTF_8);
		byte[] sig = sign.sign(m);
		byte[] all = Arrays.copyOf(sig, sig.length + m.length);
		System.arraycopy(m, 0, all, sig.length, m.length);
		return hex(all);
	}
}
