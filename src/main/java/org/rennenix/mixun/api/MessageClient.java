/*
 * Wraps each client request in a two-layer sealed envelope and posts it over HTTP: the sender and
 * target ids are sealed through MessageCrypto's sealForRecipients, and any file or room payload is
 * sealed again with a peer's or room's keys. Replies from the server carry a nonce that checkNonce
 * must accept before openHex decrypts them. A lazily built shared instance takes its key pair,
 * signing key and appId from the stored profile. Peer verify and box keys fetched from the server
 * are kept in peerKeys, and all instance state sits in atomic or concurrent containers.
 */
package org.rennenix.mixun.api;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import org.abstractj.kalium.crypto.Hash;
import org.abstractj.kalium.encoders.Encoder;
import org.abstractj.kalium.keys.KeyPair;
import org.abstractj.kalium.keys.PublicKey;
import org.abstractj.kalium.keys.SigningKey;
import org.abstractj.kalium.keys.VerifyKey;
import org.rennenix.mixun.api.http.HttpClient;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.crash.CrashException;
import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.crypto.MessageCrypto;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 消息处理
 */
@Deprecated
public final class MessageClient {

	private static final String logTag = MessageClient.class.getSimpleName();

	/**
	 * Volatile so the double-checked lock in getInstance never hands out a partly built client.
	 */
	private static volatile MessageClient instance = null;

	private final MessageCrypto crypto;

	private String appId;

	/**
	 * Highest server nonce accepted so far; it only moves upward, through the compare-and-set loop
	 * in checkNonce.
	 */
	private final AtomicLong lastNonce = new AtomicLong();

	/**
	 * Accepted nonces still inside the 10000 window, used to reject a replay of the same value.
	 */
	private final ConcurrentMap<Long, Boolean> usedNonces = new ConcurrentHashMap<Long, Boolean>();

	/**
	 * Peer id to verify and box key pair; filled only by sendFile after fetchPeerPublicKey returns
	 * non-null, so failed lookups are retried on each call.
	 */
	private final ConcurrentMap<String, Pair<VerifyKey, PublicKey>> peerKeys = new ConcurrentHashMap();

	public MessageClient(KeyPair skey, SigningKey pkey) throws CrashException {
		this.crypto = new MessageCrypto(skey, pkey);
	}

	/**
	 * appId is assigned only here, from the profile's peerId, and every request path appends it.
	 */
	public static MessageClient getInstance() throws CrashException {
		if (instance == null) {
			synchronized (MessageClient.class) {
				if (instance == null) {
					KeyPair skey = DatabaseManager.getProfile().getSecretKey();
					SigningKey pkey = DatabaseManager.getProfile().getSigningKey();
					MessageClient client = new MessageClient(skey, pkey);
					client.appId = DatabaseManager.getProfile().peerId;
					instance = client;
				}
			}
		}
		return instance;
	}

	/**
	 * Dropping the instance makes the next getInstance rebuild it from the current profile keys.
	 */
	public static void clearInstance() {
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * Accepts a numeric nonce that is unused and no more than 10000 below the highest one seen,
	 * then raises the high mark and prunes old entries; non-numeric input is logged and rejected.
	 */
	private boolean checkNonce(String nonce) {
		try {
			long time = Long.parseLong(nonce);
			// With lastNonce at 50000, nonce 42000 passes because 52000 > 50000, while 40000 fails
			// because 50000 is not greater.
			if (time > this.lastNonce.get() || 10000L + time > this.lastNonce.get()) {
				// putIfAbsent returns non-null for a value already accepted, so a repeated nonce
				// falls through to the rejection.
				if (this.usedNonces.putIfAbsent(time, Boolean.TRUE) == null) {
					long last;
					do {
						last = this.lastNonce.get();
					} while (time > last && !this.lastNonce.compareAndSet(last, time));
					long latest = this.lastNonce.get();
					// Entries at least 10000 below the new high mark can never pass the window
					// again, so removing them keeps the set small.
					for (Long used : this.usedNonces.keySet()) {
						if (used + 10000L <= latest) {
							this.usedNonces.remove(used);
						}
					}
					return true;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		Log.e(logTag, "Invalid server nonce: " + nonce);
		return false;
	}

	/**
	 * Callers catch the JSONException thrown when "type" or "value" is absent and treat it as not
	 * accepted.
	 */
	private boolean isAccepted(String body) throws JSONException {
		JSONObject object = new JSONObject(body);
		return "Accept".equals(object.getString("type")) && object.getBoolean("value");
	}

	/**
	 * 发送文件
	 */
	public final int sendFile(String toId, String filename, String filelength, String filehash, String fileuuid,
							   String filekey, String fileNonce, String fileType, String extra) {
		// Returns -1 on any failure, 1 when the server reports "ok", 3 when it reports "offline".
		int result = -1;
		if (TextUtils.isEmpty(getAccountId())) {
			return result;
		}

		//获取公钥
		Pair<VerifyKey, PublicKey> pair = this.peerKeys.get(toId);
		if (pair == null) {
			pair = fetchPeerPublicKey(toId);
			if (pair == null) {
				return result;
			}
			this.peerKeys.put(toId, pair);
		}

		ContentValues values = new ContentValues();
		byte[] nonce = MessageCrypto.nextNonce();

		// 外层已server公钥加密
		List<byte[]> pkg = new ArrayList<byte[]>();
		// The sealed list comes back in the order items were added, so the server.skey and
		// server.to keys below depend on this order.
		pkg.add(getAccountId().getBytes());
		pkg.add(toId.getBytes());

		Pair<String,List<String>> server = this.crypto.sealForRecipients(nonce, pkg);
		// The same nonce bytes seal the outer and inner layers only if regenerated; a fresh nonce
		// is drawn again before the inner seal.
		values.put("server.nonce", new String(nonce));
		values.put("server.key", server.first);
		values.put("server.skey", server.second.get(0));
		values.put("server.to", server.second.get(1));

		// 内层用接受方公钥加密
		String fileMsg = null;
		try {
			JSONObject fileToPeer = new JSONObject();
			// Name, length and extra are hex-encoded text, while uuid, key, nonce, hash and type
			// pass through as given.
			fileToPeer.put("file.name", Encoder.HEX.encode(filename.getBytes()));
			fileToPeer.put("file.uuid", fileuuid);
			fileToPeer.put("file.key", filekey);
			fileToPeer.put("file.nonce", fileNonce);
			fileToPeer.put("file.hash", filehash);
			fileToPeer.put("file.length", Encoder.HEX.encode(filelength.getBytes()));
			fileToPeer.put("file.type", fileType);
			if (!TextUtils.isEmpty(extra)) {
				fileToPeer.put("file.extra", Encoder.HEX.encode(extra.getBytes()));
			}
			fileMsg = fileToPeer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pkg = new ArrayList();
		pkg.add(fileMsg.getBytes());
		nonce = MessageCrypto.nextNonce();
		// The inner layer is sealed with the recipient's box public key, so only that peer can
		// open the file details.
		Pair<String, List<String>> pkgPeer = this.crypto.sealWithKeyForRecipients(nonce, pair.second.toBytes(), pkg);
		values.put("msg.nonce", new String(nonce));
		values.put("msg.key", pkgPeer.first);
		values.put("msg", pkgPeer.second.get(0));

		try {
			// The reply must be a SystemMessage whose decrypted JSON has type "sendfile"; any
			// other type keeps -1.
			JSONObject object = parseSystemMessage(HttpClient.post2("/aliyun/sendtopeer/" + appId, values));
			if (!"sendfile".equals(object.getString("type"))) {
				return result;
			}
			String op = object.getString("status");
			if (op.equals("ok")) {
                result = 1;
			}
			if(op.equals("offline"))
			{
				result = 3;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null when the type is not SystemMessage or the nonce is rejected, and also when
	 * parsing fails.
	 */
	public final JSONObject parseSystemMessage(String json) {
		JSONObject object = null;
		try {
			JSONObject message = new JSONObject(json);
			if (!"SystemMessage".equals(message.getString("type"))) {
				return null;
			}

			String serverNonce = message.getString("server.nonce");
			String algorithm = message.getString("server.key");
			String serverMsg = message.getString("server.msg");

			// The nonce is checked before decryption so a replayed reply is never opened.
			if (!checkNonce(serverNonce)) {
				return null;
			}
			// The nonce string's own bytes act as the decryption nonce, with server.key and the
			// hex ciphertext.
			String rawJson = new String(this.crypto.openHex(serverNonce.getBytes(), algorithm, serverMsg));
			object = new JSONObject(rawJson);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Re-encrypts the file fields under a key taken from sk and the sender's file nonce, and posts
	 * them with the sealed ids; true only when the server answers Accept with value true.
	 */
	public final boolean confirmFileReceive(String fromId, String fileuuid, String filename, String filelength,
											 String filehash, String filekey, String fileNonce, String sk) {

		ContentValues values = new ContentValues();
		byte[] nonce = MessageCrypto.nextNonce();
		values.put("server.nonce", new String(nonce));

		// 外层已server公钥加密
		List<byte[]> pkg = new ArrayList<byte[]>();
		pkg.add(getAccountId().getBytes());
		pkg.add(fromId.getBytes());
		pkg.add(fileuuid.getBytes());

		Pair<String, List<String>> server = this.crypto.sealForRecipients(nonce, pkg);
		values.put("server.key", server.first);
		values.put("server.skey", server.second.get(0));
		// The sealed uuid goes under file.uuid in the outer layer, with no separate copy in plain
		// form.
		values.put("file.from", server.second.get(1));
		values.put("file.uuid", server.second.get(2));

		//用对方发来的key进行解密
		byte[] fileNonceDecode = Encoder.HEX.decode(fileNonce);
		// The filename is Base64-encoded before encryption, unlike length, hash and key, which are
		// encrypted as raw bytes.
		String filenameBaseDecode = Base64.encodeToString(filename.getBytes(), Base64.DEFAULT);
		byte[] filenameDecode = null;
		byte[] filelengthDecode = null;
		byte[] filehashDecode = null;
		byte[] filekeyDecode = null;

		Hash box = new Hash();

		// The SHA-256 digest of sk supplies the 32-byte key given to encryptWithPeerKey for all
		// four fields.
		byte[] skPubkey = box.sha256(sk.getBytes());
		filenameDecode = this.crypto.encryptWithPeerKey(fileNonceDecode, skPubkey, filenameBaseDecode.getBytes());
		filelengthDecode = this.crypto.encryptWithPeerKey(fileNonceDecode, skPubkey, filelength.getBytes());
		filehashDecode = this.crypto.encryptWithPeerKey(fileNonceDecode, skPubkey, filehash.getBytes());
		filekeyDecode = this.crypto.encryptWithPeerKey(fileNonceDecode, skPubkey, filekey.getBytes());

		values.put("file.name", Encoder.HEX.encode(filenameDecode));
		values.put("file.length", Encoder.HEX.encode(filelengthDecode));
		values.put("file.hash", Encoder.HEX.encode(filehashDecode));
		values.put("file.key", Encoder.HEX.encode(filekeyDecode));
		// The nonce is forwarded as the original hex string, since the same decoded nonce was used
		// for every field.
		values.put("file.nonce", fileNonce);
		Log.i(logTag, "receiveFileConfirm:::   filename:"+Encoder.HEX.encode(filenameDecode)+"    fileLenth" +
				":"+Encoder.HEX.encode(filelengthDecode)+"     fileHash:"+Encoder.HEX.encode(filehashDecode)+"   fileNonce:"+fileNonce);
		boolean operation = false;
		try {
			String body = HttpClient.post2("/aliyun/accept/" + appId, values);
			operation = isAccepted(body);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return operation;
	}

	/**
	 * Seals the file details with the room's own key pair and posts to the mask-room or ordinary
	 * room path chosen by roomType.
	 */
	public final boolean sendToRoom(String roomId, String filename, String filelength, String filehash, String fileuuid,
										 String filekey, String fileNonce, KeyPair key, int roomType, String fileType,
										 String fromId, String maskId, String extra) {
		boolean operation = false;
		if (TextUtils.isEmpty(getAccountId())) {
			return operation;
		}

		String signPrivateKeySend= Encoder.HEX.encode(key.getPublicKey().toBytes());

		String boxPrivateKeySend = Encoder.HEX.encode(key.getPrivateKey().toBytes());

		// Hex of an empty key gives an empty string, which aborts before any request is built.
		if(signPrivateKeySend.equals("")||boxPrivateKeySend.equals(""))
		{
			return operation;
		}

		ContentValues values = new ContentValues();
		byte[] nonce = MessageCrypto.nextNonce();

		// 外层已server公钥加密
		List<byte[]> pkg = new ArrayList<byte[]>();
		pkg.add(getAccountId().getBytes());
		pkg.add(roomId.getBytes());
		pkg.add(fileuuid.getBytes());

		Pair<String, List<String>> server = this.crypto.sealForRecipients(nonce, pkg);
		values.put("server.nonce", new String(nonce));
		values.put("server.key", server.first);
		values.put("server.skey", server.second.get(0));
		values.put("server.toroom", server.second.get(1));
		values.put("file.uuid", server.second.get(2));

		// 内层用房间内公钥加密
		String fileMsg = null;
		try {
			// For mask rooms (300001) the sender id is blanked so the inner payload carries only
			// maskId.
			if(roomType==300001)
			{
				fromId="";
			}
			JSONObject fileToPeer = new JSONObject();
			fileToPeer.put("file.name", Encoder.HEX.encode(filename.getBytes()));
			fileToPeer.put("file.uuid", fileuuid);
			fileToPeer.put("file.key", filekey);
			fileToPeer.put("file.nonce", fileNonce);
			fileToPeer.put("file.hash", filehash);
			fileToPeer.put("file.length", Encoder.HEX.encode(filelength.getBytes()));
			fileToPeer.put("file.type", fileType);
			fileToPeer.put("file.fromId", fromId);
			fileToPeer.put("file.maskId", maskId);
			if (!TextUtils.isEmpty(extra)) {
				fileToPeer.put("file.extra", Encoder.HEX.encode(extra.getBytes()));
			}
			fileMsg = fileToPeer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pkg = new ArrayList();
		pkg.add(fileMsg.getBytes());
		nonce = MessageCrypto.nextNonce();
		// Unlike sendFile, this sealing takes both halves of the room key pair.
		Pair<String, List<String>> pkgRoom = this.crypto.sealWithKeysForRecipients(nonce, key.getPublicKey().toBytes(), key.getPrivateKey().toBytes(), pkg);
		values.put("msg.nonce", new String(nonce));
		values.put("msg.key", pkgRoom.first);
		values.put("msg", pkgRoom.second.get(0));

		String path = "";
		// Any roomType other than 300001, including 300000, uses the ordinary sendtoroom path.
		switch (roomType)
		{
			case 300000:
			{
				path = "/aliyun/sendtoroom/"+appId;
				break;
			}
			case 300001:
			{
				path = "/aliyun/sendtomaskroom/"+appId;
				break;
			}
			default:
				path = "/aliyun/sendtoroom/"+appId;
		}
		try {
			String body = HttpClient.post2(path,values);
			operation = isAccepted(body);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return operation;
	}

	/**
	 * Posts a sealed name and message for a mask room and a target account, returning whether the
	 * server accepted it.
	 */
	public final boolean pullMaskRoom(String maskRoomId,String accountId, String Name, KeyPair key, String message) throws ReportException {
		boolean operation = false;
		if (TextUtils.isEmpty(getAccountId())) {
			return operation;
		}

		ContentValues values = new ContentValues();
		byte[] nonce = MessageCrypto.nextNonce();

		// 外层已server公钥加密
		List<byte[]> pkg = new ArrayList<byte[]>();
		pkg.add(getAccountId().getBytes());					//发起方gid
		pkg.add(maskRoomId.getBytes());						//房间的gid
		// Sealed in third place, so it is read back as server.peerid.
		pkg.add(accountId.getBytes());

		Pair<String, List<String>> server = this.crypto.sealForRecipients(nonce, pkg);
		values.put("server.nonce", new String(nonce));
		values.put("server.key", server.first);
		values.put("server.skey", server.second.get(0));
		values.put("server.roomid", server.second.get(1));
		values.put("server.peerid", server.second.get(2));

		// 内层用密钥加密
		String msg = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name",Encoder.HEX.encode(Name.getBytes()));
			jsonObject.put("message",Encoder.HEX.encode(message.getBytes()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msg = jsonObject.toString();

		pkg = new ArrayList();
		pkg.add(msg.getBytes());
		nonce = MessageCrypto.nextNonce();
		Pair<String, List<String>> pkgRoom = this.crypto.sealWithKeysForRecipients(nonce, key.getPublicKey().toBytes(), key.getPrivateKey().toBytes(), pkg);
		values.put("msg.nonce", new String(nonce));
		values.put("msg.key", pkgRoom.first);
		values.put("msg", pkgRoom.second.get(0));
		String path = "/v2/maskroom/pull/"+appId;
		try {
			String body = HttpClient.post2(path,values);
			operation = isAccepted(body);
		} catch (ReportException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return operation;
	}

	/**
	 * Fetches a peer's keys, then decrypts and checks the reply; returns null when any type check,
	 * nonce check or signature check fails, or on any exception.
	 */
	public final Pair<VerifyKey, PublicKey> fetchPeerPublicKey(String peerId) {
		Pair<VerifyKey, PublicKey> pair = null;
		try {
			String result = HttpClient.get("/pubkey/v2/peer/" + this.appId + "/" + peerId);

			JSONObject object = new JSONObject(result);
			if (!"SystemMessage".equals(object.getString("type"))) {
				return pair;
			}

			String serverNonce = object.getString("server.nonce");
			String algorithm = object.getString("server.key");
			String serverMsg = object.getString("server.msg");

			if (!checkNonce(serverNonce)) {
				return pair;
			}
			String rawJson = new String(this.crypto.openHex(serverNonce.getBytes(), algorithm, serverMsg));
			Log.d(logTag, "peerPublicKey is "+rawJson);
			object = new JSONObject(rawJson);
			if (!"PeerPublic".equals(object.getString("type"))) {
				return pair;
			}

			String signPublic = object.getString("sign.public");
			String boxPublic = object.getString("box.public");
			String publicSig = object.getString("public.sig");
			String timePublic = object.getString("time.public");

			// The signature covers signing key, box key and timestamp joined in this order, so the
			// check fails if any of them changed.
			String message = signPublic + boxPublic + timePublic;
			if (!this.crypto.verifyMessage(message, publicSig)) {
				Log.e(logTag, "Invalid peer public key.");
				return pair;
			}

			// The verify key is decoded from hex, while the box key string goes to PublicKey's
			// single-argument constructor.
			pair = new Pair<>(new VerifyKey(signPublic, Encoder.HEX),
					new PublicKey(boxPublic));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pair;
	}

	/**
	 * The session key from Preferences serves as the account id, and an empty value makes most
	 * requests return failure at once.
	 */
	public final String getAccountId() {
		return Preferences.getInstance().getSessionKey();
	}

	/**
	 * Returns SUCCESS only when the reply type is AgreeFriendResult, its nonce passes and the
	 * decrypted body is exactly "ok"; every other path gives FAILED.
	 */
	public OperationResult agreeFriend(String accountId) {
		if (TextUtils.isEmpty(getAccountId())) {
			return OperationResult.FAILED;
		}

		ContentValues values = new ContentValues();
		byte[] nonce = MessageCrypto.nextNonce();

		// 外层已server公钥加密
		List<byte[]> pkg = new ArrayList<byte[]>();
		pkg.add(getAccountId().getBytes());
		pkg.add(accountId.getBytes());

		Pair<String, List<String>> server = this.crypto.sealForRecipients(nonce, pkg);
		values.put("server.nonce", new String(nonce));
		values.put("server.key", server.first);
		values.put("server.skey", server.second.get(0));
		values.put("server.to", server.second.get(1));

		try {
			String rawJson = HttpClient.post2("/v2/friends/agree/" + appId, values);

			JSONObject object = new JSONObject(rawJson);
			if (!"AgreeFriendResult".equals(object.getString("type"))) {
				return OperationResult.FAILED;
			}

			String serverNonce = object.getString("server.nonce");
			String algorithm = object.getString("server.key");
			String serverIgm = object.getString("server.msg");

			if (!checkNonce(serverNonce)) {
				Log.d(logTag,"not pass nonce");
				return OperationResult.FAILED;
			}

			String result = new String(this.crypto.openHex(serverNonce.getBytes(), algorithm, serverIgm));
			if ("ok".equals(result)) {
				return OperationResult.SUCCESS;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return OperationResult.FAILED;
	}

	public final MessageCrypto getCrypto() {
		return this.crypto;
	}

    /**
     * Seals the account id and message id and reports whether the server answered Accept with
     * value true.
     */
    public final boolean deleteMessage(String msgId) {
        boolean operation = false;
        if(TextUtils.isEmpty(getAccountId()))
            return operation;

        ContentValues values = new ContentValues();
        byte[] nonce = MessageCrypto.nextNonce();

        // 外层已server公钥加密
        List<byte[]> pkg = new ArrayList<byte[]>();
        pkg.add(getAccountId().getBytes());
        pkg.add(msgId.getBytes());

        Pair<String, List<String>> server = this.crypto.sealForRecipients(nonce, pkg);
        values.put("server.nonce", new String(nonce));
        values.put("server.key", server.first);
        values.put("server.skey", server.second.get(0));
        values.put("server.msgid", server.second.get(1));

        try {
            String body = HttpClient.post2("/v2/delmessage/"+appId, values);
            operation = isAccepted(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operation;
    }

    /**
     * Seals the room id and account id and reports whether the server accepted entry to the
     * platform room.
     */
    public final boolean enterPlatformRoom(String roomId) {
        boolean operation = false;

        if (getAccountId() == null || getAccountId().length() == 0) {
            return operation;
        }

        ContentValues values = new ContentValues();
        byte[] nonce = MessageCrypto.nextNonce();

        // 外层已server公钥加密
       List<byte[]> pkg = new ArrayList<byte[]>();
       // The room id is added first here, so index 0 maps to room.id and index 1 to server.skey,
       // the reverse of the other methods.
       pkg.add(roomId.getBytes());
       pkg.add(getAccountId().getBytes());

        Pair<String, List<String>> server = this.crypto.sealForRecipients(nonce, pkg);
        values.put("server.nonce", new String(nonce));
        values.put("server.key", server.first);
        values.put("room.id", server.second.get(0));
        values.put("server.skey", server.second.get(1));

        try {
            String body = HttpClient.post2("/v2/room/platform/"+appId, values);
            operation = isAccepted(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operation;
    }


}
