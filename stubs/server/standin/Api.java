/*
 * Part of the stand-in for MiXun's server (see StandIn): the API host's endpoints and the push
 * connection, with their state in memory, worked out from what the app's callers send and read
 * (api/ApiClient, api/MessageClient, connection/*, message2/*). Envelopes as the app seals them:
 *  S  POST, headers rnd, key = Base64 Box[server, user](rnd, K), body = Base64 SecretBox[K](rnd, JSON)
 *     with sid = the session key (N: the same without sid);
 *  F  form: server.nonce, server.key = hex Box(nonce, K), sealed fields hex SecretBox[K](nonce, value),
 *     server.skey = the session key; P plain form; G GET.
 * Answers: {type:"Accept", value}, plain {type:"error", code}, or a SystemMessage {server.nonce,
 * server.key, server.msg} sealed to the caller's registered box key. Messages for a user are
 * SystemMessages with a msgid, queued until acknowledged (/v2/delmessage) or handed out by /v3/getinbox.
 * In a route "R" stands for room or maskroom.
 */
package standin;

import org.abstractj.kalium.crypto.Box;
import org.abstractj.kalium.crypto.Hash;
import org.abstractj.kalium.crypto.SecretBox;
import org.abstractj.kalium.keys.VerifyKey;
import org.apache.commons.codec.binary.Base32;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.util.*;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;
import static standin.StandIn.hex;
import static standin.StandIn.random;
import static standin.StandIn.unhex;

final class Api {
	private static final String BAD = "00000001", SESSION = "00000002", NO_KEY = "00000003", REFUSED = "00000004";
	private static final String CARD = "icon name nickname introduce phone company mobile address qq fax mail";

	private static final class Fail extends RuntimeException {
		Fail(String code) { super(code, null, false, false); }
	}

	private interface H {
		String run(C c) throws Exception;
	}

	private static final class User {
		final String id;
		String box, sign, newBox, newSign, pwd, session, otp;
		long keyTime, seen;
		boolean confirmed;
		Object push; // the open push connection
		final JSONObject card = new JSONObject();
		final Map<String, String[]> friends = new LinkedHashMap<>(); // peer -> {remark, phone}
		final Set<String> asked = new HashSet<>(); // senders of open friend requests to this user
		final LinkedHashMap<String, JSONObject> queue = new LinkedHashMap<>(); // msgid -> message
		final Set<String> pushed = new HashSet<>(); // msgids written to the open push connection
		final Map<String, JSONObject> files = new LinkedHashMap<>();

		User(String id) { this.id = id; }
	}

	private static final class Room {
		final String id;
		final boolean mask;
		final long created = now();
		String owner;
		final JSONObject info = new JSONObject(), tags = J("tag.name", "", "tag.nonce", "", "tag.key", "");
		final Map<String, JSONObject> members = new LinkedHashMap<>(), files = new LinkedHashMap<>();
		final Set<String> invited = new HashSet<>();
		final List<JSONObject> notices = new ArrayList<>(), questions = new ArrayList<>();
		final Map<String, List<JSONObject>> answers = new HashMap<>();
		final Map<String, String> forwarded = new HashMap<>(); // cloud file uuid -> the member who forwarded it

		Room(String id, boolean mask) {
			this.id = id;
			this.mask = mask;
		}
	}

	/** One request: its route segments, the caller and what was sent. */
	private final class C {
		String[] seg;
		String rnd;
		boolean mask;
		User u;
		JSONObject in;
		Map<String, String> form;
		byte[] fkey, fnonce;

		String p(String k) {
			return in != null ? in.optString(k, "") : form.containsKey(k) ? form.get(k) : "";
		}

		/** A form field sealed to the server (F). */
		String f(String k) {
			if (!form.containsKey(k)) throw new Fail(BAD);
			return new String(new SecretBox(fkey).decrypt(fnonce, unhex(form.get(k))), UTF_8);
		}

		/** The field sealed under name sealed in a form (F), else the field plain in the body. */
		String p(String plain, String sealed) { return fkey != null ? f(sealed) : p(plain); }
	}

	private final StandIn srv;
	final List<String[]> heads = new ArrayList<>(); // mask heads {uuid, name, hash}
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, Room> rooms = new HashMap<>();
	final List<String> crashes = new ArrayList<>();
	private final Map<String, Object[]> routes = new HashMap<>();
	private long nextUser, nextRoom = 100001, nextMsg = 1;

	Api(StandIn srv) {
		this.srv = srv;
		nextUser = Long.parseLong(srv.data.getProperty("account.first"));
		TreeMap<Integer, String> h = new TreeMap<>();
		for (String k : srv.data.stringPropertyNames()) {
			if (k.matches("head\\.\\d+")) h.put(Integer.valueOf(k.substring(5)), srv.data.getProperty(k));
		}
		for (Map.Entry<Integer, String> e : h.entrySet()) heads.add((e.getKey() + "|" + e.getValue()).split("\\|"));
		accounts();
		friendsAndMessages();
		files();
		rooms();
		roomContent();
		roomFiles();
	}

	// ---- requests, envelopes, the push connection

	/** Routes, each "kind:path" (kind S, N, F, P or G, see the top), all to h. */
	private void on(String routes, H h) {
		for (String r : routes.split(" ")) this.routes.put(r.substring(2), new Object[]{r.substring(0, 1), h});
	}

	synchronized String handle(String path, Map<String, String> headers, byte[] body) {
		try {
			String[] s = path.substring(1).split("/");
			boolean mask = path.startsWith("/aliyun/sendtomaskroom");
			for (int i = 0; i < Math.min(3, s.length - 1); i++) {
				if (s[i].equals("room") || s[i].equals("maskroom")) {
					mask = s[i].equals("maskroom");
					s[i] = "R";
					break;
				}
			}
			for (int drop = 0; drop <= 2 && drop < s.length; drop++) { // drop the ids at the end
				Object[] route = routes.get(String.join("/", Arrays.copyOf(s, s.length - drop)));
				if (route == null || drop == 2 && !route[0].equals("G")) continue;
				C c = new C();
				c.seg = s;
				c.mask = mask;
				open(c, (String) route[0], headers, body);
				return ((H) route[1]).run(c);
			}
			throw new Fail(REFUSED);
		} catch (Fail f) {
			return err(f.getMessage());
		} catch (Exception e) { // a request that can't be read or opened
			return err(BAD);
		}
	}

	private void open(C c, String kind, Map<String, String> headers, byte[] body) throws Exception {
		String last = c.seg[c.seg.length - 1];
		if (kind.equals("P")) {
			c.form = StandIn.form(body);
		} else if (kind.equals("G")) {
			c.u = user(c.seg[c.seg.length - 2]);
		} else if (kind.equals("F")) {
			c.u = user(last);
			c.form = StandIn.form(body);
			c.fnonce = c.p("server.nonce").getBytes(US_ASCII);
			c.fkey = box(c.u).decrypt(c.fnonce, unhex(c.p("server.key")));
			if (c.u.session == null || !c.u.session.equals(c.f("server.skey"))) throw new Fail(SESSION);
		} else {
			c.u = user(last);
			c.rnd = headers.getOrDefault("rnd", "");
			byte[] n = c.rnd.getBytes(US_ASCII);
			byte[] k = box(c.u).decrypt(n, Base64.getMimeDecoder().decode(headers.getOrDefault("key", "")));
			c.in = new JSONObject(new String(new SecretBox(k).decrypt(n, Base64.getMimeDecoder().decode(body)), UTF_8));
			if (kind.equals("S") && (c.u.session == null || !c.u.session.equals(c.p("sid")))) throw new Fail(SESSION);
		}
		if (c.u != null) c.u.seen = now();
	}

	private User user(String id) {
		User u = users.get(id);
		if (u == null) throw new Fail(REFUSED);
		return u;
	}

	private Box box(User u) { return new Box(unhex(u.box), srv.box.getPrivateKey().toBytes()); }

	private JSONObject seal(User u, String type, String msg) {
		byte[] n = srv.nonce(), k = random(32);
		return J("type", type, "server.nonce", new String(n, US_ASCII), "server.key", hex(box(u).encrypt(n, k)),
				"server.msg", hex(new SecretBox(k).encrypt(n, msg.getBytes(UTF_8))));
	}

	private String sr(C c, JSONObject m) { return seal(c.u, "SystemMessage", m.toString()).toString(); }

	private static String ok(boolean value) { return J("type", "Accept", "value", value).toString(); }

	private static String err(String code) { return J("type", "error", "code", code).toString(); }

	static JSONObject J(Object... kv) { return put(new JSONObject(), kv); }

	static JSONObject put(JSONObject o, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
			return o;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The fields of spec ("name" or "name=field of src", space separated) taken from src. */
	private static JSONObject pick(JSONObject src, String spec) {
		JSONObject o = new JSONObject();
		for (String s : spec.split(" ")) put(o, s.split("=")[0], src.optString(s.substring(s.indexOf('=') + 1)));
		return o;
	}

	private static long now() { return System.currentTimeMillis(); }

	private static String time() { return String.valueOf(now()); }

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The items start..stop (both included, counted from 0) of a list in the order of creation. */
	private static <T> List<T> range(List<T> list, String start, String stop) {
		int a = Math.max(0, num(start)), b = Math.min(list.size() - 1, num(stop));
		return a > b ? Collections.<T>emptyList() : list.subList(a, b + 1);
	}

	/** A message: type, time, the given fields and the end-to-end sealed msg.nonce, msg.key, msg. */
	private JSONObject msg(C c, String type, Object... kv) {
		return put(put(J("type", type, "time", time()), kv), "msg.nonce", c.p("msg.nonce"), "msg.key", c.p("msg.key"),
				"msg", c.p("msg"));
	}

	private void deliver(String to, JSONObject m) {
		User u = users.get(to);
		if (u == null) return;
		u.queue.put(String.valueOf(nextMsg++), m);
		notifyAll();
	}

	private String envelope(User u, String msgid, JSONObject m) {
		return put(seal(u, "SystemMessage", m.toString()), "msgid", msgid).toString();
	}

	/** One user's long-lived push connection: one message per chunk, "k\n" as heartbeat. */
	void push(String uid, Map<String, String> form, OutputStream out) throws Exception {
		Object me = new Object();
		String another = J("type", "CometStatus", "result", "AnotherLogin").toString(), session;
		User u;
		synchronized (this) {
			u = users.get(uid);
			try {
				byte[] n = form.get("server.nonce").getBytes(US_ASCII);
				byte[] k = box(u).decrypt(n, unhex(form.get("server.key")));
				session = new String(new SecretBox(k).decrypt(n, unhex(form.get("server.skey"))), UTF_8);
			} catch (RuntimeException e) {
				session = null;
			}
			if (session == null || !session.equals(u.session)) {
				StandIn.chunk(out, another);
				return;
			}
			u.push = me;
			u.pushed.clear();
			notifyAll();
		}
		long every = 1000L * Integer.parseInt(srv.data.getProperty("heartbeat.seconds", "20")), beat = 0;
		try {
			while (true) {
				List<String> send = new ArrayList<>();
				boolean end;
				synchronized (this) {
					for (long wait = beat + every - now(); wait > 0 && !srv.stopped && u.push == me
							&& session.equals(u.session) && u.pushed.containsAll(u.queue.keySet()); wait = beat + every - now()) {
						wait(wait);
					}
					if (srv.stopped || u.push != me) return;
					end = !session.equals(u.session); // logged in anew elsewhere
					if (end) send.add(another);
					else for (Map.Entry<String, JSONObject> e : u.queue.entrySet()) {
						if (u.pushed.add(e.getKey())) send.add(envelope(u, e.getKey(), e.getValue()));
					}
				}
				for (String m : send) StandIn.chunk(out, m);
				if (end) return;
				if (now() >= beat + every) {
					StandIn.chunk(out, "k\n");
					beat = now();
				}
			}
		} finally {
			synchronized (this) {
				if (u.push == me) {
					u.push = null;
					u.seen = now();
				}
			}
		}
	}

	boolean pushOpen(String uid) { return users.containsKey(uid) && users.get(uid).push != null; }

	int pending(String uid) { return users.get(uid).queue.size(); }

	boolean dropPush(String uid) {
		boolean open = pushOpen(uid);
		if (open) users.get(uid).push = null;
		notifyAll();
		return open;
	}

	// ---- accounts, keys, session, licence, small services

	private static boolean verify(String signKey, String signed, String message) {
		try {
			return new VerifyKey(unhex(signKey)).verify(message.getBytes(UTF_8), Arrays.copyOf(unhex(signed), 64));
		} catch (RuntimeException e) {
			return false;
		}
	}

	private void accounts() {
		on("P:gettime/call.xml", c -> "<xml><time>" + now() + "</time></xml>");
		on("P:crash/report/call.aspx", c -> {
			if (!c.p("crash").isEmpty()) crashes.add(c.p("crash"));
			return "<xml><r>" + (c.p("crash").isEmpty() ? "empty" : "ok") + "</r></xml>";
		});
		on("P:v3/pubkey/register", c -> {
			String sign = c.p("sign.public"), box = c.p("box.public");
			if (unhex(sign).length != 32 || unhex(box).length != 32) throw new Fail(BAD);
			User u = new User(String.valueOf(nextUser++));
			u.sign = sign;
			u.box = box;
			u.keyTime = now();
			users.put(u.id, u);
			return J("type", "register", "mixunid", u.id, "public.sig", srv.signed(box + sign + u.id)).toString();
		});
		on("P:v3/pubkey/register/confirm", c -> {
			User u = user(c.seg[c.seg.length - 1]);
			boolean v = !u.confirmed && verify(u.sign, c.p("public.sig"), u.box + u.sign);
			u.confirmed |= v;
			return ok(v);
		});
		on("N:v3/pubkey/register/auth", c -> {
			boolean v = c.u.confirmed && c.u.pwd == null && !c.p("password").isEmpty();
			if (v) c.u.pwd = c.p("password");
			return ok(v);
		});
		on("N:v3/pubkey/login", c -> {
			if (c.u.pwd == null || !c.u.pwd.equals(c.p("password"))) throw new Fail(REFUSED);
			c.u.session = hex(random(32));
			notifyAll();
			return sr(c, J("type", "SessionKey", "skey", c.u.session));
		});
		on("N:v3/pubkey/update", c -> ok(c.u.confirmed && c.p("sign.public").equals(c.u.sign) && c.p("box.public").equals(c.u.box)));
		on("P:v3/pubkey/renew", c -> { // the new keys come sealed with sha256 of the password hash
			User u = user(c.seg[c.seg.length - 1]);
			byte[] n = c.p("server.nonce").getBytes(US_ASCII);
			SecretBox key = new SecretBox(new Hash().sha256(u.pwd.getBytes(UTF_8)));
			u.newSign = new String(key.decrypt(n, unhex(c.p("sign.public"))), UTF_8);
			u.newBox = new String(key.decrypt(n, unhex(c.p("box.public"))), UTF_8);
			return J("type", "renew", "public.sig", srv.signed(u.newBox + u.newSign)).toString();
		});
		on("P:v3/pubkey/renew/confirm", c -> {
			User u = user(c.seg[c.seg.length - 1]);
			boolean v = u.newSign != null && verify(u.newSign, c.p("public.sig"), u.newBox + u.newSign);
			if (v) {
				u.sign = u.newSign;
				u.box = u.newBox;
				u.keyTime = now();
				u.newSign = u.newBox = u.session = null;
				notifyAll();
			}
			return ok(v);
		});
		on("G:v3/pubkey/peer G:pubkey/v2/peer", c -> {
			User p = users.get(c.seg[c.seg.length - 1]);
			if (p == null || !p.confirmed) throw new Fail(REFUSED);
			String t = String.valueOf(p.keyTime);
			return sr(c, J("type", "PeerPublic", "sign.public", p.sign, "box.public", p.box, "time.public", t,
					"public.sig", srv.signed(p.sign + p.box + t)));
		});
		on("S:v3/pwd/modify", c -> {
			boolean v = c.p("oldpwd").equals(c.u.pwd) && !c.p("newpwd").isEmpty();
			if (v) c.u.pwd = c.p("newpwd");
			return ok(v);
		});
		// the licence: no key is ever held, and no magic passes
		on("S:v3/magic/get", c -> err(NO_KEY));
		on("S:v3/magic", c -> ok(false));
		on("S:v3/otp/get", c -> {
			if (c.u.otp == null) c.u.otp = new Base32().encodeAsString(random(20));
			return sr(c, J("type", "InitialOtp", "value", c.u.otp));
		});
		on("S:v3/version", c -> ok(num(c.p("vcode")) >= num(srv.data.getProperty("version.min"))));
		// accounts made here hold no data from before 6.0: nothing to convert
		on("S:v3/convert/get", c -> err(REFUSED));
	}

	// ---- friends, cards, 1:1 messages and files sent to a peer, inbox

	private String status(User me, User to) {
		return !me.friends.containsKey(to.id) || !to.friends.containsKey(me.id) ? "deny" : to.push != null ? "ok" : "offline";
	}

	private void friendsAndMessages() {
		on("S:v3/friends/getlist", c -> {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String[]> e : c.u.friends.entrySet()) {
				String[] v = e.getValue();
				sb.append(sb.length() == 0 ? "" : "|").append(e.getKey()).append(',').append(v[0].isEmpty() ? "_" : v[0])
						.append(',').append(v[1].isEmpty() ? "_" : v[1]);
			}
			return sr(c, J("type", "contacts", "contacts", sb.toString()));
		});
		on("S:v3/bscard/get", c -> {
			JSONArray list = new JSONArray();
			for (String id : c.p("peerid").split(",")) list.put(pick(user(id).card, CARD)); // no card for an unknown id
			return sr(c, J("type", "FriendInfo", "list", list));
		});
		on("S:v3/bscard/update", c -> {
			for (String k : CARD.split(" ")) put(c.u.card, k, c.p(k));
			return ok(true);
		});
		on("S:v3/friends/save", c -> {
			String[] f = c.u.friends.get(c.p("peerid"));
			if (f != null) {
				f[0] = c.p("remark").replaceAll("\\s", "");
				f[1] = c.p("phone");
			}
			return ok(f != null);
		});
		on("S:v3/friends/invite", c -> {
			User to = user(c.p("to"));
			if (to == c.u || c.u.friends.containsKey(to.id)) return sr(c, J("type", "already"));
			to.asked.add(c.u.id);
			deliver(to.id, msg(c, "InviteFriend", "from", c.u.id));
			return sr(c, J("type", "ok"));
		});
		on("F:v2/friends/agree", c -> {
			User to = user(c.f("server.to"));
			boolean v = c.u.asked.remove(to.id);
			if (v) {
				c.u.friends.put(to.id, new String[]{"", ""});
				to.friends.put(c.u.id, new String[]{"", ""});
				to.asked.remove(c.u.id);
				deliver(to.id, J("type", "FriendResponse", "from", c.u.id, "time", time(), "result", "agree"));
			}
			return seal(c.u, "AgreeFriendResult", v ? "ok" : "no request").toString();
		});
		on("S:v3/friends/deny", c -> {
			User to = user(c.p("to"));
			boolean v = c.u.asked.remove(to.id);
			if (v) deliver(to.id, msg(c, "FriendResponse", "from", c.u.id, "result", "deny"));
			return ok(v);
		});
		on("S:v3/friends/del", c -> {
			User p = user(c.p("peerid"));
			boolean v = c.u.friends.remove(p.id) != null;
			p.friends.remove(c.u.id);
			if (v) deliver(p.id, J("type", "FriendDelete", "peerid", c.u.id, "time", time()));
			return ok(v);
		});
		on("S:v3/friends/isfriend", c -> ok(c.u.friends.containsKey(c.p("peerid"))));
		on("S:v3/friends/islivelist", c -> {
			JSONArray list = new JSONArray();
			for (String id : c.p("uids").split("[,|]")) {
				list.put(J("uid", id, "live", users.containsKey(id) && users.get(id).push != null ? "1" : "0"));
			}
			return sr(c, J("type", "LiveStatus", "alivelist", list));
		});
		on("S:v3/postmessage S:v3/msg_revoke S:v3/fs/sendtopeer F:aliyun/sendtopeer", c -> {
			User to = user(c.p("to", "server.to"));
			String st = status(c.u, to), what = c.seg[c.seg.length - 2];
			String type = what.equals("postmessage") ? "Forwarded" : what.equals("msg_revoke") ? "Revoke" : "SendFile";
			if (!st.equals("deny")) deliver(to.id, msg(c, type, "from", c.u.id));
			return sr(c, J("type", type.equals("SendFile") ? "sendfile" : what, "status", st, "time", time()));
		});
		on("S:v3/getinbox", c -> { // what no push connection took yet
			JSONArray list = new JSONArray();
			for (Iterator<Map.Entry<String, JSONObject>> i = c.u.queue.entrySet().iterator(); i.hasNext(); ) {
				Map.Entry<String, JSONObject> e = i.next();
				if (c.u.pushed.contains(e.getKey())) continue;
				list.put(new JSONObject(envelope(c.u, e.getKey(), e.getValue())));
				i.remove();
			}
			return sr(c, J("type", "inbox", "list", list));
		});
		on("F:v2/delmessage", c -> {
			String id = c.f("server.msgid");
			c.u.pushed.remove(id);
			return ok(c.u.queue.remove(id) != null);
		});
	}

	// ---- personal files: records and grants (the objects lie in the OSS stand-in's storage)

	/** The signature part of an OSS Authorization value for one request of the caller's. */
	private String auth(C c) {
		return hex(new Hash().sha256((hex(srv.box.getPrivateKey().toBytes()) + c.u.id + "\n" + c.p("file.request")).getBytes(UTF_8)));
	}

	private String grant(C c, String type) { return sr(c, J("type", type, "auth", auth(c))); }

	private static JSONObject file(Map<String, JSONObject> files, C c, boolean done) {
		JSONObject f = files.get(c.p("file.uuid"));
		if (f == null || done && !f.optBoolean("done")) throw new Fail(REFUSED);
		return f;
	}

	private static JSONObject fileRecord(String uuid, String dir, C c, String from) {
		return put(pick(c.in != null ? c.in : new JSONObject(c.form),
				"filename=file.name hash=file.hash key=file.key length=file.length nonce=file.nonce"),
				"uuid", uuid, "dir", dir, "from", from, "date", time(), "done", false);
	}

	/** The done files of dir (of author, when given), in the order of creation. */
	private static List<JSONObject> done(Map<String, JSONObject> files, String dir, String author) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject f : files.values()) {
			if (f.optBoolean("done") && f.optString("dir").equals(dir) && (author == null || author.equals(f.optString("author")))) l.add(f);
		}
		return l;
	}

	private String fileList(C c, List<JSONObject> files) {
		JSONArray list = new JSONArray();
		for (JSONObject f : files) list.put(pick(f, "uuid filename hash key length from date nonce"));
		return sr(c, J("type", "FileList", "list", list));
	}

	private void files() {
		on("S:v3/fs/get_fileid", c -> {
			String id = UUID.randomUUID().toString(); // 36 characters: the app's OSS token generators cut the object key so
			c.u.files.put(id, fileRecord(id, c.p("file.dir"), c, c.u.id));
			return sr(c, J("type", "GetFileId", "fileid", id));
		});
		on("S:v3/fs/upload S:v3/fs/upload_index", c -> {
			file(c.u.files, c, false);
			return grant(c, "ossauth");
		});
		on("S:v3/fs/upload/head S:v3/fs/upload/bighead", c -> grant(c, "ossauth"));
		on("S:v3/fs/upload_result", c -> {
			JSONObject f = file(c.u.files, c, false);
			if ("true".equals(c.p("file.result"))) put(f, "done", true);
			else c.u.files.remove(f.optString("uuid"));
			return ok(true);
		});
		on("S:v3/fs/download S:v3/fs/download_index", c -> {
			file(c.u.files, c, true);
			return grant(c, "oss_download");
		});
		on("S:v3/fs/delete", c -> {
			String uuid = file(c.u.files, c, false).optString("uuid");
			for (User o : users.values()) {
				if (o != c.u && o.files.containsKey(uuid)) { // someone else still holds the object
					c.u.files.remove(uuid);
					return sr(c, J("type", "oss_deleted"));
				}
			}
			return grant(c, "oss_need_delete");
		});
		on("S:v3/fs/delete_result", c -> ok("true".equals(c.p("file.result")) && c.u.files.remove(c.p("file.uuid")) != null));
		on("S:v3/fs/rename", c -> {
			put(file(c.u.files, c, false), "filename", c.p("file.name"));
			return ok(true);
		});
		on("S:v3/fs/list", c -> fileList(c, range(done(c.u.files, c.p("file.dir"), null), c.p("start"), c.p("stop"))));
		on("S:v3/fs/total", c -> sr(c, J("type", "FileTotal", "total", String.valueOf(done(c.u.files, c.p("file.dir"), null).size()))));
		on("S:v3/fs/accept F:aliyun/accept", c -> { // a friend's sent file, or one forwarded to the receiver's room, taken into the receiver's files
			String from = c.p("from", "file.from"), uuid = c.p("file.uuid", "file.uuid");
			boolean inRoom = false;
			for (Room r : rooms.values()) {
				if (r.members.containsKey(c.u.id) && r.forwarded.containsKey(uuid)) {
					from = r.forwarded.get(uuid);
					inRoom = true;
				}
			}
			JSONObject sent = user(from).files.get(uuid);
			if (sent == null || !sent.optBoolean("done") || !inRoom && !c.u.friends.containsKey(from)) return ok(false);
			c.u.files.put(uuid, put(fileRecord(uuid, sent.optString("dir"), c, from), "done", true));
			return ok(true);
		});
	}

	// ---- rooms and mask rooms

	private Room room(C c, String key) {
		Room r = rooms.get(c.p(key));
		if (r == null || r.mask != c.mask || !r.members.containsKey(c.u.id)) throw new Fail(REFUSED);
		return r;
	}

	private static boolean manages(Room r, String uid) {
		return r.owner.equals(uid) || r.members.containsKey(uid) && r.members.get(uid).optBoolean("manager");
	}

	/** The message type for a room (mask "": prefix "Maskroom" instead of "Room"). */
	private static String type(Room r, String room, String mask) {
		return r.mask ? mask.isEmpty() ? "Maskroom" + room.substring(4) : mask : room;
	}

	/** The id shown of a member: hidden ("-1") in a mask room that is not "advanced". */
	private static String who(Room r, String uid) {
		return r.mask && !"advanced".equals(r.info.optString("level")) ? "-1" : uid;
	}

	private static String maskOf(Room r, String uid) {
		return r.members.containsKey(uid) ? r.members.get(uid).optString("maskid") : "-1";
	}

	/** A mask head no other member of the room wears (any one when all are worn). */
	private String freeMask(Room r) {
		List<String> free = new ArrayList<>();
		for (String[] h : heads) free.add(h[0]);
		for (JSONObject m : r.members.values()) if (free.size() > 1) free.remove(m.optString("maskid"));
		return free.isEmpty() ? String.valueOf(r.members.size() + 1) : free.get(new Random().nextInt(free.size()));
	}

	private JSONObject join(Room r, String uid) {
		JSONObject m = J("manager", false, "tip", "1", "maskid", r.mask ? freeMask(r) : "-1");
		r.members.put(uid, m);
		return m;
	}

	/** Takes the member's copy of the room keys, sealed with the member's password, and its nonce. */
	private boolean keys(C c, JSONObject m) {
		put(m, "nonce", c.rnd, "public", c.p("room.public"), "private", c.p("room.private"));
		return true;
	}

	private void tell(Room r, String except, JSONObject m) {
		for (String uid : r.members.keySet()) if (!uid.equals(except)) deliver(uid, m);
	}

	private void tellManagers(Room r, String except, JSONObject m) {
		for (String uid : r.members.keySet()) if (!uid.equals(except) && manages(r, uid)) deliver(uid, m);
	}

	private JSONObject info(Room r, String uid) {
		return put(pick(r.info, "room.subject=subject subject.nonce subject.key room.level=level room.allowchange=allowchange"
						+ " room.validity=validity"), "type", type(r, "RoomInfo", ""), "room.id", r.id, "room.owner", r.owner,
				"room.createtime", String.valueOf(r.created), "room.nonce", r.members.get(uid).optString("nonce"),
				"room.public", r.members.get(uid).optString("public"), "room.private", r.members.get(uid).optString("private"),
				"room.maskid", maskOf(r, uid));
	}

	private String newMask(Room r, String uid) {
		String old = maskOf(r, uid);
		put(r.members.get(uid), "maskid", freeMask(r));
		return old;
	}

	private void rooms() {
		on("S:v3/R/create", c -> {
			Room r = new Room(String.valueOf(nextRoom++), c.mask);
			r.owner = c.u.id;
			rooms.put(r.id, r);
			put(r.info, "subject", c.p("room.subject"), "subject.nonce", c.rnd, "subject.key", c.p("room.key"),
					"level", c.p("room.level"), "validity", c.p("room.validity"), "allowchange", c.p("room.allowchange"));
			keys(c, join(r, c.u.id));
			return sr(c, info(r, c.u.id));
		});
		on("S:v3/R/info", c -> sr(c, info(room(c, "roomid"), c.u.id)));
		on("S:v3/R/getmyroom S:v3/R/getmymaskroom", c -> {
			JSONArray list = new JSONArray();
			for (Room r : rooms.values()) {
				JSONObject m = r.members.get(c.u.id);
				if (r.mask != c.mask || m == null || m.optString("private").isEmpty()) continue;
				list.put(put(pick(r.info, "subject subject.nonce subject.key level allowchange"), "roomid", r.id,
						"nonce", m.optString("nonce"), "public", m.optString("public"), "private", m.optString("private"),
						"time", String.valueOf(r.created), "owner", r.owner, "maskid", m.optString("maskid")));
			}
			return sr(c, J("type", c.mask ? "MaskroomList" : "MyRoomList", "list", list));
		});
		on("S:v3/R/getstatus", c -> {
			Room r = room(c, "roomid");
			return sr(c, J("type", type(r, "RoomStatus", ""), "status", r.members.get(c.u.id).optString("tip")));
		});
		on("S:v3/R/setstatus S:v3/allroom/setstatus", c -> {
			for (Room r : c.seg[1].equals("R") ? Collections.singleton(room(c, "roomid")) : rooms.values()) {
				if (r.members.containsKey(c.u.id)) put(r.members.get(c.u.id), "tip", c.p("roomtip"));
			}
			return ok(true);
		});
		on("S:v3/R/getlist", c -> {
			Room r = room(c, "roomid");
			JSONArray list = new JSONArray();
			for (Map.Entry<String, JSONObject> e : r.members.entrySet()) {
				User p = users.get(e.getKey());
				String status = p.push != null ? "true" : p.seen > 0 ? String.valueOf(p.seen) : "false";
				boolean manager = e.getValue().optBoolean("manager");
				list.put(r.mask ? J("uid", p.id, "maskid", e.getValue().optString("maskid"), "ismanager", manager, "status", status)
						: J("uid", p.id, "name", p.card.optString("name"), "isManager", manager, "status", status));
			}
			return sr(c, J("type", r.mask ? "MaskroomMember" : "RoomMembers", "list", list));
		});
		on("S:v3/R/ismember S:v3/R/ismanager", c -> {
			Room r = rooms.get(c.p("roomid"));
			JSONObject m = r == null || r.mask != c.mask ? null : r.members.get(c.u.id);
			boolean member = c.seg[2].equals("ismember");
			return sr(c, J("type", "Is" + (c.mask ? "Maskroom" : "Room") + (member ? "Member" : "Manager"),
					"member", m != null && (member || m.optBoolean("manager"))));
		});
		on("S:v3/R/add", c -> {
			Room r = room(c, "roomid");
			User to = user(c.p("to"));
			if (r.mask && !manages(r, c.u.id) || r.members.containsKey(to.id)) return ok(false);
			r.invited.add(to.id);
			deliver(to.id, msg(c, type(r, "InviteNormalRoom", "InviteMaskRoom"), "from", c.u.id, "room.id", r.id));
			return ok(true);
		});
		on("S:v3/R/confirm", c -> {
			Room r = rooms.get(c.p("roomid"));
			if (r == null || r.mask != c.mask) return ok(false);
			if (r.members.containsKey(c.u.id)) return ok(keys(c, r.members.get(c.u.id)));
			if (!r.invited.remove(c.u.id)) return ok(false);
			keys(c, join(r, c.u.id));
			tell(r, null, J("type", type(r, "RoomAddOne", ""), "room.id", r.id, "uid", c.u.id, "maskid", maskOf(r, c.u.id)));
			return ok(true);
		});
		on("S:v3/R/uploadkey", c -> ok(keys(c, room(c, "roomid").members.get(c.u.id))));
		on("S:v3/R/requestkey", c -> {
			for (String id : c.p("roomid").split("\\|")) {
				Room r = rooms.get(id);
				if (r != null && r.members.containsKey(c.u.id)) {
					tell(r, c.u.id, J("type", type(r, "RoomRequestKey", ""), "peerid", c.u.id, "roomid", r.id));
				}
			}
			return ok(true);
		});
		on("S:v3/R/responsekey", c -> {
			Room r = room(c, "roomid");
			if (!r.members.containsKey(c.p("to"))) return ok(false);
			deliver(c.p("to"), msg(c, type(r, "RoomResponseKey", ""), "from", c.u.id, "roomid", r.id));
			return ok(true);
		});
		on("S:v3/R/owner S:v3/R/manager", c -> {
			Room r = room(c, "roomid");
			boolean owner = c.seg[2].equals("owner"), add = "true".equals(c.p("ismanager"));
			String peer = c.p(owner ? "peer" : "peerid");
			if (!r.owner.equals(c.u.id) || !r.members.containsKey(peer)) return ok(false);
			if (owner) r.owner = peer;
			else put(r.members.get(peer), "manager", add);
			tell(r, null, owner ? J("type", type(r, "RoomOwnerChange", "MaskroomOwner"), "uid", peer, "room.id", r.id)
					: J("type", type(r, "RoomManager", ""), "uid", peer, "action", add ? "add" : "del", "room.id", r.id));
			return ok(true);
		});
		on("S:v3/R/kick", c -> {
			Room r = room(c, "roomid");
			String peer = c.p("peerid");
			if (!manages(r, c.u.id) || r.owner.equals(peer) || r.members.remove(peer) == null) return ok(false);
			deliver(peer, J("type", type(r, "RoomKicked", ""), "room.id", r.id));
			tell(r, null, J("type", type(r, "RoomKick", ""), "room.id", r.id, "uid", peer));
			return ok(true);
		});
		on("S:v3/R/rename", c -> {
			Room r = room(c, "roomid");
			if (!manages(r, c.u.id)) return ok(false);
			put(r.info, "subject", c.p("subject"), "subject.nonce", c.p("subject.nonce"), "subject.key", c.p("subject.key"));
			tell(r, null, put(pick(r.info, "subject subject.nonce subject.key"), "type", type(r, "RoomRename", ""),
					"roomid", r.id, "time", time()));
			return ok(true);
		});
		on("S:v3/R/logout", c -> { // the owner leaving dissolves the room
			Room r = room(c, "roomid");
			if (r.owner.equals(c.u.id)) {
				tell(r, c.u.id, J("type", type(r, "RoomDismissed", ""), "room.id", r.id));
				rooms.remove(r.id);
			} else {
				r.members.remove(c.u.id);
				tell(r, null, J("type", type(r, "RoomLogout", ""), "room.id", r.id, "uid", c.u.id));
			}
			return ok(true);
		});
		on("S:v3/R/changerole S:v3/R/changemyrole", c -> {
			Room r = room(c, "roomid");
			boolean mine = c.seg[2].equals("changemyrole");
			String peer = mine ? c.u.id : null;
			if (!mine) for (Map.Entry<String, JSONObject> e : r.members.entrySet()) {
				if (e.getValue().optString("maskid").equals(c.p("maskid"))) peer = e.getKey();
			}
			if (peer == null || !manages(r, c.u.id) && !(mine && "true".equals(r.info.optString("allowchange")))) throw new Fail(REFUSED);
			String old = newMask(r, peer);
			if (!mine) deliver(peer, J("type", "MaskroomChangeRole", "roomid", r.id, "newmaskid", maskOf(r, peer)));
			return sr(c, J("type", mine ? "MaskroomChangeMyRole" : "MaskroomChangeRole", "oldmaskid", old, "newmaskid", maskOf(r, peer)));
		});
		on("F:v2/R/pull", c -> { // a member asks the owner and managers to let a peer in
			Room r = rooms.get(c.f("server.roomid"));
			String peer = c.f("server.peerid");
			if (r == null || !r.mask || !r.members.containsKey(c.u.id) || r.members.containsKey(peer)) return ok(false);
			tellManagers(r, c.u.id, msg(c, "JoinMaskroomInfo", "room.id", r.id, "from", c.u.id, "peerid", peer));
			return ok(true);
		});
		on("S:v3/R/pull/agree S:v3/R/pull/refuse", c -> {
			Room r = room(c, "roomid");
			String peer = c.p("peerid");
			if (!manages(r, c.u.id) || r.members.containsKey(peer) || !users.containsKey(peer)) return ok(false);
			if (c.seg[3].equals("agree")) {
				r.invited.add(peer);
				deliver(peer, msg(c, "InviteMaskRoom", "from", c.u.id, "room.id", r.id));
				tellManagers(r, c.u.id, J("type", "AgreeJoinMaskroom", "room.id", r.id, "from", c.u.id, "peerid", peer, "time", time()));
			} else {
				JSONObject m = msg(c, "RefuseJoinMaskroom", "room.id", r.id, "from", c.u.id, "peerid", peer);
				tellManagers(r, c.u.id, m);
				if (!manages(r, c.p("to")) && r.members.containsKey(c.p("to"))) deliver(c.p("to"), m);
			}
			return ok(true);
		});
		on("F:v2/R/platform", c -> { // the owner's room is taken onto the platform, anyone else's refused
			Room r = rooms.get(c.f("room.id"));
			if (r == null || !r.members.containsKey(c.u.id)) return ok(false);
			deliver(c.u.id, r.owner.equals(c.u.id) ? J("type", "PlatformConfirm", "roomid", r.id, "authkey", hex(random(16)))
					: J("type", "PlatformDeny", "roomid", r.id));
			return ok(true);
		});
		on("S:v3/R/postmessage S:v3/R/msg_revoke", c -> { // to every member, the sender too
			Room r = room(c, "to");
			String t = time();
			boolean post = c.seg[2].equals("postmessage");
			tell(r, null, msg(c, type(r, post ? "RoomForwarded" : "RoomRevoke", ""), "room.id", r.id, "time", t,
					"uid", r.mask ? maskOf(r, c.u.id) : c.u.id, "peerid", who(r, c.u.id)));
			return post ? J("type", "Accept", "value", true, "time", t).toString() : ok(true);
		});
		on("F:aliyun/sendtoroom F:aliyun/sendtomaskroom", c -> {
			Room r = rooms.get(c.f("server.toroom"));
			if (r == null || r.mask != c.mask || !r.members.containsKey(c.u.id)) return ok(false);
			r.forwarded.put(c.f("file.uuid"), c.u.id);
			tell(r, c.u.id, msg(c, "SendRoomFile", "room.id", r.id, "from", who(r, c.u.id), "maskid", maskOf(r, c.u.id),
					"file.uuid", c.f("file.uuid")));
			return ok(true);
		});
	}

	// ---- notices, questions, answers, tags

	private static JSONObject find(List<JSONObject> list, String uuid) {
		for (JSONObject o : list) if (o.optString("uuid").equals(uuid)) return o;
		throw new Fail(REFUSED);
	}

	/** The caller's vote on a record (toggled first when toggle): {vote "1"/"0", total}. */
	private static JSONObject vote(JSONObject o, String uid, boolean toggle) {
		JSONObject votes = o.optJSONObject("votes");
		if (toggle && votes.remove(uid) == null) put(votes, uid, true);
		return J("vote", votes.has(uid) ? "1" : "0", "total", String.valueOf(votes.length()));
	}

	private String notices(C c, String type, List<JSONObject> notices, boolean topOnly) {
		JSONArray list = new JSONArray();
		for (JSONObject n : notices) {
			JSONObject v = vote(n, c.u.id, false);
			if (!topOnly || n.optBoolean("top")) {
				list.put(put(pick(n, "time uuid nonce key content"), "praise", v.optString("vote").equals("1") ? "true" : "false",
						"total", v.optString("total")));
			}
		}
		return sr(c, J("type", type, "list", list));
	}

	private static boolean mayChange(Room r, JSONObject o, String uid) {
		return o.optString("author").equals(uid) || manages(r, uid);
	}

	private void roomContent() {
		on("S:v3/R/notice/add", c -> {
			Room r = room(c, "roomid");
			String uuid = hex(random(16)), t = time();
			r.notices.add(J("uuid", uuid, "author", c.u.id, "time", t, "nonce", c.p("notice.nonce"), "key", c.p("notice.key"),
					"content", c.p("notice.content"), "top", false, "votes", new JSONObject()));
			tell(r, c.u.id, J("type", "AddNotice", "from", c.u.id, "roomid", r.id, "uuid", uuid, "time", t));
			return sr(c, J("type", "AddNotice", "uuid", uuid, "time", t));
		});
		on("S:v3/R/notice/edit S:v3/R/notice/delete S:v3/R/notice/top S:v3/R/notice/top/cancel", c -> {
			Room r = room(c, "roomid");
			JSONObject n = find(r.notices, c.p("notice.uuid"));
			String what = c.seg[3], uuid = n.optString("uuid");
			if (!mayChange(r, n, c.u.id)) return ok(false);
			if (what.equals("top")) put(n, "top", c.seg.length == 5);
			else if (what.equals("delete") && r.notices.remove(n)) tell(r, null, J("type", "DeleteNotice", "roomid", r.id, "uuid", uuid)); // the deleter's list drops it too
			else {
				put(n, "nonce", c.p("notice.nonce"), "key", c.p("notice.key"), "content", c.p("notice.content"));
				tell(r, c.u.id, J("type", "EditNotice", "roomid", r.id, "uuid", uuid, "time", time()));
			}
			return ok(true);
		});
		on("S:v3/R/notice/get", c -> sr(c, put(pick(find(room(c, "roomid").notices, c.p("notice.uuid")),
				"uuid time from=author notice.nonce=nonce notice.key=key notice.content=content"), "type", "NoticeContent")));
		on("S:v3/R/notice/range", c -> notices(c, "NoticeList", range(room(c, "roomid").notices, c.p("start"), c.p("stop")), false));
		on("S:v3/R/notice/top/list", c -> notices(c, "NoticeTopList", room(c, "roomid").notices, true));
		on("S:v3/R/notice/total", c -> sr(c, J("type", "TotalNotice", "total", String.valueOf(room(c, "roomid").notices.size()))));
		on("S:v3/R/notice/zan/set S:v3/R/notice/zan/get", c -> {
			boolean set = c.seg[4].equals("set");
			return sr(c, put(vote(find(room(c, "roomid").notices, c.p("notice.uuid")), c.u.id, set), "type", set ? "DoVote" : "VoteResult"));
		});

		on("S:v3/R/question/add S:v3/R/question/edit", c -> {
			Room r = room(c, "roomid");
			boolean add = c.seg[3].equals("add");
			JSONObject q = add ? J("uuid", hex(random(16)), "roomid", r.id, "author", c.u.id, "peerid", who(r, c.u.id),
					"owner", who(r, c.u.id), "maskid", maskOf(r, c.u.id), "view", 0, "finish", "open", "best", "")
					: find(r.questions, c.p("question.uuid"));
			if (!q.optString("author").equals(c.u.id)) throw new Fail(REFUSED);
			put(q, "time", time(), "question.nonce", c.p("question.nonce"), "question.key", c.p("question.key"),
					"question.content", c.p("question.content"), "question.tag", c.p("question.tag"));
			if (add) {
				r.questions.add(q);
				r.answers.put(q.optString("uuid"), new ArrayList<JSONObject>());
			}
			String type = add ? "AddQuestion" : "EditQuestion";
			tell(r, c.u.id, put(new JSONObject(q.toString()), "type", type));
			return sr(c, put(pick(q, "uuid time"), "type", type));
		});
		on("S:v3/R/question/delete S:v3/R/question/restart S:v3/R/question/close", c -> {
			Room r = room(c, "roomid");
			JSONObject q = find(r.questions, c.p("question.uuid"));
			String what = c.seg[3], uuid = q.optString("uuid");
			if (what.equals("restart") ? !q.optString("author").equals(c.u.id) : !mayChange(r, q, c.u.id)) return ok(false);
			if (what.equals("delete") && r.questions.remove(q) && r.answers.remove(uuid) != null) {
				tell(r, c.u.id, J("type", "DeleteQuestion", "roomid", r.id, "uuid", uuid));
			} else if (!what.equals("delete")) {
				put(q, "finish", what.equals("close") ? "close" : "open", "time", time());
				tell(r, c.u.id, put(new JSONObject(q.toString()), "type", what.equals("close") ? "QuestionClose" : "QuestionRestart"));
			}
			return ok(true);
		});
		on("S:v3/R/question/list", c -> {
			Room r = room(c, "roomid");
			JSONArray list = new JSONArray();
			for (JSONObject q : range(r.questions, c.p("start"), c.p("end"))) {
				list.put(put(pick(q, "uuid question=question.content tag=question.tag nonce=question.nonce key=question.key view finish"
						+ " time maskid peer=peerid"), "answer", String.valueOf(r.answers.get(q.optString("uuid")).size())));
			}
			return sr(c, J("type", "QuestionList", "list", list));
		});
		on("S:v3/R/question/total", c -> sr(c, J("type", "QuestionTotal", "total", String.valueOf(room(c, "roomid").questions.size()))));
		on("S:v3/R/question/view/add", c -> {
			JSONObject q = find(room(c, "roomid").questions, c.p("question.uuid"));
			put(q, "view", q.optInt("view") + 1);
			return sr(c, J("type", "AddRead", "total", q.optString("view")));
		});
		on("S:v3/R/question/answer/add S:v3/R/question/answer/edit", c -> {
			Room r = room(c, "roomid");
			JSONObject q = find(r.questions, c.p("question.uuid"));
			List<JSONObject> answers = r.answers.get(q.optString("uuid"));
			boolean add = c.seg[4].equals("add");
			JSONObject a = add ? J("uuid", hex(random(16)), "author", c.u.id, "peerid", who(r, c.u.id), "maskid", maskOf(r, c.u.id),
					"votes", new JSONObject()) : find(answers, c.p("answer.uuid"));
			if (!a.optString("author").equals(c.u.id)) throw new Fail(REFUSED);
			put(a, "time", time(), "nonce", c.p("answer.nonce"), "key", c.p("answer.key"), "answer", c.p("answer.content"));
			if (add) answers.add(a);
			String type = add ? "AnswerAdd" : "AnswerUpdate";
			tell(r, c.u.id, put(pick(a, "uuid time peerid maskid"), "type", type, "roomid", r.id, "qid", q.optString("uuid"),
					"total", String.valueOf(answers.size())));
			return sr(c, put(pick(a, "uuid time"), "type", type));
		});
		on("S:v3/R/question/answer/delete S:v3/R/question/answer/best S:v3/R/question/answer/praise", c -> {
			Room r = room(c, "roomid");
			JSONObject q = find(r.questions, c.p("question.uuid"));
			List<JSONObject> answers = r.answers.get(q.optString("uuid"));
			JSONObject a = find(answers, c.p("answer.uuid"));
			String what = c.seg[4];
			if (what.equals("praise")) return sr(c, put(vote(a, c.u.id, true), "type", "AnswerDoVote"));
			if (what.equals("best") ? !q.optString("author").equals(c.u.id) : !mayChange(r, a, c.u.id)) return ok(false);
			if (what.equals("best")) put(q, "best", a.optString("uuid"));
			else if (answers.remove(a)) tell(r, c.u.id, J("type", "AnswerDelete", "roomid", r.id, "uuid", a.optString("uuid")));
			return ok(true);
		});
		on("S:v3/R/question/answer/list", c -> {
			Room r = room(c, "roomid");
			JSONObject q = find(r.questions, c.p("question.uuid"));
			JSONArray list = new JSONArray();
			for (JSONObject a : range(r.answers.get(q.optString("uuid")), c.p("start"), c.p("end"))) {
				JSONObject v = vote(a, c.u.id, false);
				list.put(put(pick(a, "uuid answer nonce key time maskid peerid peer=peerid"), "praise", v.optString("vote"), "total", v.optString("total")));
			}
			return sr(c, J("type", "AnswerList", "best", q.optString("best"), "list", list));
		});
		on("S:v3/R/question/answer/total", c -> {
			Room r = room(c, "roomid");
			return sr(c, J("type", "AnswerTotal", "total", String.valueOf(r.answers.get(find(r.questions, c.p("question.uuid")).optString("uuid")).size())));
		});
		on("S:v3/R/question/tag/get", c -> sr(c, put(pick(room(c, "roomid").tags, "tag.name tag.nonce tag.key"), "type", "TagList")));
		on("S:v3/R/question/tag/update", c -> {
			put(room(c, "roomid").tags, "tag.name", c.p("tag.name"), "tag.nonce", c.p("tag.nonce"), "tag.key", c.p("tag.key"));
			return ok(true);
		});
	}

	// ---- room files

	private JSONObject roomFile(C c, Room r, boolean change) {
		JSONObject f = file(r.files, c, false);
		if (change && !mayChange(r, f, c.u.id)) throw new Fail(REFUSED);
		return f;
	}

	private void roomFiles() {
		on("S:v3/fs/R/get_fileid", c -> {
			Room r = room(c, "roomid");
			String id = UUID.randomUUID().toString();
			r.files.put(id, put(fileRecord(id, c.p("file.dir"), c, who(r, c.u.id)), "author", c.u.id, "maskid", maskOf(r, c.u.id)));
			return sr(c, J("type", "GetFileId", "file.uuid", id));
		});
		on("S:v3/fs/R/upload S:v3/fs/R/upload_index", c -> {
			roomFile(c, room(c, "roomid"), true);
			return grant(c, "ossauth");
		});
		on("S:v3/fs/R/upload_result", c -> { // a file uploaded is shown to every member
			Room r = room(c, "roomid");
			JSONObject f = roomFile(c, r, true);
			if (!"true".equals(c.p("file.result"))) return ok(r.files.remove(f.optString("uuid")) != null);
			put(f, "done", true);
			tell(r, null, put(pick(f, "peerid=from maskid time=date file.uuid=uuid file.type=dir file.nonce=nonce file.key=key"
					+ " file.name=filename file.hash=hash file.length=length"), "type", "RoomFile", "roomid", r.id,
					"file.content", c.p("file.content")));
			return ok(true);
		});
		on("S:v3/fs/R/download S:v3/fs/R/download_index", c -> {
			file(room(c, "roomid").files, c, true);
			return grant(c, "oss_download");
		});
		on("S:v3/fs/R/delete", c -> {
			roomFile(c, room(c, "roomid"), true);
			return grant(c, "oss_need_delete");
		});
		on("S:v3/fs/R/delete_result", c -> {
			Room r = room(c, "roomid");
			JSONObject f = roomFile(c, r, true);
			if (!"true".equals(c.p("file.result")) || r.files.remove(f.optString("uuid")) == null) return ok(false);
			tell(r, c.u.id, J("type", "RoomFileDelete", "roomid", r.id, "file.uuid", f.optString("uuid")));
			return ok(true);
		});
		on("S:v3/fs/R/rename", c -> {
			put(roomFile(c, room(c, "roomid"), true), "filename", c.p("file.name"));
			return ok(true);
		});
		on("S:v3/fs/R/list", c -> fileList(c, range(done(room(c, "roomid").files, c.p("file.dir"), null), c.p("start"), c.p("stop"))));
		on("S:v3/fs/R/mylist", c -> fileList(c, done(room(c, "roomid").files, c.p("file.dir"), c.u.id)));
		on("S:v3/fs/R/total", c -> sr(c, J("type", "FileTotal", "total", String.valueOf(done(room(c, "roomid").files, c.p("file.dir"), null).size()))));
	}
}
