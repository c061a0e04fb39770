/*
 * Wraps each server call in one pattern: a JSON payload is sealed by MessageCrypto.sealBase64List
 * under a fresh nonce, the nonce, returned key and apiVersion become the rnd, key and version
 * headers, and the sealed text is posted to a path usually ending in userId. Replies go through
 * isAccepted, which wants a plain Accept with value true, or through decodeSystemMessage, which
 * opens SystemMessage replies only once checkNonce passes their server nonce. Content for a peer
 * or a room is sealed again inside the payload, with a box key cached in peerKeys or with the room
 * key pair. getInstance builds the shared instance from the stored profile.
 */
package org.rennenix.mixun.api;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import org.rennenix.mixun.util.DeviceUtils;
import org.json.JSONObject;
import org.rennenix.mixun.util.HashUtil;
import org.rennenix.mixun.data.model.ProfileRecord;
import org.json.JSONException;

// Client for the room, maskroom and file endpoints: it seals request payloads,
// posts them, and reads back the server replies.
public final class ApiClient {
    private static final String TAG = ApiClient.class.getSimpleName();
    /**
     * Shared instance, written only inside getInstance's lock or cleared by clearInstance;
     * volatile so the unlocked first check in getInstance sees a fully built client and never a
     * half-set one.
     */
    private static volatile ApiClient instance = null;
    /**
     * Highest server nonce accepted so far, starting at 0. checkNonce only ever raises it, and it
     * anchors the 10000-wide window that decides which nonces are still acceptable.
     */
    private final AtomicLong nonceCounter = new AtomicLong();
    /**
     * Cache from peer id to (verify key, box public key). Send methods fill a missing entry from
     * fetchPeerKey and putPeerKey replaces entries; nothing else in this class removes one, so a
     * cached key lasts as long as this instance.
     */
    private final ConcurrentMap<String, Pair<VerifyKey, PublicKey>> peerKeys = new ConcurrentHashMap<>();
    /**
     * App version code as text, sent as the version header on sealed requests. Only getInstance
     * sets it, so a client built directly with the constructor leaves it null; checkVersion sends
     * its own argument in its place.
     */
    private String apiVersion;
    /**
     * Holds this user's signing and box keys; every seal, open, sign and verify in the class goes
     * through this one object.
     */
    private final MessageCrypto crypto;
    /**
     * Own peer id, appended to most request paths and sent as peerid in some payloads. Set by
     * getInstance and setSelfId; login uses its parameter of the same name instead.
     */
    private String userId;

    /**
     * Server nonces already accepted that are still inside the window, used as a set; the Boolean
     * value carries no meaning. checkNonce adds to it and prunes it.
     */
    private final ConcurrentMap<Long, Boolean> usedNonces = new ConcurrentHashMap<>();

    /**
     * Accepts a server nonce at most once, and only when it is above nonceCounter minus 10000.
     * With nonceCounter at 50000: nonce 45000 passes (55000 > 50000) and is recorded, a second
     * 45000 then fails putIfAbsent, and 40000 fails the window because 50000 is not greater than
     * 50000. A nonce that is not a decimal long fails with a printed NumberFormatException. Every
     * rejection logs the nonce and returns false.
     */
    private final boolean checkNonce(String nonce) {
        try {
            long serverNonce = Long.parseLong(nonce);
            // putIfAbsent runs only when the window test passes, so stale nonces are never stored;
            // being atomic, it lets just one of two concurrent callers with the same nonce
            // through.
            if (serverNonce + 10000L > this.nonceCounter.get()
                    && this.usedNonces.putIfAbsent(serverNonce, Boolean.TRUE) == null) {
                long last;
                // Raises nonceCounter to serverNonce without ever lowering it. compareAndSet fails
                // and the loop retries when another thread moved the counter in between, and the
                // loop ends as soon as the counter is already at or above serverNonce.
                do {
                    last = this.nonceCounter.get();
                } while (serverNonce > last && !this.nonceCounter.compareAndSet(last, serverNonce));
                long latest = this.nonceCounter.get();
                // Drops entries with used + 10000 <= latest. Because the counter never falls, the
                // window test already rejects those values, so pruning cannot let a repeat
                // through. With latest at 60000, 50000 is removed and 50001 stays.
                for (Long used : this.usedNonces.keySet()) {
                    if (used + 10000L <= latest) this.usedNonces.remove(used);
                }
                return true;
            }
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Reached for a nonce outside the window, a repeated nonce, or one that failed to parse.
        Log.e(TAG, "Invalid server nonce: " + nonce);
        return false;
    }

    /**
     * Builds only the crypto wrapper from the two keys; userId and apiVersion stay unset here, so
     * a directly built client needs setSelfId before any call that builds a path. The
     * CrashException comes from the MessageCrypto constructor.
     */
    public ApiClient(KeyPair signKey, SigningKey boxKey) throws CrashException {
        this.crypto = new MessageCrypto(signKey, boxKey);
    }

    /**
     * Double-checked lazy creation: the unlocked read skips the lock once built, and the second
     * check inside the lock keeps two threads from both building. The instance is published only
     * after userId and apiVersion are set. Keys and peer id come from the stored profile, which is
     * read from DatabaseManager three times.
     */
    public static ApiClient getInstance() throws CrashException {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    KeyPair signKey = DatabaseManager.getProfile().getSecretKey();
                    SigningKey boxKey = DatabaseManager.getProfile().getSigningKey();
                    ApiClient created = new ApiClient(signKey, boxKey);
                    created.userId = DatabaseManager.getProfile().peerId;
                    // The running app's version code, read through AppState's context, becomes the
                    // version header value for every later sealed request.
                    created.apiVersion = String.valueOf(DeviceUtils.getVersionCode(AppState.getInstance().getContext()));
                    instance = created;
                }
            }
        }
        return instance;
    }

    /**
     * Drops the shared instance so the next getInstance rebuilds it from the current profile. The
     * new instance starts with empty peerKeys and usedNonces and a zero nonceCounter, so cached
     * peer keys and replay history are lost.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * True only for a plain-JSON reply whose type is Accept and whose value is true. A parse
     * failure or missing key is rethrown unchecked through HttpClient.sneakyThrow instead of
     * becoming false, so each caller's own catch block decides the outcome. No nonce check applies
     * on this path.
     */
    private final boolean isAccepted(String response) {
        try {
            JSONObject json = new JSONObject(response);
            return "Accept".equals(json.getString("type")) && json.getBoolean("value");
        } catch (Throwable th) {
            throw HttpClient.sneakyThrow(th);
        }
    }

    /**
     * Base64 with flag 0, which is Base64.DEFAULT, so the output wraps long lines and ends in a
     * newline. The input's bytes use the platform default charset, and a null input throws.
     */
    private String base64Encode(String input) {
        return Base64.encodeToString(input.getBytes(), 0);
    }

    /**
     * Sends file details to one peer. The details are sealed to the peer's box public key, that
     * result is wrapped with session id and target into a second seal for the server, and the
     * reply must decode to type sendfile. Returns 1 on success and -1 for no session, no usable
     * peer key, or any failure.
     */
    public final int sendFileToPeer(String toPeerId, String fileName, String fileLength, String fileHash, String fileId, String fileKey, String fileNonce, String fileType, String extraInfo) {
        Pair pair;
        if (TextUtils.isEmpty(getSessionId())) {
            return -1;
        }
        // A cached key is reused; otherwise fetchPeerKey must return a verified one, and it is
        // cached only once it is non-null, so a failed fetch is retried on the next call.
        pair = (Pair) this.peerKeys.get(toPeerId);
        if (pair == null) {
            pair = fetchPeerKey(toPeerId);
            if (pair == null) {
                return -1;
            }
            this.peerKeys.put(toPeerId, pair);
        }
        try {
            ContentValues headers = new ContentValues();
            JSONObject payload = new JSONObject();
            // Name, length and the optional extra travel hex-encoded from their default-charset
            // bytes, while uuid, key, nonce, hash and type go as given; an empty or null extraInfo
            // leaves file.extra out entirely.
            payload.put("file.name", Encoder.HEX.encode(fileName.getBytes()));
            payload.put("file.uuid", fileId);
            payload.put("file.key", fileKey);
            payload.put("file.nonce", fileNonce);
            payload.put("file.hash", fileHash);
            payload.put("file.length", Encoder.HEX.encode(fileLength.getBytes()));
            payload.put("file.type", fileType);
            if (!TextUtils.isEmpty(extraInfo)) {
                payload.put("file.extra", Encoder.HEX.encode(extraInfo.getBytes()));
            }
            // The seal calls take a list so several items can be sealed together; only the payload
            // is added here, so it comes back at index 0.
            List body = new ArrayList();
            body.add(payload.toString().getBytes());

            byte[] toRecipientNonce = MessageCrypto.nextNonce();
            // Inner seal for the recipient, using the box public key, the second half of the
            // cached pair. first is the key string sent as msg.key, and second holds one sealed
            // string per input item.
            Pair pairForRecipient = this.crypto.sealBase64WithKey(toRecipientNonce, ((PublicKey) pair.second).toBytes(), body);

            JSONObject messageObj = new JSONObject();
            messageObj.put("sid", getSessionId());
            messageObj.put("to", toPeerId);
            // The raw nonce bytes are turned into a String with the platform charset; every rnd
            // header in this class is made the same way.
            messageObj.put("msg.nonce", new String(toRecipientNonce));
            messageObj.put("msg.key", pairForRecipient.first);
            // The sealed payload is read back at index 0, the position it was added at.
            messageObj.put("msg", ((List) pairForRecipient.second).get(0));

            byte[] encryptNonce = MessageCrypto.nextNonce();
            List encryptData = new ArrayList();
            encryptData.add(messageObj.toString().getBytes());
            Pair encryptPair = this.crypto.sealBase64List(encryptNonce, encryptData);

            // rnd and key must come from the outer seal in encryptPair, not from the inner
            // recipient seal, since the posted body is the outer sealed text.
            headers.put("rnd", new String(encryptNonce));
            headers.put("key", (String) encryptPair.first);
            headers.put("version", this.apiVersion);
            String postData = (String) ((List) encryptPair.second).get(0);

            // A null from decodeSystemMessage makes getString throw, which the catch turns into
            // -1.
            return "sendfile".equals(decodeSystemMessage(HttpClient.postBody("/v3/fs/sendtopeer/" + this.userId, headers, postData)).getString("type")) ? 1 : -1;
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Asks the server for a room's status and returns the status text of a RoomStatus or
     * MaskroomStatus reply; null for no session, a reply of any other type, or any failure.
     */
    public final String getRoomStatus(String roomId, int roomType) {
        if (TextUtils.isEmpty(getSessionId())) {
            return null;
        }
        try {
            ContentValues headers = new ContentValues();
            JSONObject params = new JSONObject();
            params.put("sid", getSessionId());
            params.put("roomid", roomId);

            byte[] p1Nonce = MessageCrypto.nextNonce();
            List p1Data = new ArrayList();
            p1Data.add(params.toString().getBytes());
            Pair p1Pair = this.crypto.sealBase64List(p1Nonce, p1Data);

            headers.put("rnd", new String(p1Nonce));
            headers.put("key", (String) p1Pair.first);
            headers.put("version", this.apiVersion);

            // 300001 selects the maskroom endpoint; 300000 and anything else the room endpoint
            String url;
            switch (roomType) {
                case 300000: {
                    url = "/v3/room/getstatus/" + this.userId;
                    break;
                }
                case 300001: {
                    url = "/v3/maskroom/getstatus/" + this.userId;
                    break;
                }
                default: {
                    url = "/v3/room/getstatus/" + this.userId;
                    break;
                }
            }

            // Unlike most callers, this one checks for a null decode before reading the type.
            JSONObject result = decodeSystemMessage(HttpClient.postBody(url, headers, (String) ((List) p1Pair.second).get(0)));
            if (result == null) {
                return null;
            }

            String type = result.getString("type");
            String status = null;
            if ("RoomStatus".equals(type) || "MaskroomStatus".equals(type)) {
                status = result.getString("status");
            }
            return status;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Requests a file id for a room upload. Name (Base64 first), size and hash are sealed by
     * sealBase64ForRecipients with the hex-decoded targetId, the hex-decoded payloadNonce and the
     * session key pair; the three sealed strings are read back at indexes 0, 1 and 2, matching the
     * order they were added. Returns file.uuid of a GetFileId reply, else null.
     */
    public final String getRoomFileId(String roomId, int roomType, KeyPair sessionKeys, String payloadNonce, String targetId, String dirId, String fileName, String fileSize, String fileHash) {
        if (TextUtils.isEmpty(getSessionId())) {
            return null;
        }
        try {
            // Both hex inputs are decoded first; any exception from decoding lands in the catch
            // and the method returns null.
            byte[] pairData = Encoder.HEX.decode(targetId);
            byte[] nonceData = Encoder.HEX.decode(payloadNonce);

            ContentValues headers = new ContentValues();
            String base64Name = Base64.encodeToString(fileName.getBytes(), 0);
            List encryptData = new ArrayList();
            encryptData.add(base64Name.getBytes());
            encryptData.add(fileSize.getBytes());
            encryptData.add(fileHash.getBytes());

            Pair pairData_ = this.crypto.sealBase64ForRecipients(pairData, nonceData, sessionKeys.getPublicKey().toBytes(), sessionKeys.getPrivateKey().toBytes(), encryptData);

            JSONObject payloadObj = new JSONObject();
            payloadObj.put("sid", getSessionId());
            payloadObj.put("roomid", roomId);
            payloadObj.put("file.dir", dirId);
            // file.nonce carries the decoded nonce bytes as a platform-charset String, not the hex
            // text the caller passed in.
            payloadObj.put("file.nonce", new String(nonceData));
            payloadObj.put("file.key", pairData_.first);
            payloadObj.put("file.name", ((List) pairData_.second).get(0));
            payloadObj.put("file.length", ((List) pairData_.second).get(1));
            payloadObj.put("file.hash", ((List) pairData_.second).get(2));

            byte[] payloadNonce2 = MessageCrypto.nextNonce();
            List payloadData = new ArrayList();
            payloadData.add(payloadObj.toString().getBytes());

            // A second, fresh nonce seals the request for the server, separate from the
            // caller-supplied payloadNonce that sealed the file fields.
            Pair payloadPair = this.crypto.sealBase64List(payloadNonce2, payloadData);
            headers.put("rnd", new String(payloadNonce2));
            headers.put("key", (String) payloadPair.first);
            headers.put("version", this.apiVersion);

            String payloadData2 = (String) ((List) payloadPair.second).get(0);

            String url;
            switch (roomType) {
                case 300000: {
                    url = "/v3/fs/room/get_fileid/" + this.userId;
                    break;
                }
                case 300001: {
                    url = "/v3/fs/maskroom/get_fileid/" + this.userId;
                    break;
                }
                default: {
                    url = "/v3/fs/room/get_fileid/" + this.userId;
                    break;
                }
            }

            JSONObject result = decodeSystemMessage(HttpClient.postBody(url, headers, payloadData2));
            String type = result.getString("type");
            Log.v(TAG, "get room fileid:" + result);
            if ("GetFileId".equals(type)) {
                return result.getString("file.uuid");
            }
            return null;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts a message to a room. The message is sealed with the room key pair, wrapped with
     * session id and room id as to, then sealed for the server. Returns the server time of an
     * accepted post and otherwise the literal "failed", so callers must compare against that
     * string rather than test for null.
     */
    public final String postRoomMessage(String roomId, String message, int roomType, KeyPair sessionKeys) {
        // Build headers to post message
        if (TextUtils.isEmpty(getSessionId())) {
            return "failed";
        }
        // The key bytes are Base64-encoded only to check that both are non-empty; the encoded
        // strings are never sent.
        String base64Public1 = new String(org.apache.commons.codec.binary.Base64.encodeBase64(sessionKeys.getPublicKey().toBytes()));
        String base64Private1 = new String(org.apache.commons.codec.binary.Base64.encodeBase64(sessionKeys.getPrivateKey().toBytes()));
        if (base64Public1.equals("") || base64Private1.equals("")) {
            return "failed";
        }
        try {
            ContentValues headers = new ContentValues();
            List postData = new ArrayList();
            postData.add(message.getBytes());
            byte[] payloadNonce = MessageCrypto.nextNonce();
            Pair payloadPair = this.crypto.sealWithKeysForRecipients(payloadNonce, sessionKeys.getPublicKey().toBytes(), sessionKeys.getPrivateKey().toBytes(), postData);

            JSONObject postObj = new JSONObject();
            postObj.put("sid", getSessionId());
            postObj.put("to", roomId);
            postObj.put("msg.nonce", new String(payloadNonce));
            postObj.put("msg.key", payloadPair.first);
            postObj.put("msg", ((List) payloadPair.second).get(0));

            List encryptData = new ArrayList();
            encryptData.add(postObj.toString().getBytes());
            byte[] sealNonce = MessageCrypto.nextNonce();
            Pair sealPair = this.crypto.sealBase64List(sealNonce, encryptData);

            headers.put("rnd", new String(sealNonce));
            headers.put("key", (String) sealPair.first);
            headers.put("version", this.apiVersion);
            String postData2 = (String) ((List) sealPair.second).get(0);

            String url;
            switch (roomType) {
                case 300000: {
                    url = "/v3/room/postmessage/" + this.userId;
                    break;
                }
                case 300001: {
                    url = "/v3/maskroom/postmessage/" + this.userId;
                    break;
                }
                default: {
                    url = "/v3/room/postmessage/" + this.userId;
                    break;
                }
            }

            JSONObject result = new JSONObject(HttpClient.postBody(url, headers, postData2));
            // The reply is read as plain JSON rather than through decodeSystemMessage, so no
            // server nonce is checked here; a reply that is not JSON throws and gives "failed".
            if ("Accept".equals(result.getString("type")) && result.getBoolean("value")) {
                return result.getString("time");
            }
            return "failed";
        }
        catch (Exception e) {
            e.printStackTrace();
            return "failed";
        }
    }

    /**
     * Requests a personal file id. Name (Base64 first), size, hash and encryptedFileKey are each
     * encrypted on their own with encryptWithPeerKey, using the fileNonce bytes and the SHA-256 of
     * peerById, then Base64-encoded. file.nonce goes out as the original hex text. Returns the
     * fileid field of a GetFileId reply, else null.
     */
    public final String getFileId(String dirId, String fileName, String fileSize, String fileHash, String encryptedFileKey, String fileNonce, String peerById) {
        String fileId;
        if (TextUtils.isEmpty(getSessionId())) {
            return null;
        }
        try {
            ContentValues headers = new ContentValues();
            // fileNonce is hex text; its decoded bytes are the nonce for all four encryptions
            // below.
            byte[] bytesNonce = Encoder.HEX.decode(fileNonce);

            String base64Name = Base64.encodeToString(fileName.getBytes(), 0);
            Hash hash = new Hash();
            // The SHA-256 of the same peerById bytes is recomputed for each field, so all four
            // calls get the same key and the same nonce.
            String fileName_ = Base64.encodeToString(this.crypto.encryptWithPeerKey(bytesNonce, hash.sha256(peerById.getBytes()), base64Name.getBytes()), 0);
            String fileSize_ = Base64.encodeToString(this.crypto.encryptWithPeerKey(bytesNonce, hash.sha256(peerById.getBytes()), fileSize.getBytes()), 0);
            String fileHash_ = Base64.encodeToString(this.crypto.encryptWithPeerKey(bytesNonce, hash.sha256(peerById.getBytes()), fileHash.getBytes()), 0);
            String fileKey_ = Base64.encodeToString(this.crypto.encryptWithPeerKey(bytesNonce, hash.sha256(peerById.getBytes()), encryptedFileKey.getBytes()), 0);

            JSONObject payloadObj = new JSONObject();
            payloadObj.put("sid", getSessionId());
            payloadObj.put("file.dir", dirId);
            payloadObj.put("file.length", fileSize_);
            payloadObj.put("file.hash", fileHash_);
            payloadObj.put("file.key", fileKey_);
            payloadObj.put("file.nonce", fileNonce);
            payloadObj.put("file.name", fileName_);

            byte[] sealNonce2 = MessageCrypto.nextNonce();
            List encryptData2 = new ArrayList();
            encryptData2.add(payloadObj.toString().getBytes());

            Pair encPair2 = this.crypto.sealBase64List(sealNonce2, encryptData2);
            headers.put("rnd", new String(sealNonce2));
            headers.put("key", (String) encPair2.first);
            headers.put("version", this.apiVersion);
            String postData = (String) ((List) encPair2.second).get(0);

            JSONObject result = decodeSystemMessage(HttpClient.postBody("/v3/fs/get_fileid/" + this.userId, headers, postData));
            // The id is read from fileid here, while the room variants read file.uuid.
            if ("GetFileId".equals(result.getString("type"))) {
                fileId = result.getString("fileid");
            } else {
                fileId = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            fileId = null;
        }

        return fileId;
    }

    /**
     * Asks for upload credentials for the given file ids, sent as file.request; isLargeFile
     * switches from the head path to the bighead path. Returns auth of an ossauth reply, else
     * null.
     */
    public final String getUploadAuth(String fileIds, boolean isLargeFile) {
        // Build headers to get upload credentials
        if (TextUtils.isEmpty(getSessionId())) {
            return null;
        }
        try {
            ContentValues headers = new ContentValues();
            JSONObject payloadObj = new JSONObject();
            payloadObj.put("sid", getSessionId());
            payloadObj.put("file.request", fileIds);

            byte[] sealNonce3 = MessageCrypto.nextNonce();
            List encryptData3 = new ArrayList();
            encryptData3.add(payloadObj.toString().getBytes());

            Pair encPair3 = this.crypto.sealBase64List(sealNonce3, encryptData3);
            headers.put("rnd", new String(sealNonce3));
            headers.put("key", (String) encPair3.first);
            headers.put("version", this.apiVersion);
            String postData = (String) ((List) encPair3.second).get(0);

            String url = "/v3/fs/upload/head/";
            if (isLargeFile) {
                url = "/v3/fs/upload/bighead/";
            }

            JSONObject result = decodeSystemMessage(HttpClient.postBody(url + this.userId, headers, postData));
            if ("ossauth".equals(result.getString("type"))) {
                return result.getString("auth");
            }
            return null;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same request as getRoomFileId, but the fields are sealed with sealBase64WithKeys under a
     * fresh nonce. On a GetFileId reply it returns what a later upload needs: fileId from
     * file.uuid, fileKey as the key string from that seal, and fileNonce as the nonce bytes turned
     * into a String. Returns null for no session, another reply type, or any failure.
     */
    public final Map getRoomFileInfo(String roomId, String dirId, String fileName, String fileSize, String fileHash, KeyPair sessionKeys, int roomType) {
        Map fileInfo = null;
        if (TextUtils.isEmpty(getSessionId())) {
            return fileInfo;
        }
        try {
            ContentValues headers = new ContentValues();
            String base64Name = Base64.encodeToString(fileName.getBytes(), 0);
            byte[] payloadNonce = MessageCrypto.nextNonce();
            List encryptData = new ArrayList();

            encryptData.add(base64Name.getBytes());
            encryptData.add(fileSize.getBytes());
            encryptData.add(fileHash.getBytes());
            Pair sealPair = this.crypto.sealBase64WithKeys(payloadNonce, sessionKeys.getPublicKey().toBytes(), sessionKeys.getPrivateKey().toBytes(), encryptData);

            JSONObject payloadObj = new JSONObject();
            payloadObj.put("sid", getSessionId());
            payloadObj.put("roomid", roomId);
            payloadObj.put("file.dir", dirId);
            payloadObj.put("file.nonce", new String(payloadNonce));
            payloadObj.put("file.key", sealPair.first);
            payloadObj.put("file.name", ((List) sealPair.second).get(0));
            payloadObj.put("file.length", ((List) sealPair.second).get(1));
            payloadObj.put("file.hash", ((List) sealPair.second).get(2));

            byte[] reqNonce = MessageCrypto.nextNonce();
            List reqData = new ArrayList();
            reqData.add(payloadObj.toString().getBytes());

            Pair reqPair = this.crypto.sealBase64List(reqNonce, reqData);
            headers.put("rnd", new String(reqNonce));
            headers.put("key", (String) reqPair.first);
            headers.put("version", this.apiVersion);
            String postData = (String) ((List) reqPair.second).get(0);

            String url;
            switch (roomType) {
                case 300000: {
                    url = "/v3/fs/room/get_fileid/" + this.userId;
                    break;
                }
                case 300001: {
                    url = "/v3/fs/maskroom/get_fileid/" + this.userId;
                    break;
                }
                default: {
                    url = "/v3/fs/room/get_fileid/" + this.userId;
                    break;
                }
            }


            JSONObject result = decodeSystemMessage(HttpClient.postBody(url, headers, postData));
            String type = result.getString("type");
            Log.v(TAG, "get room fileid:" + result);
            if ("GetFileId".equals(type)) {
                String fileId = result.getString("file.uuid");
                HashMap info = new HashMap();
                info.put("fileId", fileId);
                // fileKey and fileNonce are the very key and nonce that sealed the name, length
                // and hash sent above.
                info.put("fileKey", sealPair.first);
                info.put("fileNonce", new String(payloadNonce));
                return info;
            }

            return fileInfo;
        }
        catch (Exception e) {
            e.printStackTrace();
            return fileInfo;
        }
    }

    /**
     * Opens a room key pair encrypted for peerById: the key is the SHA-256 of peerById and the
     * ciphertext is the raw string bytes of encryptedKeys. The nonce is read as Base64 first; if
     * that decoding or the decryption throws a RuntimeException, it is read as hex and decrypted
     * again. An exception on the hex attempt is not caught and reaches the caller. No session is
     * needed for this local step.
     */
    public final KeyPair decryptKeyPair(String encryptedKeys, String peerById, String senderNonce, String encryptedNonce) {
        Hash base64 = new Hash();
        byte[] peerKey = peerById.getBytes();
        byte[] keysBytes = encryptedKeys.getBytes();
        byte[] keyResult;
        try {
            keyResult = this.crypto.decryptBytes(keysBytes, base64.sha256(peerKey), Base64.decode(encryptedNonce, 0));
        }
        catch (RuntimeException re) {
            // try again... use hex decoding
            Log.w(TAG, "decrypted room keypair failed, use HEX to try again.");
            keyResult = this.crypto.decryptBytes(keysBytes, base64.sha256(peerKey), Encoder.HEX.decode(encryptedNonce));
        }
        // The KeyPair is built straight from the decrypted bytes.
        return new KeyPair(keyResult);
    }

    /**
     * Creates a maskroom with a new key pair. Both halves are encrypted for peerId with the
     * SHA-256 of its bytes and sent as Base64; the room name is sealed with the new pair itself.
     * Parameters map as written: role1 to room.level, topicTitle to room.validity and role2 to
     * room.allowchange. Returns the MaskroomInfo reply, else null.
     */
    public final JSONObject createMaskroom(String roomName, String topicTitle, String role1, String role2, String peerId) {
        if (TextUtils.isEmpty(getSessionId())) {
            return null;
        } else {
            try {
                ContentValues headers = new ContentValues();
                byte[] nonce = MessageCrypto.nextNonce();
                // The new pair is not returned; only its encrypted halves and the name sealed with
                // it leave this method.
                KeyPair maskRoomKeys = new KeyPair();
                Hash base64 = new Hash();
                byte[] peerKey = peerId.getBytes();

                byte[] maskRoomPublic = this.crypto.encryptWithPeerKey(nonce, base64.sha256(peerKey), maskRoomKeys.getPublicKey().toBytes());
                byte[] maskRoomPrivate = this.crypto.encryptWithPeerKey(nonce, base64.sha256(peerKey), maskRoomKeys.getPrivateKey().toBytes());
                String maskRoomPublicBase64 = Base64.encodeToString(maskRoomPublic, 0);
                String maskRoomPrivateBase64 = Base64.encodeToString(maskRoomPrivate, 0);

                List encryptData = new ArrayList();
                encryptData.add(roomName.getBytes());

                Pair sealPair = this.crypto.sealWithKeysForRecipients(nonce, maskRoomKeys.getPublicKey().toBytes(), maskRoomKeys.getPrivateKey().toBytes(), encryptData);
                JSONObject bodyJson = new JSONObject();
                bodyJson.put("sid", getSessionId());
                bodyJson.put("room.public", maskRoomPublicBase64);
                bodyJson.put("room.private", maskRoomPrivateBase64);
                bodyJson.put("room.key", sealPair.first);
                bodyJson.put("room.subject", ((List) sealPair.second).get(0));
                bodyJson.put("room.level", role1);
                bodyJson.put("room.validity", topicTitle);
                bodyJson.put("room.allowchange", role2);

                // the request is sealed with the same nonce as the room keys
                List xorData = new ArrayList();
                xorData.add(bodyJson.toString().getBytes());
                Pair xorPair = this.crypto.sealBase64List(nonce, xorData);

                headers.put("rnd", new String(nonce));
                headers.put("key", (String) xorPair.first);
                headers.put("version", this.apiVersion);
                String bodyText = (String) ((List) xorPair.second).get(0);

                JSONObject result = decodeSystemMessage(HttpClient.postBody("/v3/maskroom/create/" + this.userId, headers, bodyText));
                if (!"MaskroomInfo".equals(result.getString("type"))) {
                    return null;
                }

                return result;
            } catch (Exception e) {
                // A ReportException is passed on unchecked so the caller still sees it; every
                // other exception gives null.
                if (e instanceof ReportException) {
                    throw HttpClient.sneakyThrow(e);
                }
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Edits a question. The two sealed items are tags then inviteCode, so the tags argument lands
     * in question.content and inviteCode in question.tag, both sealed with the room key pair and
     * wrapped with the question id and its own nonce and key. Returns an EditQuestion reply, else
     * null.
     */
    public final JSONObject editQuestion(String roomId, String questionId, String inviteCode, String tags, KeyPair sessionKeys, int roomType) {
        if (TextUtils.isEmpty(getSessionId())) {
            return null;
        } else {
            try {
                ContentValues encryptData = new ContentValues();
                List list = new ArrayList();
                list.add(tags.getBytes());
                list.add(inviteCode.getBytes());

                byte[] payloadNonce = MessageCrypto.nextNonce();
                Pair payloadPair = this.crypto.sealWithKeysForRecipients(payloadNonce, sessionKeys.getPublicKey().toBytes(), sessionKeys.getPrivateKey().toBytes(), list);
                JSONObject header = new JSONObject();
                header.put("sid", getSessionId());
                header.put("roomid", roomId);
                header.put("question.uuid", questionId);
                header.put("question.nonce", new String(payloadNonce));
                header.put("question.key", payloadPair.first);
                header.put("question.content", ((List) payloadPair.second).get(0));
                header.put("question.tag", ((List) payloadPair.second).get(1));

                byte[] rndNonce1 = MessageCrypto.nextNonce();
                List rndData = new ArrayList();
                rndData.add(header.toString().getBytes());
                Pair sealPair = this.crypto.sealBase64List(rndNonce1, rndData);
                encryptData.put("rnd", new String(rndNonce1));
                encryptData.put("key", (String) sealPair.first);
                encryptData.put("version", this.apiVersion);
                String content = (String) ((List) sealPair.second).get(0);

                String url;
                switch (roomType) {
                    case 300000: {
                        url = "/v3/room/question/edit/" + this.userId;
                        break;
                    }
                    case 300001: {
                        url = "/v3/maskroom/question/edit/" + this.userId;
                        break;
                    }
                    default: {
                        url = "/v3/room/question/edit/" + this.userId;
                        break;
                    }
                }

                JSONObject result = decodeSystemMessage(HttpClient.postBody(url, encryptData, content));
                if (!"EditQuestion".equals(result.getString("type"))) {
                    return null;
                }

                return result;
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Adds a question: desc is sealed first and becomes question.content, tags second and becomes
     * question.tag, both under the room key pair. Returns an AddQuestion reply, else null; a
     * ReportException escapes unchecked, while every other failure gives null.
     */
    public final JSONObject addQuestion(String roomId, String tags, String desc, KeyPair sessionKeys, int roomType) {
        if (TextUtils.isEmpty(getSessionId())) {
            return null;
        } else {
            try {
                ContentValues headers = new ContentValues();
                List encryptData = new ArrayList();

                encryptData.add(desc.getBytes());
                encryptData.add(tags.getBytes());
                byte[] payloadNonce = MessageCrypto.nextNonce();
                Pair payloadPair = this.crypto.sealWithKeysForRecipients(payloadNonce, sessionKeys.getPublicKey().toBytes(), sessionKeys.getPrivateKey().toBytes(), encryptData);

                JSONObject payloadObj = new JSONObject();
                payloadObj.put("sid", getSessionId());
                payloadObj.put("roomid", roomId);
                payloadObj.put("question.nonce", new String(payloadNonce));
                payloadObj.put("question.key", payloadPair.first);
                payloadObj.put("question.content", ((List) payloadPair.second).get(0));
                payloadObj.put("question.tag", ((List) payloadPair.second).get(1));

                byte[] nonce = MessageCrypto.nextNonce();
                List nonceData = new ArrayList();
                nonceData.add(payloadObj.toString().getBytes());
                Pair noncePair = this.crypto.sealBase64List(nonce, nonceData);

                headers.put("rnd", new String(nonce));
                headers.put("key", (String) noncePair.first);
                headers.put("version", this.apiVersion);
                String content = (String) ((List) noncePair.second).get(0);

                String url;
                switch (roomType) {
                    case 300000: {
                        url = "/v3/room/question/add/" + this.userId;
                        break;
                    }
                    case 300001: {
                        url = "/v3/maskroom/question/add/" + this.userId;
                        break;
                    }
                    default: {
                        url = "/v3/room/question/add/" + this.userId;
                        break;
                    }
                }

                JSONObject jsonObject = decodeSystemMessage(HttpClient.postBody(url, headers, content));
                if (!"AddQuestion".equals(jsonObject.getString("type"))) {
                    return null;
                }

                return jsonObject;
            } catch (Exception e) {
                if (e instanceof ReportException) {
                    throw HttpClient.sneakyThrow(e);
                }
                e.printStackTrace();
                return null;
            }
        }
    }

	/**
	 * Adds a room notice: content is sealed with the room key pair, wrapped with the room id into
	 * a notice object, and sealed again for the server. Returns the reply only when it decodes to
	 * AddNotice; null otherwise.
	 */
	public JSONObject addNotice(String rid, KeyPair roomKeys, String content,
			int roomtype) {
		JSONObject result = null;
		if (TextUtils.isEmpty(getSessionId()))
			return result;
		try {
			ContentValues cv = new ContentValues();
			Pair<String, List<String>> arr;
			Pair<String, List<String>> roomArr;
			byte[] nonce;
			List<byte[]> tmpContent = new ArrayList<byte[]>();
			tmpContent.add(content.getBytes());

			nonce = MessageCrypto.nextNonce();
			// encode notice
			roomArr = crypto.sealWithKeysForRecipients(nonce, roomKeys.getPublicKey().toBytes(),
					roomKeys.getPrivateKey().toBytes(), tmpContent);
			JSONObject notice = new JSONObject();
			notice.put("sid", getSessionId());
			notice.put("roomid", rid);
			notice.put("notice.nonce", new String(nonce));
			notice.put("notice.key", roomArr.first);
			notice.put("notice.content", roomArr.second.get(0));

			// encode sync
			nonce = MessageCrypto.nextNonce();
			tmpContent = new ArrayList<byte[]>();
			tmpContent.add(notice.toString().getBytes());
			arr = crypto.sealBase64List(nonce, tmpContent);
			cv.put("rnd", new String(nonce));
			cv.put("key", arr.first);
			cv.put("version", apiVersion);
			String url;
			// 300002 and unknown values share the room path with 300000.
			switch (roomtype) {
			case 300000:// 300000 普通房间
				url = "/v3/room/notice/add" + "/" + userId;
				break;
			case 300001:// 300001 匿名房间
				url = "/v3/maskroom/notice/add" + "/" + userId;
				break;
			case 300002:
				url = "/v3/room/notice/add" + "/" + userId;
				break;
			default:
				url = "/v3/room/notice/add" + "/" + userId;
				break;
			}

			String tmpresult = HttpClient.postBody(url, cv, arr.second.get(0));
			result = decodeSystemMessage(tmpresult);
			// The log line calls toString on the decoded reply, so a null decode throws here and
			// the catch returns null.
			Log.d(TAG, "add notice result is " + result.toString());
			if ("AddNotice".equals(result.getString("type")))
				return result;

			result = null;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * get peer information from the server
	 * 
	 * @param peerIds
	 *            identifiers of the peers
	 * 
	 * @return the information of the peers, or null when the server does not
	 *         answer with FriendInfo
	 */
	public final JSONObject getFriendInfo(String... peerIds) {
		JSONObject result = null;
		if (TextUtils.isEmpty(getSessionId()) || null == peerIds
				|| peerIds.length == 0)
			return result;
		// Joins the ids with commas and strips the trailing one: ("a", "b") builds "a,b," and
		// sends "a,b". A null or empty array has already returned null, so the strip never runs on
		// an empty string.
		String tmpPeerIds = "";
		for (String string : peerIds) {
			tmpPeerIds += string + ",";
		}
		tmpPeerIds = tmpPeerIds.substring(0, tmpPeerIds.length() - 1);
		try {
			ContentValues cv = new ContentValues();
			String body;
			JSONObject swap;
			Pair<String, List<String>> arr;
			byte[] nonce;
			List<byte[]> tmpContent;

			swap = new JSONObject();
			swap.put("sid", getSessionId());
			swap.put("peerid", tmpPeerIds);

			nonce = MessageCrypto.nextNonce();
			tmpContent = new ArrayList<byte[]>();
			tmpContent.add(swap.toString().getBytes());
			arr = crypto.sealBase64List(nonce, tmpContent);
			cv.put("rnd", new String(nonce));
			cv.put("key", arr.first);
			cv.put("version", apiVersion);
			body = arr.second.get(0);

			String tmpresult = HttpClient.postBody("/v3/bscard/get" + "/"
					+ userId, cv, body);

			// Logs the reply length divided by 1048576 (2 * 512 * 1024): a 524288-character reply
			// logs 0.5.
			Log.v(getClass().getSimpleName(),
					"result.length = " + tmpresult.length() + ", size = "
							+ tmpresult.length() * 1.0 / (2 * 512 * 1024));
			result = decodeSystemMessage(tmpresult);
			// Null here means the reply was not a SystemMessage or its nonce was refused.
			if (null == result)
				return null;

			Log.v(getClass().getSimpleName(), "peer info " + result);
			if ("FriendInfo".equals(result.getString("type")))
				return result;
			result = null;
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Replaces the id used in request paths; calls made after it on this instance use the new
	 * value.
	 */
	public void setSelfId(String sid) {
		this.userId = sid;
	}

	/**
	 * Adds or replaces the cached keys for a peer, so later sends skip fetchPeerKey. Null keys are
	 * ignored and leave any old entry; the info line is logged even when no old entry existed.
	 */
	public void putPeerKey(String peerId, Pair<VerifyKey, PublicKey> keys) {
		Pair<VerifyKey, PublicKey> origin = peerKeys.get(peerId);
		if (null == keys)
			return;

		if (null != origin) {
			peerKeys.remove(peerId);
		}
		peerKeys.put(peerId, keys);
		Log.i(getClass().getSimpleName(),
				"replace the old keys with the latest keys");
	}

	/**
	 * Hands a room key pair to one peer: the pair's toString forms are sealed with the room type
	 * to the peer's box key, wrapped with room id and target, and posted to the responsekey path.
	 * True only for an accepted reply. The outer Throwable catch rethrows, unchecked, the
	 * ReportException the inner block passes on.
	 */
	public final boolean sendKeyResponse(int enType, String rid, String to,
			KeyPair roomKeys) {
		try {
			boolean result = false;
			if (TextUtils.isEmpty(getSessionId()))
				return result;

			Pair<VerifyKey, PublicKey> peerKey = peerKeys.get(to);
			if (null == peerKey) {
				peerKey = fetchPeerKey(to);
				if (peerKey == null)
					return result;

				peerKeys.put(to, peerKey);
			}

			try {
				// keeps the catch of ReportException below legal
				if (false) {
					throw (ReportException) null;
				}
				String url = "";

				// The kalium key objects' toString forms are sent here, whereas inviteToRoom and
				// agreeMaskRoomPull hex-encode toBytes explicitly.
				String publicKey = roomKeys.getPublicKey().toString();
				String privateKey = roomKeys.getPrivateKey().toString();
				ContentValues cv = new ContentValues();

				// <--encode-->
				JSONObject swap = new JSONObject();
				swap.put("roomtype", enType);
				swap.put("public", publicKey);
				swap.put("private", privateKey);

				List<byte[]> tmpContent = new ArrayList<byte[]>();
				tmpContent.add(swap.toString().getBytes());
				byte[] nonce = MessageCrypto.nextNonce();
				// The seal target is the peer's box public key, the second half of the cached
				// pair.
				Pair<String, List<String>> roomArr = crypto.sealWithKeyForRecipients(
						nonce, ((PublicKey) peerKey.second).toBytes(), tmpContent);
				// <--encode-->

				// send
				swap = new JSONObject();
				swap.put("sid", getSessionId());
				swap.put("to", to);
				swap.put("roomid", rid);
				swap.put("msg.nonce", new String(nonce));
				swap.put("msg.key", roomArr.first);
				swap.put("msg", roomArr.second.get(0));

				// sync
				String body;
				Pair<String, List<String>> arr;
				List<byte[]> syncList = new ArrayList<byte[]>();
				syncList.add(swap.toString().getBytes());
				nonce = MessageCrypto.nextNonce();
				arr = crypto.sealBase64List(nonce, syncList);
				cv.put("rnd", new String(nonce));
				cv.put("key", arr.first);
				cv.put("version", apiVersion);
				body = arr.second.get(0);
				switch (enType) {
				case 300000:// 300000 普通房间
					url = "/v3/room/responsekey" + "/" + userId;
					break;
				case 300001:// 300001 匿名房间
					url = "/v3/maskroom/responsekey" + "/" + userId;
					break;
				case 300002:
				}
				String tmpresult = HttpClient.postBody(url, cv, body);
				result = isAccepted(tmpresult);
			} catch (ReportException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		} catch (Throwable undeclared) {
			throw HttpClient.sneakyThrow(undeclared);
		}
	}

	/**
	 * Requests keys for several rooms at once, joined with '|': ("r1", "r2") sends "r1|r2". An
	 * empty array makes the joined text empty, length - 1 is -1, and the method returns true
	 * without any request; a null array returns false.
	 */
	public final boolean requestKeys(int enType, String... roomIds) {
		boolean result = false;
		if (TextUtils.isEmpty(getSessionId()) || null == roomIds)
			return result;

		String tmpRoomIds = "";
		for (String string : roomIds) {
			tmpRoomIds += string + "|";
		}

		if (tmpRoomIds.length() - 1 < 0)
			return true;
		tmpRoomIds = tmpRoomIds.substring(0, tmpRoomIds.length() - 1);

		try {
			ContentValues cv = new ContentValues();
			String body = "";
			byte[] nonce;
			List<byte[]> tmpContent;
			JSONObject swap;
			Pair<String, List<String>> arr;

			swap = new JSONObject();
			swap.put("sid", getSessionId());
			swap.put("roomid", tmpRoomIds);
			nonce = MessageCrypto.nextNonce();
			tmpContent = new ArrayList<byte[]>();
			tmpContent.add(swap.toString().getBytes());
			arr = crypto.sealBase64List(nonce, tmpContent);
			cv.put("rnd", new String(nonce));
			cv.put("key", arr.first);
			cv.put("version", apiVersion);
			body = arr.second.get(0);
			String url = "";
			switch (enType) {
			case 300000:// 300000 普通房间
				url = "/v3/room/requestkey" + "/" + userId;
				break;
			case 300001:// 300001 匿名房间
				url = "/v3/maskroom/requestkey" + "/" + userId;
				break;
			case 300002:
				break;
			}
			String tmpresult = HttpClient.postBody(url, cv, body);
			Log.d(TAG, "result = " + tmpresult);
			result = isAccepted(tmpresult);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Sends a direct message. enType picks type text (Base64 content), file, voice or image (each
	 * with fileid); any other value leaves type empty with no content. The object, stamped with ts
	 * and own peer id, is sealed to the peer's box key, wrapped and posted. A reply status of ok
	 * or offline counts as success; anything else, and every exception including ReportException,
	 * gives false.
	 */
	public boolean sendMessage(String to, int enType, String swapData,
			String fileId, String ts) {
		boolean result = false;
		if (TextUtils.isEmpty(getSessionId()))
			return result;

		Pair<VerifyKey, PublicKey> peerKey = peerKeys.get(to);
		if (peerKey == null) {
			peerKey = fetchPeerKey(to);
			if (null == peerKey)
				return result;

			peerKeys.put(to, peerKey);
		}

		try {
			// keeps the catch of ReportException below legal
			if (false) {
				throw (ReportException) null;
			}
			// <--encode-->
			JSONObject encodeData = new JSONObject();
			String type = "";
			switch (enType) {
			case 100000:// 100000 文本消息
				type = "text";
				// Base64.DEFAULT wraps long text and appends a newline inside the content value.
				encodeData.put("content", Base64.encodeToString(
						swapData.getBytes(), Base64.DEFAULT));
				break;
			case 100001:// 100001 文件消息
				type = "file";
				encodeData.put("fileid", fileId);
				break;
			case 100002:// 100002 语音消息
				type = "voice";
				encodeData.put("fileid", fileId);
				break;
			case 100004:// 100004 图片消息
				type = "image";
				encodeData.put("fileid", fileId);
				break;
			}
			encodeData.put("type", type);
			encodeData.put("time", ts);
			encodeData.put("peerid", userId);

			ContentValues cv = new ContentValues();
			List<byte[]> list = new ArrayList<byte[]>();
			byte[] nonce;
			list.add(encodeData.toString().getBytes());
			nonce = MessageCrypto.nextNonce();

			Pair<String, List<String>> arr;
			// Sealed with the peer's box public key, the second half of the cached pair.
			arr = crypto.sealWithKeyForRecipients(nonce, ((PublicKey) peerKey.second).toBytes(),
					list);
			// <--encode-->

			// send
			String body;
			JSONObject swap;
			swap = new JSONObject();
			swap.put("sid", getSessionId());
			swap.put("to", to);
			swap.put("msg.nonce", new String(nonce));
			swap.put("msg.key", arr.first);
			swap.put("msg", arr.second.get(0));

			// sync
			Pair<String, List<String>> syncArr;
			List<byte[]> syncList = new ArrayList<byte[]>();
			syncList.add(swap.toString().getBytes());
			nonce = MessageCrypto.nextNonce();
			syncArr = crypto.sealBase64List(nonce, syncList);
			cv.put("rnd", new String(nonce));
			cv.put("key", syncArr.first);
			cv.put("version", apiVersion);
			body = syncArr.second.get(0);

			String response = HttpClient.postBody("/v3/msg_revoke" + "/"
					+ userId, cv, body);
			// A null decode makes getString throw into the catch, leaving result false.
			String status = decodeSystemMessage(response).getString("status");
			result = "ok".equals(status) || "offline".equals(status);
		} catch (ReportException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Uploads a room key pair with both halves encrypted under the SHA-256 of swapData and
	 * hex-encoded, posted with the room id. Returns true only on an accepted reply.
	 */
	public final boolean uploadRoomKeys(String rid, int enType,
			String swapData, KeyPair roomKeys) {
		boolean result = false;
		if (TextUtils.isEmpty(getSessionId()))
			return result;

		try {
			ContentValues cv = new ContentValues();
			List<byte[]> tmpContent;
			Pair<String, List<String>> arr;
			byte[] nonce;
			// encrypt the room keys; the same nonce is used for the request
			nonce = MessageCrypto.nextNonce();
			Hash box = new Hash();
			String roomPublicKey = Encoder.HEX.encode(crypto
					.encryptWithPeerKey(nonce, box.sha256(swapData.getBytes()),
							roomKeys.getPublicKey().toBytes()));
			String roomPrivateKey = Encoder.HEX.encode(crypto
					.encryptWithPeerKey(nonce, box.sha256(swapData.getBytes()),
							roomKeys.getPrivateKey().toBytes()));

			// for sync
			JSONObject swap = new JSONObject();
			swap.put("sid", getSessionId());
			swap.put("roomid", rid);
			swap.put("room.public", roomPublicKey);
			swap.put("room.private", roomPrivateKey);

			tmpContent = new ArrayList<byte[]>();
			tmpContent.add(swap.toString().getBytes());
			arr = crypto.sealBase64List(nonce, tmpContent);
			cv.put("rnd", new String(nonce));
			cv.put("key", arr.first);
			cv.put("version", apiVersion);
			String url;
			switch (enType) {
			case 300000:// 300000 普通房间
				url = "/v3/room/uploadkey" + "/" + userId;
				break;
			case 300001:// 300001 匿名房间
				url = "/v3/maskroom/uploadkey" + "/" + userId;
				break;
			case 300002:
				url = "";
				break;
			default:
				url = "";
			}
			result = isAccepted(HttpClient.postBody(url, cv, arr.second.get(0)));
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Authorises a public-key registration by password: the hash from HashUtil.hash(pwd, null) is
	 * sealed and posted to a path ending in pubkey_id, not userId. No session is checked or sent.
	 * True only on an accepted reply.
	 */
	public final boolean registerPubkeyAuth(String pubkey_id, String pwd) {
		boolean result = false;
		try {
			ContentValues cv = new ContentValues();
			String body;
			Pair<String, List<String>> arr;
			byte[] nonce;

			String pwdSha = HashUtil.hash(pwd, null);
			List<byte[]> tmpContent;
			JSONObject swap;
			swap = new JSONObject();
			swap.put("password", pwdSha);

			nonce = MessageCrypto.nextNonce();
			tmpContent = new ArrayList<byte[]>();
			tmpContent.add(swap.toString().getBytes());
			arr = crypto.sealBase64List(nonce, tmpContent);
			cv.put("rnd", new String(nonce));
			cv.put("key", arr.first);
			cv.put("version", apiVersion);
			body = arr.second.get(0);

			result = isAccepted(HttpClient.postBody("/v3/pubkey/register/auth"
					+ "/" + pubkey_id, cv, body));
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Sets a room's status text, sent as roomtip. 300002 and unknown types use the room path. True
	 * only on an accepted reply.
	 */
	public final boolean setRoomStatus(String rid, String roomstatus,
			int roomtype) {
		boolean result = false;
		if (TextUtils.isEmpty(getSessionId()))
			return result;

		try {
			ContentValues cv = new ContentValues();
			List<byte[]> tmpContent;
			Pair<String, List<String>> arr;
			byte[] nonce;
			JSONObject swap;
			swap = new JSONObject();
			swap.put("sid", getSessionId());
			swap.put("roomid", rid);
			swap.put("roomtip", roomstatus);

			// for sync
			nonce = MessageCrypto.nextNonce();
			tmpContent = new ArrayList<byte[]>();
			tmpContent.add(swap.toString().getBytes());
			arr = crypto.sealBase64List(nonce, tmpContent);
			cv.put("rnd", new String(nonce));
			cv.put("key", arr.first);
			cv.put("version", apiVersion);
			String url;
			switch (roomtype) {
			case 300000:// 300000 普通房间
				url = "/v3/room/setstatus" + "/" + userId;
				break;
			case 300001:// 300001 匿名房间
				url = "/v3/maskroom/setstatus" + "/" + userId;
				break;
			case 300002:
				url = "/v3/room/setstatus" + "/" + userId;
				break;
			default:
				url = "/v3/room/setstatus" + "/" + userId;
				break;
			}
			result = isAccepted(HttpClient.postBody(url, cv, arr.second.get(0)));
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Posts a message to a room. The inner object holds type, ts, room id, fileID and Base64
	 * content, plus peerid for 300000 or matId as maskid for every other roomType; it is sealed
	 * with the room key pair, wrapped with room id as to, and sealed for the server. True only on
	 * an accepted reply.
	 */
	public final boolean sendRoomMessage(String rid, String matId, int roomType,
			int enType, String swapData, String fileID, String ts,
			KeyPair roomKeys) {
		boolean result = false;
		if (TextUtils.isEmpty(getSessionId()))
			return result;

		// These Base64 strings only test that both keys are non-empty; nothing sends them.
		String roomPublicKey = new String(org.apache.commons.codec.binary.Base64.encodeBase64(roomKeys.getPublicKey().toBytes()));
		String roomPrivateKey = new String(org.apache.commons.codec.binary.Base64.encodeBase64(roomKeys.getPrivateKey().toBytes()));

		if (roomPublicKey.equals("") || roomPrivateKey.equals("")) {
			return false;
		}

		try {
			// <--encode-->
			JSONObject encodeData = new JSONObject();
			String type = "";
			// An unmatched enType sends an empty type; content and fileid are included for every
			// type.
			switch (enType) {
			case 100000:// 100000 文本消息
				type = "text";
				break;
			case 100001:// 100001 文件消息
				type = "file";
				break;
			case 100002:// 100002 语音消息
				type = "voice";
				break;
			case 100004:// 100004 图片消息
				type = "image";
				break;
			}
			encodeData.put("type", type);
			encodeData.put("time", ts);
			// roomType decides how the sender is named: own peer id for 300000, matId for every
			// other value.
			if (roomType == 300000)// 300000 普通房间
				encodeData.put("peerid", userId);
			else
				encodeData.put("maskid", matId);
			encodeData.put("roomid", rid);
			encodeData.put("fileid", fileID);
			encodeData.put("content",
					Base64.encodeToString(swapData.getBytes(), Base64.DEFAULT));

			// send
			ContentValues cv = new ContentValues();
			Pair<String, List<String>> roomArr;
			List<byte[]> roomList = new ArrayList<byte[]>();
			roomList.add(encodeData.toString().getBytes());
			byte[] nonce = MessageCrypto.nextNonce();
			roomArr = crypto.sealWithKeysForRecipients(nonce, roomKeys.getPublicKey().toBytes(),
					roomKeys.getPrivateKey().toBytes(), roomList);
			// <--encode-->

			JSONObject swap = new JSONObject();
			swap.put("sid", getSessionId());
			swap.put("to", rid);
			swap.put("msg.nonce", new String(nonce));
			swap.put("msg.key", roomArr.first);
			swap.put("msg", roomArr.second.get(0));

			// sync
			Pair<String, List<String>> syncArr;
			List<byte[]> syncList = new ArrayList<byte[]>();
			syncList.add(swap.toString().getBytes());
			nonce = MessageCrypto.nextNonce();
			syncArr = crypto.sealBase64List(nonce, syncList);
			cv.put("rnd", new String(nonce));
			cv.put("key", syncArr.first);
			cv.put("version", apiVersion);
			String url = "";
			switch (roomType) {
			case 300000:// 300000 普通房间
				url = "/v3/room/msg_revoke" + "/" + userId;
				break;
			case 300001:// 300001 匿名房间
				url = "/v3/maskroom/msg_revoke" + "/" + userId;
				break;
			case 300002:
				break;
			}
			result = isAccepted(HttpClient.postBody(url, cv, syncArr.second
					.get(0)));
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Saves a friend's remark and phone. The remark goes through base64Encode, so it carries
	 * DEFAULT line wrapping and a trailing newline, and a null remark throws into the catch. True
	 * only on an accepted reply.
	 */
	public final boolean saveFriend(String pid, String remark, String phone) {
		boolean result = false;
		if (TextUtils.isEmpty(getSessionId()))
			return result;

		try {
			ContentValues cv = new ContentValues();

			String body;
			JSONObject swap;
			Pair<String, List<String>> arr;
			byte[] nonce;

			swap = new JSONObject();
			swap.put("sid", getSessionId());
			swap.put("peerid", pid);
			swap.put("remark", base64Encode(remark));
			swap.put("phone", phone);

			nonce = MessageCrypto.nextNonce();
			List<byte[]> tmpContent = new ArrayList<byte[]>();
			tmpContent.add(swap.toString().getBytes());
			arr = crypto.sealBase64List(nonce, tmpContent);
			cv.put("rnd", new String(nonce));
			cv.put("key", arr.first);
			cv.put("version", apiVersion);
			body = arr.second.get(0);

			result = isAccepted(HttpClient.postBody("/v3/friends/save" + "/"
					+ userId, cv, body));
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Changes a room owner: whois goes out as owner and ownerId as peer. Unlike most switches
	 * here, 300002 picks the maskroom path; unknown types pick the room path. True only on an
	 * accepted reply.
	 */
	public final boolean setRoomOwner(String roomId, String whois,
			String ownerId, int type) {
		boolean result = false;
		if (TextUtils.isEmpty(getSessionId()))
			return result;

		try {
			ContentValues cv = new ContentValues();

			String body;
			JSONObject swap;
			byte[] nonce;
			List<byte[]> tmpContent;
			Pair<String, List<String>> arr;

			swap = new JSONObject();
			swap.put("sid", getSessionId());
			swap.put("roomid", roomId);
			swap.put("owner", whois);
			swap.put("peer", ownerId);

			nonce = MessageCrypto.nextNonce();
			tmpContent = new ArrayList<byte[]>();
			tmpContent.add(swap.toString().getBytes());
			arr = crypto.sealBase64List(nonce, tmpContent);
			cv.put("rnd", new String(nonce));
			cv.put("key", arr.first);
			cv.put("version", apiVersion);
			body = arr.second.get(0);
			String url;
			switch (type) {
			case 300000:// 300000 普通房间
				url = "/v3/room/owner" + "/" + userId;
				break;
			case 300001:// 300001 匿名房间
				url = "/v3/maskroom/owner" + "/" + userId;
				break;
			case 300002:
				url = "/v3/maskroom/owner" + "/" + userId;
				break;
			default:
				url = "/v3/room/owner" + "/" + userId;
				break;
			}
			result = isAccepted(HttpClient.postBody(url, cv, body));
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Invites a peer by sending the room key pair hex-encoded, with the inviter hex-encoded as
	 * subject; the object is sealed to the invitee's box key and wrapped with the room id. The
	 * type is InviteMaskRoom only for 300001 and InviteNormalRoom for every other value. True only
	 * on an accepted reply; the outer catch rethrows a ReportException unchecked.
	 */
	public final boolean inviteToRoom(String rid, String inviter, String to,
			int roomType, KeyPair roomKeys) {
		try {
			boolean result = false;
			if (TextUtils.isEmpty(getSessionId()))
				return result;

			Pair<VerifyKey, PublicKey> peerKey = peerKeys.get(to);
			if (null == peerKey) {
				peerKey = fetchPeerKey(to);
				if (null == peerKey)
					return result;

				peerKeys.put(to, peerKey);
			}

			try {
				// keeps the catch of ReportException below legal
				if (false) {
					throw (ReportException) null;
				}
				ContentValues cv;
				JSONObject body;
				JSONObject swap;
				String themessage;

				cv = new ContentValues();
				// <---encode--->
				body = new JSONObject();
				if (roomType == 300001)// 300001 匿名房间
					body.put("type", "InviteMaskRoom");
				else
					body.put("type", "InviteNormalRoom");

				body.put("subject",
						Encoder.HEX.encode(inviter.getBytes()));
				body.put("public",
						Encoder.HEX.encode(roomKeys.getPublicKey().toBytes()));
				body.put("private",
						Encoder.HEX.encode(roomKeys.getPrivateKey().toBytes()));

				themessage = body.toString();
				Log.d(TAG, "room invite type " + body.optString("type"));

				List<byte[]> tmpContent = new ArrayList<byte[]>();
				byte[] nonce = MessageCrypto.nextNonce();
				tmpContent.add(themessage.getBytes());
				Pair<String, List<String>> roomArr = crypto.sealWithKeyForRecipients(
						nonce, ((PublicKey) peerKey.second).toBytes(), tmpContent);
				// <---encode--->

				// <---send--->
				swap = new JSONObject();
				swap.put("sid", getSessionId());
				swap.put("to", to);
				swap.put("roomid", rid);
				swap.put("msg.nonce", new String(nonce));
				swap.put("msg.key", roomArr.first);
				swap.put("msg", roomArr.second.get(0));

				// <----sync--->

				Pair<String, List<String>> arr;
				List<byte[]> syncList = new ArrayList<byte[]>();
				syncList.add(swap.toString().getBytes());
				nonce = MessageCrypto.nextNonce();
				arr = crypto.sealBase64List(nonce, syncList);
				cv.put("rnd", new String(nonce));
				cv.put("key", arr.first);
				cv.put("version", apiVersion);
				String response;
				String url = "";
				switch (roomType) {
				case 300000:// 300000 普通房间
					url = "/v3/room/add" + "/" + userId;
					break;
				case 300001:// 300001 匿名房间
					url = "/v3/maskroom/add" + "/" + userId;
					break;
				case 300002:
					break;
				}
				response = HttpClient.postBody(url, cv, arr.second.get(0));

				Log.v(getClass().getSimpleName(), "room invite " + response);
				result = isAccepted(response);
			} catch (ReportException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		} catch (Throwable undeclared) {
			throw HttpClient.sneakyThrow(undeclared);
		}
	}

	/**
	 * Grants or removes manager rights: peerId goes out as owner, whois as peerid and op as
	 * ismanager, pairing names the opposite way to setRoomOwner. 300002 and unknown types use the
	 * room path. True only on an accepted reply.
	 */
	public final boolean setRoomManager(String roomId, String peerId,
			String whois, String op, int roomType) {
		boolean result = false;
		if (TextUtils.isEmpty(getSessionId()))
			return result;
		try {
			ContentValues cv = new ContentValues();

			String body;
			JSONObject swap;
			byte[] nonce;
			List<byte[]> tmpContent;
			Pair<String, List<String>> arr;

			swap = new JSONObject();
			swap.put("sid", getSessionId());
			swap.put("roomid", roomId);
			swap.put("owner", peerId);
			swap.put("peerid", whois);
			swap.put("ismanager", op);

			nonce = MessageCrypto.nextNonce();
			tmpContent = new ArrayList<byte[]>();
			tmpContent.add(swap.toString().getBytes());
			arr = crypto.sealBase64List(nonce, tmpContent);
			cv.put("rnd", new String(nonce));
			cv.put("key", arr.first);
			cv.put("version", apiVersion);
			body = arr.second.get(0);
			String url;
			switch (roomType) {
			case 300000:// 300000 普通房间
				url = "/v3/room/manager" + "/" + userId;
				break;
			case 300001:// 300001 匿名房间
				url = "/v3/maskroom/manager" + "/" + userId;
				break;
			case 300002:
				url = "/v3/room/manager" + "/" + userId;
				break;
			default:
				url = "/v3/room/manager" + "/" + userId;
				break;
			}
			result = isAccepted(HttpClient.postBody(url, cv, body));
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Accepts a file from a peer by sending its details re-encrypted: name (Base64 first), length,
	 * hash and key are each encrypted with encryptWithPeerKey under the hex-decoded fileNonce and
	 * the SHA-256 of seed, then hex-encoded, where getFileId Base64-encodes instead. file.nonce
	 * goes out as the original hex. True only on an accepted reply.
	 */
	public final boolean acceptFile(String fromId, String fileUuid, String fileName, String fileLength, String fileHash, String fileKey, String fileNonce, String seed) {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}

		try {
			ContentValues args = new ContentValues();
			String sid = getSessionId();

			byte[] nonce = Encoder.HEX.decode(fileNonce);

			String fileName64 = Base64.encodeToString(fileName.getBytes(), Base64.DEFAULT);
			Hash fileKeyPair = new Hash( );
			// Each field is encrypted on its own, but all four share the same nonce and the same
			// seed-derived key.
			String file_name = Encoder.HEX.encode(crypto.encryptWithPeerKey(nonce, fileKeyPair.sha256(seed.getBytes()), fileName64.getBytes( )));
			String file_length = Encoder.HEX.encode(crypto.encryptWithPeerKey(nonce, fileKeyPair.sha256(seed.getBytes()), fileLength.getBytes( )));
			String file_hash = Encoder.HEX.encode(crypto.encryptWithPeerKey(nonce, fileKeyPair.sha256(seed.getBytes()), fileHash.getBytes( )));
			String file_key = Encoder.HEX.encode(crypto.encryptWithPeerKey(nonce, fileKeyPair.sha256(seed.getBytes()), fileKey.getBytes( )));

			JSONObject json = new JSONObject( );
			json.put("sid", sid);
			json.put("from", fromId);
			json.put("file.uuid", fileUuid);
			json.put("file.name", file_name);
			json.put("file.length", file_length);
			json.put("file.hash", file_hash);
			json.put("file.key", file_key);
			json.put("file.nonce", fileNonce);

			byte[] rnd = MessageCrypto.nextNonce();
			List<byte[]> buffers = new ArrayList<byte[]>( );
			buffers.add(json.toString().getBytes());

			Pair<String, List<String>> pair = crypto.sealBase64List(rnd, buffers);
			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair.first); // key
			args.put( "version", apiVersion );

			String	body = pair.second.get( 0 );

			String url = "/v3/fs/accept/" + userId;
			String response = HttpClient.postBody(url, args, body);

			return isAccepted(response);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Refuses a maskroom pull: nick and subject are hex-encoded, sealed with the session key pair,
	 * and sent with room and peer ids. The sessionId parameter goes out as to, while sid is still
	 * this client's own session from getSessionId. True only on an accepted reply.
	 */
	public final boolean refuseMaskRoomPull(String sessionId, String roomId, String nick, String peerId, KeyPair session, String subject) {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}

		try {
			ContentValues args = new ContentValues();
			JSONObject json = new JSONObject( );
			json.put( "name", Encoder.HEX.encode(nick.getBytes( )) );
			json.put( "message", Encoder.HEX.encode(subject.getBytes( )) );

			List<byte[]> buffers = new ArrayList<byte[]>( );
			buffers.add( json.toString( ).getBytes( ) );
			byte[] nonce = MessageCrypto.nextNonce();
			Pair<String, List<String>> pair = crypto.sealWithKeysForRecipients(nonce, session.getPublicKey( ).toBytes( ), session.getPrivateKey( ).toBytes( ), buffers);

			{
				// The bare block around this step only limits the scope of its locals; it has no
				// effect at run time.
				JSONObject msg = new JSONObject( );
				msg.put( "sid", getSessionId( ) );
				msg.put( "roomid", roomId );
				msg.put( "peerid", peerId );
				msg.put( "to", sessionId );
				msg.put( "msg.nonce", new String(nonce) );
				msg.put( "msg.key", pair.first ); // key
				msg.put( "msg", pair.second.get( 0 ) );

				byte[] rnd = MessageCrypto.nextNonce();

				List<byte[]> buffers2 = new ArrayList<byte[]>( );
				buffers2.add( msg.toString( ).getBytes( ) );
				Pair<String, List<String>> pair2 = crypto.sealBase64List(rnd, buffers2);
				args.put("rnd", new String(rnd)); // rnd
				args.put("key", pair2.first); // key
				args.put( "version", apiVersion );

				String	body = pair2.second.get( 0 );
				String url = "/v3/maskroom/pull/refuse/" + userId;
				String	response = HttpClient.postBody(url, args, body);
				return isAccepted(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Renames a room file. The peerId bytes are the nonce both for opening the shared key held in
	 * keyHash and for encrypting the new name with that key. The name is Base64-encoded before and
	 * after encryption. True only on an accepted reply.
	 */
	public boolean renameFile(String roomId, String uuid, String fileName, String peerId, KeyPair session, String keyHash, int roomType) {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}

		try {
			ContentValues args = new ContentValues();
			String sid = getSessionId();

			String name = Base64.encodeToString(fileName.getBytes( ),
					Base64.DEFAULT);

			// peerId's raw bytes are used directly as the nonce, with no hashing or padding here.
			byte[] nonce = peerId.getBytes( );

			byte[] sharedKey;

			// Base64-decodes keyHash and opens it with the session public and private keys and the
			// peerId nonce; a failure here lands in the catch and gives false.
			sharedKey = crypto.decryptWithCurveKeys(nonce, session.getPublicKey( ).toBytes( ), session.getPrivateKey( ).toBytes( ), Base64.decode(keyHash, Base64.DEFAULT));

			// The shared key just opened encrypts the already Base64 name under the same peerId
			// nonce.
			name = Base64.encodeToString(crypto.encryptWithPeerKey(nonce, sharedKey, name.getBytes( )), Base64.DEFAULT);

			JSONObject json = new JSONObject();
			json.put("sid", sid);
			json.put("roomid", roomId);
			json.put("file.uuid", uuid);
			json.put("file.name", name);

			byte[] rnd = MessageCrypto.nextNonce();
			List<byte[]> buffers = new ArrayList<byte[]>( );
			buffers.add(json.toString().getBytes());

			Pair<String, List<String>> pair = crypto.sealBase64List(rnd, buffers);

			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair.first); // key
			args.put( "version", apiVersion );

			String url;
			String	body = pair.second.get( 0 );

			switch (roomType) {
			case 300000:
				url = "/v3/fs/room/rename/" + userId;
				break;
			case 300001:
				url = "/v3/fs/maskroom/rename/" + userId;
				break;
			default:
				url = "/v3/fs/room/rename/" + userId;
				break;
			}

			String response = HttpClient.postBody(url, args, body);

			return isAccepted(response);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Renames a room: the subject is sealed with the session key pair and sent with its nonce and
	 * key. Building the request sits outside the try, so a JSONException from it reaches the
	 * caller; only the post and reply are guarded. act chooses the path the way a room type does.
	 */
	public final boolean renameRoom(String roomId, String subject, KeyPair session, int act) throws JSONException {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}

		ContentValues args = new ContentValues( );

		List<byte[]> buffers = new ArrayList<byte[]>( );
		buffers.add( subject.getBytes( ) );
		byte[] nonce = MessageCrypto.nextNonce();
		Pair<String, List<String>> keyPair = crypto.sealWithKeysForRecipients(nonce, session.getPublicKey( ).toBytes( ), session.getPrivateKey( ).toBytes( ), buffers);

		JSONObject json = new JSONObject( );
		json.put( "sid", getSessionId( ) );
		json.put( "roomid", roomId );
		json.put("subject.nonce", new String(nonce));
		json.put( "subject.key", keyPair.first );
		json.put( "subject", keyPair.second.get( 0 ) );


		byte[] rnd = MessageCrypto.nextNonce();
		List<byte[]> buffers2 = new ArrayList<byte[]>( );
		buffers2.add( json.toString( ).getBytes( ) );
		Pair<String, List<String>> pair = crypto.sealBase64List(rnd, buffers2);
		args.put("rnd", new String(rnd)); // rnd
		args.put("key", pair.first); // key
		args.put( "version", apiVersion );

		String	url;
		String	body = pair.second.get( 0 );
		switch (act) {
		case 300000:
			url = "/v3/room/rename/" + userId;
			break;
		case 300001:
			url = "/v3/maskroom/rename/" + userId;
			break;
		default:
			url = "/v3/room/rename/" + userId;
			break;
		}

		try {
			String	response = HttpClient.postBody(url, args, body);
			return isAccepted(response);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Agrees to a maskroom pull by sending the session key pair and subject, all hex-encoded,
	 * sealed to the peer's box key and wrapped with room and peer ids. Returns false when no peer
	 * key can be obtained, and true only on an accepted reply.
	 */
	public final boolean agreeMaskRoomPull(String roomId, String peerId, KeyPair session, String subject) {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}

		Pair<VerifyKey, PublicKey> remotePair = peerKeys.get(peerId);
		if (remotePair == null) {
			remotePair = fetchPeerKey(peerId);
			if (remotePair == null) {
				return false;
			}
			peerKeys.put(peerId, remotePair);
		}

		try {
			ContentValues args = new ContentValues();
			JSONObject json = new JSONObject( );
			json.put("subject", Encoder.HEX.encode(subject.getBytes( )));
			json.put("public", Encoder.HEX.encode(session.getPublicKey( ).toBytes( )));
			json.put("private", Encoder.HEX.encode(session.getPrivateKey( ).toBytes( )));

			List<byte[]> buffers = new ArrayList<byte[]>( );
			buffers.add(json.toString().getBytes());
			byte[] nonce = MessageCrypto.nextNonce();

			Pair<String, List<String>> pair = crypto.sealWithKeyForRecipients(nonce, remotePair.second.toBytes(), buffers);
			JSONObject msg = new JSONObject( );
			msg.put( "sid", getSessionId( ) );
			msg.put( "roomid", roomId );
			msg.put( "peerid", peerId );
			msg.put("msg.nonce", new String(nonce));
			msg.put("msg.key", pair.first); // key
			msg.put("msg", pair.second.get(0));

			byte[] rnd = MessageCrypto.nextNonce();

			List<byte[]> buffers2 = new ArrayList<byte[]>( );
			buffers2.add( msg.toString( ).getBytes( ) );
			Pair<String, List<String>> pair2 = crypto.sealBase64List(rnd, buffers2);

			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair2.first); // key
			args.put( "version", apiVersion );

			String	body = pair2.second.get( 0 );
			String url = "/v3/maskroom/pull/agree/" + userId;
			String	response = HttpClient.postBody(url, args, body);
			Log.d( TAG, "==json==" + response );
			return isAccepted(response);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Edits a room notice: content is sealed with the session key pair and sent with the notice
	 * uuid, its nonce and key. True only on an accepted reply.
	 */
	public final boolean editNotice(String roomId, String uuid, KeyPair session, String content, int roomType) {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}

		try {
			ContentValues args = new ContentValues();

			List<byte[]> buffers = new ArrayList<byte[]>( );
			buffers.add( content.getBytes( ) );
			byte[] nonce = MessageCrypto.nextNonce();
			Pair<String, List<String>> pair = crypto.sealWithKeysForRecipients(nonce, session.getPublicKey( ).toBytes( ), session.getPrivateKey( ).toBytes( ), buffers);

			JSONObject json = new JSONObject( );
			json.put( "sid", getSessionId( ) );
			json.put( "roomid", roomId );
			json.put("notice.uuid", uuid);
			json.put("notice.nonce", new String(nonce));
			json.put("notice.key", pair.first); // key
			json.put("notice.content", pair.second.get(0));

			byte[] rnd = MessageCrypto.nextNonce();
			List<byte[]> buffers2 = new ArrayList<byte[]>( );
			buffers2.add( json.toString( ).getBytes( ) );
			Pair<String, List<String>> pair2 = crypto.sealBase64List(rnd, buffers2);

			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair2.first); // key
			args.put( "version", apiVersion );

			String url;
			String	body = pair2.second.get( 0 );
			switch (roomType) {
			case 300000:
				url = "/v3/room/notice/edit/" + userId;
				break;
			case 300001:
				url = "/v3/maskroom/notice/edit/" + userId;
				break;
			default:
				url = "/v3/room/notice/edit/" + userId;
				break;
			}
			String	response = HttpClient.postBody(url, args, body);

			return isAccepted(response);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sends this user's card. Profile getters map to card fields as written: getAuthor to
	 * nickname, getSubtitle to name, getSummary to company, getSource to address, getTag to qq,
	 * getLabel to phone, getDetail to fax and getNote to mail, each through base64Encode; icon
	 * goes unencoded. A null text field makes base64Encode throw, and the method returns false.
	 */
	public final boolean updateBusinessCard(ProfileRecord profile) {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}

		try {
			ContentValues args = new ContentValues();

			JSONObject json = new JSONObject( );
			json.put( "sid", getSessionId( ) );
			json.put("icon", profile.getImage( ));
			json.put( "nickname", base64Encode(profile.getAuthor( )));
			json.put( "name", base64Encode(profile.getSubtitle( )) );
			// the card holds no mobile number or introduction: both go empty, not as the avatar
			json.put( "mobile", base64Encode("") );
			json.put( "introduce", base64Encode("") );
			json.put( "company", base64Encode(profile.getSummary( )) );
			json.put( "address", base64Encode(profile.getSource( )) );
			json.put( "qq", base64Encode(profile.getTag( )) );
			json.put( "phone", base64Encode(profile.getLabel( )) );
			json.put( "fax", base64Encode(profile.getDetail( )) );
			json.put( "mail", base64Encode(profile.getNote( )) );

			byte[] rnd = MessageCrypto.nextNonce();
			List<byte[]> buffers = new ArrayList<byte[]>( );
			buffers.add( json.toString( ).getBytes( ) );
			Pair<String, List<String>> pair = crypto.sealBase64List(rnd, buffers);
			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair.first); // key
			args.put( "version", apiVersion );




			String	body = pair.second.get( 0 );
			String url = "/v3/bscard/update/" + userId;
			String response = HttpClient.postBody(url, args, body);

			return isAccepted(response);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Opens data from a peer using that peer's box public key, cached or fetched. Returns null
	 * when no key can be obtained; no session is required. Whatever openBase64WithFallback returns
	 * or throws is passed straight through.
	 */
	public final byte[] decryptFromPeer(String peerid,
									    byte[] nonce,
									    String key,
									    String data) {
		Pair<VerifyKey, PublicKey> remotePair = peerKeys.get(peerid);
		if (remotePair == null) {
			remotePair = fetchPeerKey(peerid);
			if (remotePair == null) {
				return null;
			} else {
				peerKeys.put(peerid, remotePair);
			}
		}

		return crypto.openBase64WithFallback(nonce, remotePair.second.toBytes(), key, data);
	}

	/**
	 * Asks for upload credentials for one file, with range sent as file.extra. Returns auth of an
	 * ossauth reply; otherwise the initial null stays, since exceptions are only printed.
	 */
	public final String requestUploadAuth(String suffix, String fileUuid, String range) {
		String auth = null;
		if (TextUtils.isEmpty(getSessionId())) {
			return auth;
		}

		try {
			ContentValues args = new ContentValues( );

			JSONObject json = new JSONObject( );
			json.put("sid", getSessionId());
			json.put("file.request", suffix);
			json.put("file.uuid", fileUuid );
			json.put("file.extra", range);

			byte[] rnd = MessageCrypto.nextNonce();
			List<byte[]> buffers = new ArrayList<byte[]>( );
			buffers.add( json.toString( ).getBytes( ) );
			Pair<String, List<String>> pair = crypto.sealBase64List(rnd, buffers);
			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair.first); // key
			args.put( "version", apiVersion );

			String	body = pair.second.get( 0 );
			String url = "/v3/fs/upload/" + userId;
			String	data = HttpClient.postBody(url, args, body);

			JSONObject result = decodeSystemMessage(data);
			String type = result.getString("type");
			if ("ossauth".equals(type)) {
				auth = result.getString("auth");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return auth;
	}

	// Only SystemMessage replies carry an encrypted payload; anything else yields null.
	public final JSONObject decodeSystemMessage( String src ) {
		// Decryption is reached only after checkNonce accepts server.nonce, so a repeated or stale
		// reply also gives null and a reply cannot be opened twice. Only JSONException is caught
		// here; any other exception reaches the caller.
		JSONObject result = null;

		try {
			JSONObject json = new JSONObject( src );
			String type = json.getString( "type" );
			if ("SystemMessage".equals(type)) {
				String nonce = json.getString("server.nonce");
				String key = json.getString("server.key");
				String msg = json.getString("server.msg");
				if (checkNonce(nonce)) {
					// The nonce text's own bytes are the nonce given to openHex, while key and msg
					// are passed as received.
					String message = new String(crypto.openHex(nonce.getBytes(), key, msg));
					result = new JSONObject(message);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Records a like on a notice and returns the DoVote reply, else null. The empty if branch
	 * keeps result unchanged for DoVote.
	 */
	public JSONObject setNoticeZan(String roomId, String noticeUuid, int roomType) {
		JSONObject result = null;

		if (TextUtils.isEmpty(getSessionId())) {
			return result;
		}

		try {
			ContentValues args = new ContentValues();
			
			JSONObject json = new JSONObject( );
			json.put( "sid", getSessionId( ) );
			json.put( "roomid", roomId );
			json.put("notice.uuid", noticeUuid);

			byte[] rnd = MessageCrypto.nextNonce();
			List<byte[]> buffers2 = new ArrayList<byte[]>( );
			buffers2.add( json.toString( ).getBytes( ) );
			Pair<String, List<String>> pair = crypto.sealBase64List(rnd, buffers2);

			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair.first); // key
			args.put( "version", apiVersion );

			String url;
			String	body = pair.second.get( 0 );
			switch (roomType) {
			case 300000:
				url = "/v3/room/notice/zan/set/" + userId;
				break;
			case 300001:
				url = "/v3/maskroom/notice/zan/set/" + userId;
				break;
			default:
				url = "/v3/room/notice/zan/set/" + userId;
				break;
			}
			String	response = HttpClient.postBody(url, args, body);
			result = decodeSystemMessage(response);
			String type = result.getString("type");
			if ("DoVote".equals(type)) {
			} else {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Fetches notices in the nStart to nEnd range, sent as start and stop; returns a NoticeList
	 * reply, else null. The log line calls toString on the decoded reply first, so a null decode
	 * ends in the catch.
	 */
	public final JSONObject getLastNotice(String roomId, String nStart, String nEnd, int roomType) {
		JSONObject result = null;

		if (TextUtils.isEmpty(getSessionId())) {
			return result;
		}

		try {
			ContentValues args = new ContentValues();
			JSONObject json = new JSONObject( );
			json.put( "sid", getSessionId( ) );
			json.put( "roomid", roomId );
			json.put("start", nStart);
			json.put("stop", nEnd);

			byte[] rnd = MessageCrypto.nextNonce();
			List<byte[]> buffers2 = new ArrayList<byte[]>( );
			buffers2.add( json.toString( ).getBytes( ) );
			Pair<String, List<String>> pair = crypto.sealBase64List(rnd, buffers2);

			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair.first); // key
			args.put( "version", apiVersion );

			String url;
			String	body = pair.second.get( 0 );
			switch (roomType) {
			case 300000:
				url = "/v3/room/notice/range/" + userId;
				break;
			case 300001:
				url = "/v3/maskroom/notice/range/" + userId;
				break;
			default:
				url = "/v3/room/notice/range/" + userId;
				break;
			}
			String	response = HttpClient.postBody(url, args, body);
			result = decodeSystemMessage(response);
			Log.d(TAG, "getLastNotice result is " + result.toString());
			String type = result.getString("type");
			if ("NoticeList".equals(type)) {
			} else {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	//	编辑答案 /v3/room/question/answer/edit/{uid}
	public final JSONObject editQuestionAnswer(String roomId, String answerUuid, String questionUuid, String answer, KeyPair session, int roomType) {
		// Edits an answer: the text is sealed with the session key pair and sent with the question
		// and answer uuids and the seal's nonce and key. Returns an AnswerUpdate reply, else null.
		JSONObject result = null;

		if (TextUtils.isEmpty(getSessionId())) {
			return result;
		}

		try {
			ContentValues args = new ContentValues( );
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> buffers = new ArrayList<byte[]>( );
			buffers.add( answer.getBytes( ) );

			Pair<String, List<String>> pair = crypto.sealWithKeysForRecipients(nonce, session.getPublicKey( ).toBytes( ), session.getPrivateKey( ).toBytes( ), buffers);

			JSONObject json = new JSONObject( );
			json.put( "sid", getSessionId( ) );
			json.put( "roomid", roomId );
			json.put("question.uuid", questionUuid);
			json.put( "answer.uuid", answerUuid );
			json.put("answer.nonce", new String(nonce));
			json.put( "answer.key", pair.first );
			json.put( "answer.content", pair.second.get( 0 ) );

			byte[] rnd = MessageCrypto.nextNonce();
			List<byte[]> buffers2 = new ArrayList<byte[]>( );
			buffers2.add( json.toString( ).getBytes( ) );
			Pair<String, List<String>> pair2 = crypto.sealBase64List(rnd, buffers2);

			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair2.first); // key
			args.put( "version", apiVersion );

			String url;
			String	body = pair2.second.get( 0 );
			switch (roomType) {
			case 300000:
				url = "/v3/room/question/answer/edit/" + userId;
				break;
			case 300001:
				url = "/v3/maskroom/question/answer/edit/" + userId;
				break;
			default:
				url = "/v3/room/question/answer/edit/" + userId;
				break;
			}
			String	response = HttpClient.postBody(url, args, body);
			result = decodeSystemMessage(response);
			String type = result.getString("type");
			if ("AnswerUpdate".equals(type)) {
			} else {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	//	添加答案/v3/room/question/answer/add/{uid}
	public final JSONObject addQuestionAnswer(String roomId, String questionUuid, String answer, KeyPair session, int roomType) throws JSONException {
		// Adds an answer sealed with the session key pair. Building the request is outside the
		// try, so a JSONException from it reaches the caller, while post and reply failures give
		// null. Returns an AnswerAdd reply, else null.
		JSONObject result = null;

		if (TextUtils.isEmpty(getSessionId())) {
			return result;
		}

		ContentValues args = new ContentValues( );
		byte[] nonce = MessageCrypto.nextNonce();
		List<byte[]> buffers = new ArrayList<byte[]>( );
		buffers.add( answer.getBytes( ) );

		Pair<String, List<String>> pair = crypto.sealWithKeysForRecipients(nonce, session.getPublicKey( ).toBytes( ), session.getPrivateKey( ).toBytes( ), buffers);

		JSONObject json = new JSONObject( );
		json.put( "sid", getSessionId( ) );
		json.put( "roomid", roomId );
		json.put( "question.uuid", questionUuid );
		json.put("answer.nonce", new String(nonce));
		json.put("answer.key", pair.first);
		json.put("answer.content", pair.second.get(0));

		byte[] rnd = MessageCrypto.nextNonce();
		List<byte[]> buffers2 = new ArrayList<byte[]>( );
		buffers2.add( json.toString( ).getBytes( ) );
		Pair<String, List<String>> pair2 = crypto.sealBase64List(rnd, buffers2);

		args.put("rnd", new String(rnd)); // rnd
		args.put("key", pair2.first); // key
		args.put( "version", apiVersion );

		String url;
		String	body = pair2.second.get( 0 );
		switch (roomType) {
		case 300000:
			url = "/v3/room/question/answer/add/" + userId;
			break;
		case 300001:
			url = "/v3/maskroom/question/answer/add/" + userId;
			break;
		default:
			url = "/v3/room/question/answer/add/" + userId;
			break;
		}

		try {
			String	response = HttpClient.postBody(url, args, body);
			result = decodeSystemMessage(response);
			String type = result.getString("type");
			if ("AnswerAdd".equals(type)) {
			} else {
				result = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Returns the member flag of an IsRoomMember or IsMaskroomMember reply; false for no session,
	 * any other reply, or any failure.
	 */
	public final boolean isRoomMember(String roomId, int roomType) {
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}

		try {
			String sid = getSessionId();
			ContentValues args = new ContentValues( );
			JSONObject json = new JSONObject( );
			json.put( "sid", sid );
			json.put( "roomid", roomId );

			byte[] rnd = MessageCrypto.nextNonce();
			List<byte[]> buffers = new ArrayList<byte[]>( );
			buffers.add( json.toString( ).getBytes( ) );
			Pair<String, List<String>> pair = crypto.sealBase64List(rnd, buffers);
			args.put("rnd", new String(rnd)); // rnd
			args.put("key", pair.first); // key
			args.put( "version", apiVersion );

			String url = "";
			String	body = pair.second.get( 0 );
			switch (roomType) {
			case 300000:
				url = "/v3/room/ismember/" + userId;
				break;
			case 300001:
				url = "/v3/maskroom/ismember/" + userId;
				break;
			}
			String response = HttpClient.postBody(url, args, body);
			JSONObject result = decodeSystemMessage(response);
			String type = result.getString("type");
			if ("IsRoomMember".equals(type) || "IsMaskroomMember".equals(type)) {
				return result.getBoolean("member");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

    /**
     * Reads the session key from Preferences on every call; nothing is cached in this class, and
     * an empty value is what makes the other methods return early.
     */
    public final String getSessionId() {
        String sessionKey = Preferences.getInstance().getSessionKey();
        return sessionKey;
    }

    /**
     * Exposes the shared crypto so callers work with the same keys the requests use.
     */
    public final MessageCrypto getCrypto() {
        return crypto;
    }

    /**
     * Logs in with a password and returns the session key of a SessionKey reply, or null. The
     * userId parameter shadows the field, so the path uses the argument. The key is only returned,
     * not stored, and no session is needed to call this. A ReportException is rethrown unchecked;
     * other failures give null.
     */
    public final String login(String userId, String password) {
        String result = null;
        try {
            ContentValues params = new ContentValues();
            String hashPassword = HashUtil.hash(password, null);
            JSONObject jsonInput = new JSONObject();
            jsonInput.put("password", hashPassword);
            byte[] nonce = MessageCrypto.nextNonce();
            List packets = new ArrayList();
            packets.add(jsonInput.toString().getBytes());
            Pair buffer = crypto.sealBase64List(nonce, packets);
            params.put("rnd", new String(nonce));
            params.put("key", (String) buffer.first);
            params.put("version", apiVersion);

            String cipherStr = (String) ((List) buffer.second).get(0);
            String loginMsg = HttpClient.postBody("/v3/pubkey/login/" + userId, params, cipherStr);

            JSONObject msg = decodeSystemMessage(loginMsg);
            String type = msg.getString("type");
            if (type.equals("SessionKey")) {
                result = msg.getString("skey");
            } else {
                Log.d(TAG, "session key is null");
            }
        } catch (Exception e) {
            if (e instanceof ReportException) {
                // passed on to the caller without being declared
                throw HttpClient.sneakyThrow(e);
            }
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Confirms a registration by signing the box public key hex followed by the signing public key
     * hex. The signature goes as plain form data through post2, with no sealing, to a path ending
     * in uuid. True only on an accepted reply.
     */
    public final boolean confirmRegistration(String uuid) {
        // 生成签名，
        boolean result = false;
        ContentValues params = new ContentValues();
        String signPublic = crypto.getPublicKeyHex();
        String boxPublic = crypto.getStaticPublicKeyHex();

        // Box key first, then signing key: the same order renewPublicKey verifies and
        // confirmKeyRenewal signs.
        String plain = boxPublic + signPublic;

        String sign = crypto.signMessage(plain.getBytes());
        params.put("public.sig", sign);

        try {
            String loginMsg = HttpClient.post2("/v3/pubkey/register/confirm/" + uuid, params);
            result = isAccepted(loginMsg);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends the current signing and box public keys in hex, sealed, to a path ending in path. No
     * session check is made, though sid is included. True only on an accepted reply; a
     * ReportException is rethrown unchecked.
     */
    public final boolean updatePublicKey(String path) {
        ContentValues params = new ContentValues();
        try {
            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionId());
            jsonInput.put("sign.public", crypto.getPublicKeyHex());
            jsonInput.put("box.public", crypto.getStaticPublicKeyHex());

            Log.e(TAG, "updata public " + crypto.getPublicKeyBase64() + "  " + crypto.getStaticPublicKeyBase64());
            List packets = new ArrayList();

            byte[] nonce = MessageCrypto.nextNonce();
            packets.add(jsonInput.toString().getBytes());
            Pair buffer = crypto.sealBase64List(nonce, packets);
            params.put("rnd", new String(nonce));
            params.put("key", (String) buffer.first);
            params.put("version", apiVersion);
            String cipherStr = (String) ((List) buffer.second).get(0);

            String output = HttpClient.postBody("/v3/pubkey/update/" + path, params, cipherStr);
            return isAccepted(output);
        } catch (Exception e) {
            if (e instanceof ReportException) {
                // passed on to the caller without being declared
                throw HttpClient.sneakyThrow(e);
            }
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requests a key renewal: the two public keys in hex are each encrypted with a key derived
     * from the password and a fresh nonce, then sent hex-encoded through post2 with the nonce as
     * server.nonce. The reply is plain JSON; only type renew with a public.sig that verifies gives
     * true.
     */
    public final boolean renewPublicKey(String path, String password) {
        boolean result = false;
        ContentValues params = new ContentValues();
        String plainSignPublic = crypto.getPublicKeyHex();
        String plainBoxPublic = crypto.getStaticPublicKeyHex();

        // The key is the SHA-256 of the text of the password hash, not of the password itself.
        byte[] key = HashUtil.hash(password, null).getBytes();
        byte[] nonce = MessageCrypto.nextNonce();

        byte[] cryptKey = new Hash().sha256(key);

        // The nonce goes as a platform-charset String, the form the rnd headers use elsewhere.
        params.put("server.nonce", new String(nonce));
        params.put("sign.public",
                Encoder.HEX.encode(crypto.encryptWithPeerKey(nonce, cryptKey, plainSignPublic.getBytes())));
        params.put("box.public",
                Encoder.HEX.encode(crypto.encryptWithPeerKey(nonce, cryptKey, plainBoxPublic.getBytes())));

        try {
            String loginMsg = HttpClient.post2("/v3/pubkey/renew/" + path, params);
            JSONObject msg = new JSONObject(loginMsg);
            String type = msg.getString("type");
            if (type.equals("renew")) {
                String sign = msg.getString("public.sig");
                String plain = plainBoxPublic + plainSignPublic;
                // The server's signature must cover box key then signing key, the order
                // confirmRegistration signs.
                result = crypto.verifyMessage(plain, sign);
            }
        } catch (Exception e) {
            if (e instanceof ReportException) {
                // passed on to the caller without being declared
                throw HttpClient.sneakyThrow(e);
            }
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Invites a friend: uuid is sealed to the friend's box key and wrapped for the server. A reply
     * type of ok gives SUCCESS, already gives ALREADLY, and every other outcome, including no peer
     * key or a null decode, gives FAILED.
     */
    public final ResultCode inviteFriend(String friendId, String uuid) {
        ResultCode result = ResultCode.FAILED;
        if (TextUtils.isEmpty(getSessionId())) {
            return result;
        }

        Pair friendKey = (Pair) peerKeys.get(friendId);

        if (friendKey == null) {
            friendKey = fetchPeerKey(friendId); // 获得好友公钥
            if (friendKey == null) { return ResultCode.FAILED; }
            // 缓存
            peerKeys.put(friendId, friendKey);
        }

        try {
            ContentValues params = new ContentValues();

            byte[] msgNonce = MessageCrypto.nextNonce();
            List packets = new ArrayList();
            packets.add(uuid.getBytes());
            Pair buffer = crypto.sealWithKeyForRecipients(msgNonce,
                    ((PublicKey) friendKey.second).toBytes(), packets);
            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionId());
            jsonInput.put("to", friendId);
            jsonInput.put("msg.nonce", new String(msgNonce));
            jsonInput.put("msg.key", buffer.first);
            jsonInput.put("msg", ((List) buffer.second).get(0));

            List secretPackets = new ArrayList();
            byte[] nonce = MessageCrypto.nextNonce();
            secretPackets.add(jsonInput.toString().getBytes());
            Pair cryptoBuffer = crypto.sealBase64List(nonce, secretPackets);
            params.put("rnd", new String(nonce));
            params.put("key", (String) cryptoBuffer.first);
            params.put("version", apiVersion);
            String cipherStr = (String) ((List) cryptoBuffer.second).get(0);

            String output = HttpClient.postBody("/v3/friends/invite/" + userId, params,
                    cipherStr);
            JSONObject msg = decodeSystemMessage(output);

            String type = msg.getString("type");

            Log.d(TAG, "result  " + msg);
            if ("ok".equals(type)) {
                return ResultCode.SUCCESS;
            } else if ("already".equals(type)) {
                return ResultCode.ALREADLY;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Updates a room's question tag; the name is sealed with the room key pair. Building the
     * request is outside the try, so a JSONException reaches the caller, while post failures give
     * false.
     */
    public final boolean updateQuestionTag(String roomId, String tagName, KeyPair keys, int type)
            throws JSONException {
        boolean result = false;
        if (TextUtils.isEmpty(getSessionId())) {
            return result;
        }
        ContentValues params = new ContentValues();
        byte[] msgNonce = MessageCrypto.nextNonce();
        List tagList = new ArrayList();
        tagList.add(tagName.getBytes());
        Pair buffer = crypto.sealWithKeysForRecipients(msgNonce, keys.getPublicKey().toBytes(),
                keys.getPrivateKey().toBytes(), tagList);

        JSONObject jsonInput = new JSONObject();
        jsonInput.put("sid", getSessionId());
        jsonInput.put("roomid", roomId);
        jsonInput.put("tag.nonce", new String(msgNonce));
        jsonInput.put("tag.key", buffer.first);
        jsonInput.put("tag.name", ((List) buffer.second).get(0));
        List secretPackets = new ArrayList();
        byte[] nonce = MessageCrypto.nextNonce();
        secretPackets.add(jsonInput.toString().getBytes());
        Pair cryptoBuffer = crypto.sealBase64List(nonce, secretPackets);
        params.put("rnd", new String(nonce));
        params.put("key", (String) cryptoBuffer.first);
        params.put("version", apiVersion);
        String cipherStr = (String) ((List) cryptoBuffer.second).get(0);
        String path = null;
        switch (type) {
            case 300000:
                path = "/v3/room/question/tag/update/";
                break;
            case 300001:
                path = "/v3/maskroom/question/tag/update/";
                break;
            default:
                path = "/v3/room/question/tag/update/";
                break;
        }
        try {
            String output = HttpClient.postBody(path + userId, params, cipherStr);
            result = isAccepted(output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Checks manager rights; path carries the room id. The expected reply type depends on type,
     * and the answer is read from the member field. False for no session, a different reply, or
     * any failure.
     */
    public final boolean isRoomManager(String path, int type) {
        boolean result = false;
        if (TextUtils.isEmpty(getSessionId())) {
            return result;
        }

        try {
            ContentValues params = new ContentValues();

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionId());
            jsonInput.put("roomid", path);

            List packets = new ArrayList();

            byte[] nonce = MessageCrypto.nextNonce();
            packets.add(jsonInput.toString().getBytes());
            Pair buffer = crypto.sealBase64List(nonce, packets);
            params.put("rnd", new String(nonce));
            params.put("key", (String) buffer.first);
            params.put("version", apiVersion);

            String cipherStr = (String) ((List) buffer.second).get(0);
            String url = null;
            String statusString = null;
            switch (type) {
                case 300000:
                    url = "/v3/room/ismanager/";
                    statusString = "IsRoomManager";
                    break;
                case 300001:
                    url = "/v3/maskroom/ismanager/";
                    statusString = "IsMaskroomManager";
                    break;
                default:
                    url = "/v3/room/ismanager/";
                    statusString = "IsRoomManager";
                    break;

            }
            String output = HttpClient.postBody(url + userId, params, cipherStr);

            JSONObject msg = decodeSystemMessage(output);
            String status = msg.getString("type");
            if (statusString.equals(status)) {
                boolean manager = msg.getBoolean("member");
                result = manager;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Requests upload credentials for a file index; returns auth of an ossauth reply, else null.
     */
    public final String getFileIndexAuth(String request, String fileUuid, String extra) {
        String result = null;
        if (TextUtils.isEmpty(getSessionId())) {
            return result;
        }
        try {
            ContentValues params = new ContentValues();

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionId());
            jsonInput.put("file.request", request);
            jsonInput.put("file.uuid", fileUuid);
            jsonInput.put("file.extra", extra);
            Log.v(TAG, "room extra " + extra);

            List packets = new ArrayList();

            byte[] nonce = MessageCrypto.nextNonce();
            packets.add(jsonInput.toString().getBytes());
            Pair buffer = crypto.sealBase64List(nonce, packets);
            params.put("rnd", new String(nonce));
            params.put("key", (String) buffer.first);
            params.put("version", apiVersion);

            String cipherStr = (String) ((List) buffer.second).get(0);

            String output = HttpClient.postBody("/v3/fs/upload_index/" + userId, params, cipherStr);

            JSONObject msg = decodeSystemMessage(output);
            String status = msg.getString("type");
            if ("ossauth".equals(status)) {
                // auth and path
                result = msg.getString("auth");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Requests permission to delete a room file. oss_need_delete returns the auth to delete with,
     * oss_deleted returns the literal "release", and anything else null; callers must test for
     * "release" before using the result as auth.
     */
    public final String getRoomFileDeleteAuth(String roomId, String fileUuid, String request, int type) {
        String result = null;
        if (TextUtils.isEmpty(getSessionId())) {
            Log.d(TAG, "sessionkey is null");
            return result;
        }
        try {
            ContentValues params = new ContentValues();

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionId());
            jsonInput.put("roomid", roomId);
            jsonInput.put("file.uuid", fileUuid);
            jsonInput.put("file.request", request);

            List packets = new ArrayList();

            byte[] nonce = MessageCrypto.nextNonce();
            packets.add(jsonInput.toString().getBytes());
            Pair buffer = crypto.sealBase64List(nonce, packets);
            params.put("rnd", new String(nonce));
            params.put("key", (String) buffer.first);
            params.put("version", apiVersion);

            String cipherStr = (String) ((List) buffer.second).get(0);

            String url = null;
            switch (type) {
                case 300000:
                    url = "/v3/fs/room/delete/";
                    break;
                case 300001:
                    url = "/v3/fs/maskroom/delete/";
                    break;
                default:
                    url = "/v3/fs/room/delete/";
                    break;
            }

            String output = HttpClient.postBody(url + userId, params, cipherStr);
            Log.v(TAG, "get delete auth json:" + output);
            JSONObject msg = decodeSystemMessage(output);
            String status = msg.getString("type");
            Log.v(TAG, "get delete auth:" + msg);
            if ("oss_need_delete".equals(status)) {
                // auth and path
                result = msg.getString("auth");
            } else if ("oss_deleted".equals(status)) {
                result = "release";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Requests upload credentials for a room file index, choosing the path by room type; returns
     * auth of an ossauth reply, else null.
     */
    public final String getRoomFileIndexAuth(String roomId, String request, String fileUuid, String extra, int type) {
        String result = null;
        if (TextUtils.isEmpty(getSessionId())) {
            return result;
        }
        try {
            Log.v(TAG, "index room :" + roomId + " " + request + " " + extra + " " + fileUuid);
            ContentValues params = new ContentValues();

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionId());
            jsonInput.put("roomid", roomId);
            jsonInput.put("file.request", request);
            jsonInput.put("file.uuid", fileUuid);
            jsonInput.put("file.extra", extra);
            List packets = new ArrayList();

            byte[] nonce = MessageCrypto.nextNonce();
            packets.add(jsonInput.toString().getBytes());
            Pair buffer = crypto.sealBase64List(nonce, packets);
            params.put("rnd", new String(nonce));
            params.put("key", (String) buffer.first);
            params.put("version", apiVersion);

            String cipherStr = (String) ((List) buffer.second).get(0);

            String url = null;
            switch (type) {
                case 300000:
                    url = "/v3/fs/room/upload_index/";
                    break;
                case 300001:
                    url = "/v3/fs/maskroom/upload_index/";
                    break;
                default:
                    url = "/v3/fs/room/upload_index/";
                    break;
            }

            String output = HttpClient.postBody(url + userId, params, cipherStr);

            JSONObject msg = decodeSystemMessage(output);
            String status = msg.getString("type");
            if ("ossauth".equals(status)) {
                // auth and path
                result = msg.getString("auth");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Requests upload credentials for a room file, choosing the path by room type; returns auth of
     * an ossauth reply, else null.
     */
    public final String getRoomFileUploadAuth(String roomId, String request, String fileUuid, String extra,
            int type) {
        String result = null;
        if (TextUtils.isEmpty(getSessionId())) {
            return result;
        }

        try {
            ContentValues params = new ContentValues();

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionId());
            jsonInput.put("roomid", roomId);
            jsonInput.put("file.request", request);
            jsonInput.put("file.uuid", fileUuid);
            jsonInput.put("file.extra", extra);

            byte[] nonce = MessageCrypto.nextNonce();
            List packets = new ArrayList();
            packets.add(jsonInput.toString().getBytes());
            Pair buffer = crypto.sealBase64List(nonce, packets);
            params.put("rnd", new String(nonce));
            params.put("key", (String) buffer.first);
            params.put("version", apiVersion);

            String cipherStr = (String) ((List) buffer.second).get(0);

            String url = null;
            switch (type) {
                case 300000:
                    url = "/v3/fs/room/upload/";
                    break;
                case 300001:
                    url = "/v3/fs/maskroom/upload/";
                    break;
                default:
                    url = "/v3/fs/room/upload/";
                    break;
            }

            String output = HttpClient.postBody(url + userId, params, cipherStr);
            Log.v(TAG, "getFileAuth: " + output);
            JSONObject msg = decodeSystemMessage(output);
            String status = msg.getString("type");
            Log.v(TAG, "get room auth:" + msg);
            if ("ossauth".equals(status)) {
                // auth and path
                result = msg.getString("auth");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reports a room upload outcome: path carries the room id, type goes as file.result, content
     * is hex-encoded, and module chooses the path. True only on an accepted reply.
     */
    public final boolean reportRoomFileUploadResult(String path, String uuid, String type, String content,
            int module) {
        boolean result = false;
        if (TextUtils.isEmpty(getSessionId())) {
            return result;
        }

        try {
            ContentValues params = new ContentValues();

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionId());
            jsonInput.put("roomid", path);
            jsonInput.put("file.uuid", uuid);
            jsonInput.put("file.result", type);
            jsonInput.put("file.content", Encoder.HEX.encode(content.getBytes()));
            List packets = new ArrayList();

            byte[] nonce = MessageCrypto.nextNonce();
            packets.add(jsonInput.toString().getBytes());
            Pair buffer = crypto.sealBase64List(nonce, packets);
            params.put("rnd", new String(nonce));
            params.put("key", (String) buffer.first);
            params.put("version", apiVersion);
            String cipherStr = (String) ((List) buffer.second).get(0);

            String url = null;
            switch (module) {
                case 300000:
                    url = "/v3/fs/room/upload_result/";
                    break;
                case 300001:
                    url = "/v3/fs/maskroom/upload_result/";
                    break;
                default:
                    url = "/v3/fs/room/upload_result/";
                    break;
            }

            String output = HttpClient.postBody(url + userId, params, cipherStr);
            Log.v(TAG, "room file upload result:" + output);
            result = isAccepted(output);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Confirms a room by sending its key pair re-encrypted: the hex roomPublic and roomPrivate are
     * decoded, encrypted with the SHA-256 of secret, and sent as Base64 with DEFAULT flags. True
     * only on an accepted reply.
     */
    public final boolean confirmRoom(String roomId, int type, String secret, String roomPublic,
            String roomPrivate) {
        boolean result = false;
        if (TextUtils.isEmpty(getSessionId())) {
            return result;
        }

        try {
            ContentValues params = new ContentValues();

            // the same nonce seals the room keys and the request
            byte[] nonce = MessageCrypto.nextNonce();
            Hash hash = new Hash();
            // The hex inputs are decoded first, so the raw key bytes, not their hex text, are what
            // gets encrypted.
            String cryptoPublic = Base64.encodeToString(crypto.encryptWithPeerKey(nonce,
                    hash.sha256(secret.getBytes()), Encoder.HEX.decode(roomPublic)), Base64.DEFAULT);
            String cryptoPrivate = Base64.encodeToString(crypto.encryptWithPeerKey(nonce,
                    hash.sha256(secret.getBytes()), Encoder.HEX.decode(roomPrivate)), Base64.DEFAULT);
            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionId());
            jsonInput.put("room.public", cryptoPublic);
            jsonInput.put("room.private", cryptoPrivate);
            jsonInput.put("roomid", roomId);

            List packets = new ArrayList();
            packets.add(jsonInput.toString().getBytes());
            Pair buffer = crypto.sealBase64List(nonce, packets);
            params.put("rnd", new String(nonce));
            params.put("key", (String) buffer.first);
            params.put("version", apiVersion);

            String url = null;
            switch (type) {
                case 300000:
                    url = "/v3/room/confirm/";
                    break;
                case 300001:
                    url = "/v3/maskroom/confirm/";
                    break;
                default:
                    url = "/v3/room/confirm/";
                    break;
            }

            String output = HttpClient.postBody(url + userId, params,
                    (String) ((List) buffer.second).get(0));
            Log.v(TAG, "room confirm " + output);
            result = isAccepted(output);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Renames a personal file whose uuid is path. The key argument, hex-decoded, goes first to
     * encryptWithPeerKey, where other calls pass a nonce, and the SHA-256 of the nonce argument
     * goes second, where other calls pass a hashed key; the result is sent as Base64. True only on
     * an accepted reply.
     */
    public boolean renameFile(String path, String fileName, String key, String nonce) {
        boolean result = false;
        if (TextUtils.isEmpty(getSessionId())) {
            return result;
        }

        try {
            ContentValues params = new ContentValues();

            byte[] cryptKey = new Hash().sha256(nonce.getBytes());
            byte[] filenameKey = Encoder.HEX.decode(key);
            String cryptoFilename = Base64
                    .encodeToString(crypto.encryptWithPeerKey(filenameKey, cryptKey, fileName.getBytes()),
                            Base64.DEFAULT);
            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionId());
            jsonInput.put("file.uuid", path);
            jsonInput.put("file.name", cryptoFilename);

            List packets = new ArrayList();

            byte[] bf = MessageCrypto.nextNonce();
            packets.add(jsonInput.toString().getBytes());
            Pair buffer = crypto.sealBase64List(bf, packets);
            params.put("rnd", new String(bf));
            params.put("key", (String) buffer.first);
            params.put("version", apiVersion);
            String cipherStr = (String) ((List) buffer.second).get(0);

            String output = HttpClient.postBody("/v3/fs/rename/" + userId, params, cipherStr);

            result = isAccepted(output);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Counts a room's notices; path carries the room id. Returns a TotalNotice reply, else null.
     */
    public final JSONObject getNoticeTotal(String path, int module) {
        JSONObject result = null;
        if (TextUtils.isEmpty(getSessionId())) {
            return result;
        }

        try {
            ContentValues params = new ContentValues();

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionId());
            jsonInput.put("roomid", path);

            List packets = new ArrayList();

            byte[] nonce = MessageCrypto.nextNonce();
            packets.add(jsonInput.toString().getBytes());
            Pair buffer = crypto.sealBase64List(nonce, packets);
            params.put("rnd", new String(nonce));
            params.put("key", (String) buffer.first);
            params.put("version", apiVersion);

            String cipherStr = (String) ((List) buffer.second).get(0);

            String url = null;
            switch (module) {
                case 300000:
                    url = "/v3/room/notice/total/";
                    break;
                case 300001:
                    url = "/v3/maskroom/notice/total/";
                    break;
                default:
                    url = "/v3/room/notice/total/";
                    break;
            }

            String output = HttpClient.postBody(url + userId, params, cipherStr);
            JSONObject msg = decodeSystemMessage(output);
            Log.v(TAG, "get notice total " + msg);
            String status = msg.getString("type");
            if ("TotalNotice".equals(status)) {
                result = msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Fetches the likes on a notice; returns a VoteResult reply, else null.
     */
    public JSONObject getNoticeVotes(String roomId, String noticeUuid, int moduleType) {
        JSONObject result = null;
        if (TextUtils.isEmpty(getSessionId())) {
            return result;
        }

        try {
            ContentValues params = new ContentValues();

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionId());
            jsonInput.put("roomid", roomId);
            jsonInput.put("notice.uuid", noticeUuid);

            List packets = new ArrayList();

            byte[] nonce = MessageCrypto.nextNonce();
            packets.add(jsonInput.toString().getBytes());
            Pair buffer = crypto.sealBase64List(nonce, packets);
            params.put("rnd", new String(nonce));
            params.put("key", (String) buffer.first);
            params.put("version", apiVersion);

            String cipherStr = (String) ((List) buffer.second).get(0);

            String url = null;
            switch (moduleType) {
                case 300000:
                    url = "/v3/room/notice/zan/get/";
                    break;
                case 300001:
                    url = "/v3/maskroom/notice/zan/get/";
                    break;
                default:
                    url = "/v3/room/notice/zan/get/";
                    break;
            }

            String output = HttpClient.postBody(url + userId, params, cipherStr);
            JSONObject msg = decodeSystemMessage(output);

            String type_json = msg.getString("type");
            if ("VoteResult".equals(type_json)) {
                result = msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Lists personal files in dir between start and stop; returns a FileList reply, else null.
     */
    public final JSONObject listFiles(String dir, String start, String stop) {
        if (TextUtils.isEmpty(getSessionId())) {
            return null;
        }

        JSONObject result = null;
        try {
            ContentValues params = new ContentValues();

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionId());
            jsonInput.put("file.dir", dir);
            jsonInput.put("start", start);
            jsonInput.put("stop", stop);

            List packets = new ArrayList();

            byte[] fNonce = MessageCrypto.nextNonce();
            packets.add(jsonInput.toString().getBytes());
            Pair buffer = crypto.sealBase64List(fNonce, packets);
            params.put("rnd", new String(fNonce));
            params.put("key", (String) buffer.first);
            params.put("version", apiVersion);

            String cipherStr = (String) ((List) buffer.second).get(0);
            String output = HttpClient.postBody("/v3/fs/list/" + userId, params, cipherStr);

            JSONObject msg = decodeSystemMessage(output);
            String status = msg.getString("type");
            Log.d(TAG, "get file list :" + msg);
            if ("FileList".equals(status)) {
                result = msg;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

	/**
	 * Delete a notice of a room.
	 * 
	 * @param type
	 *            300000 for a room, 300001 for a mask room
	 * @return true on success or false if any error occured
	 */
	public final boolean deleteRoomNotice(String roomId, String noticeUuid, int type) {
		// Any type other than 300001 uses the room path, and the reply must be a plain Accept with
		// value true.
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}
		
		try {
			ContentValues params = new ContentValues();
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("roomid", roomId);
			json.put("notice.uuid", noticeUuid);
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(json.toString().getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
			params.put("rnd", new String(nonce));
			params.put("key", pairkeys.first);
			params.put("version", apiVersion);
			String body = pairkeys.second.get(0);
			
			String url;
			switch (type) {
			case 300000:
				url = "/v3/room/notice/delete/" + userId;
				break;
			case 300001:
				url = "/v3/maskroom/notice/delete/" + userId;
				break;
			default:
				url = "/v3/room/notice/delete/" + userId;
				break;
			}
			return isAccepted(HttpClient.postBody(url, params, body));
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Delete the result of a file shared in a room.
	 * 
	 * @return true on success or false if any error occured
	 */
	public final boolean deleteRoomFileResult(String roomId, String fileUuid, String fileResult, int type) {
		// fileResult goes out as file.result; any type other than 300001 uses the room path.
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}
		
		try {
			ContentValues params = new ContentValues();
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("roomid", roomId);
			json.put("file.uuid", fileUuid);
			json.put("file.result", fileResult);
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(json.toString().getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
			params.put("rnd", new String(nonce));
			params.put("key", pairkeys.first);
			params.put("version", apiVersion);
			String body = pairkeys.second.get(0);
			
			String url;
			switch (type) {
			case 300000:
				url = "/v3/fs/room/delete_result/" + userId;
				break;
			case 300001:
				url = "/v3/fs/maskroom/delete_result/" + userId;
				break;
			default:
				url = "/v3/fs/room/delete_result/" + userId;
				break;
			}
			return isAccepted(HttpClient.postBody(url, params, body));
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Register the current user identified by crypto instance.
	 * 
	 * @return the user id if success, null if any error occurred.
	 */
	public final String registerMixunId() {
		// Registration needs no session: both public keys go as plain hex form fields through
		// post2. A register reply must carry a public.sig that verifies; a bad signature gives
		// null with an error log, as does any other reply type or failure.
		ContentValues params = new ContentValues();
		String sigKey = crypto.getPublicKeyHex();
		String boxKey = crypto.getStaticPublicKeyHex();
		params.put("sign.public", sigKey);
		params.put("box.public", boxKey);

		try {
			String result = HttpClient.post2("/v3/pubkey/register", params);
			JSONObject json = new JSONObject(result);
			if (json.getString("type").equals("register")) {
				String newId = json.getString("mixunid");
				String sigmsg = json.getString("public.sig");
				// Check signature.
				String message = boxKey + sigKey + newId;
				// The signed text is box key, signing key and the new id joined without
				// separators, so a signature made for a different id fails here.
				if (!crypto.verifyMessage(message, sigmsg)) {
					Log.e(TAG, "Invalid register signature.");
					return null;
				}
				Log.d(TAG, "new mixun id is: " + newId);
				return newId;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Request the authorization to download a file shared in a room.
	 * 
	 * @return the download authorization, or null if any error occurred
	 */
	public final String getRoomFileDownloadAuth(String roomId, String fileRequest, String fileUuid, int type)
			throws JSONException {
		// Building the request sits outside the try, so a JSONException reaches the caller; only
		// an oss_download reply returns auth.
		if (TextUtils.isEmpty(getSessionId())) {
			return null;
		}
		
		ContentValues params = new ContentValues();
		JSONObject json = new JSONObject();
		json.put("sid", getSessionId());
		json.put("roomid", roomId);
		json.put("file.request", fileRequest);
		json.put("file.uuid", fileUuid);
		byte[] nonce = MessageCrypto.nextNonce();
		List<byte[]> msgs = new ArrayList<byte[]>();
		msgs.add(json.toString().getBytes());
		Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
		params.put("rnd", new String(nonce));
		params.put("key", pairkeys.first);
		params.put("version", apiVersion);
		String body = pairkeys.second.get(0);
		
		String url;
		switch (type) {
		case 300000:
			url = "/v3/fs/room/download/" + userId;
			break;
		case 300001:
			url = "/v3/fs/maskroom/download/" + userId;
			break;
		default:
			url = "/v3/fs/room/download/" + userId;
			break;
		}
		try {
			JSONObject response = decodeSystemMessage(HttpClient.postBody(url, params, body));
			return "oss_download".equals(response.getString("type")) ? response.getString("auth") : null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Get the members of a room.
	 * 
	 * @return a wrapper of the member list, or null if any error occurred
	 */
	public JSONObject getRoomMembers(String roomId, int type) {
		// The expected reply type follows the room type: RoomMembers for 300000 and unknown
		// values, MaskroomMember for 300001; any mismatch gives null.
		if (TextUtils.isEmpty(getSessionId())) {
			return null;
		}
		
		ContentValues params = new ContentValues();
		try {
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("roomid", roomId);
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(json.toString().getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
			params.put("rnd", new String(nonce));
			params.put("key", pairkeys.first);
			params.put("version", apiVersion);
			
			String expectedType;
			String url;
			switch (type) {
			case 300000:
				url = "/v3/room/getlist/" + userId;
				expectedType = "RoomMembers";
				break;
			case 300001:
				url = "/v3/maskroom/getlist/" + userId;
				expectedType = "MaskroomMember";
				break;
			default:
				url = "/v3/room/getlist/" + userId;
				expectedType = "RoomMembers";
				break;
			}
			JSONObject result = decodeSystemMessage(HttpClient.postBody(url, params, pairkeys.second.get(0)));
			if (!expectedType.equals(result.getString("type"))) {
				result = null;
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Get the content of a room notice.
	 * 
	 * @return a wrapper of the notice content, or null if any error occurred
	 */
	public final JSONObject getRoomNotice(String roomId, String noticeUuid, int type) {
		// Returns a NoticeContent reply, else null; a null decode throws at the type check and
		// also gives null.
		if (TextUtils.isEmpty(getSessionId())) {
			return null;
		}
		
		try {
			ContentValues params = new ContentValues();
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("roomid", roomId);
			json.put("notice.uuid", noticeUuid);
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(json.toString().getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
			params.put("rnd", new String(nonce));
			params.put("key", pairkeys.first);
			params.put("version", apiVersion);
			String body = pairkeys.second.get(0);
			
			String url;
			switch (type) {
			case 300000:
				url = "/v3/room/notice/get/" + userId;
				break;
			case 300001:
				url = "/v3/maskroom/notice/get/" + userId;
				break;
			default:
				url = "/v3/room/notice/get/" + userId;
				break;
			}
			JSONObject result = decodeSystemMessage(HttpClient.postBody(url, params, body));
			Log.v(TAG, "get notice content " + result);
			if (!"NoticeContent".equals(result.getString("type"))) {
				result = null;
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Get the files shared in a directory of a room.
	 * 
	 * @return a wrapper of the file list, or null if any error occurred
	 */
	public final JSONObject getRoomFileList(String roomId, String dir, String start, String stop, int type) {
		// Lists a room directory between start and stop; returns a FileList reply, else null.
		if (TextUtils.isEmpty(getSessionId())) {
			return null;
		}
		
		try {
			ContentValues params = new ContentValues();
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("roomid", roomId);
			json.put("file.dir", dir);
			json.put("start", start);
			json.put("stop", stop);
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(json.toString().getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
			params.put("rnd", new String(nonce));
			params.put("key", pairkeys.first);
			params.put("version", apiVersion);
			String body = pairkeys.second.get(0);
			
			String url;
			switch (type) {
			case 300000:
				url = "/v3/fs/room/list/" + userId;
				break;
			case 300001:
				url = "/v3/fs/maskroom/list/" + userId;
				break;
			default:
				url = "/v3/fs/room/list/" + userId;
				break;
			}
			JSONObject result = decodeSystemMessage(HttpClient.postBody(url, params, body));
			Log.v(TAG, "get room list:" + result);
			if (!"FileList".equals(result.getString("type"))) {
				result = null;
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Update the current user's identity.
	 */
	public final boolean confirmKeyRenewal(String token) {
		// ReportException is checked but not declared; it is passed on unchanged.
		try {
			// Signs box key hex followed by signing key hex and posts the signature as plain form
			// data to a path ending in token. True only on an accepted reply; other failures give
			// false.
			ContentValues params = new ContentValues();
			// Sign the new public key with current signing key.
			String sigkey = crypto.getPublicKeyHex();
			String message = crypto.getStaticPublicKeyHex() + sigkey;
			params.put("public.sig", crypto.signMessage(message.getBytes()));
			try {
				if (false) {
					throw (ReportException) null;
				}
				return isAccepted(HttpClient.post2("/v3/pubkey/renew/confirm/" + token, params));
			} catch (ReportException r) {
				throw r;
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		} catch (Throwable t) {
			throw HttpClient.sneakyThrow(t);
		}
	}
	
	/**
	 * Deny a friend request.
	 * 
	 * @param remoteId
	 *            id of the remote friend
	 * @param message
	 *            the message sent along with the denial
	 * 
	 * @return true on success or false if any error occured
	 */
	public boolean denyFriend(String remoteId, String message) {
		// Denies a friend request: the message is Base64-encoded, sealed to the remote peer's box
		// key, and wrapped for the server. False when no peer key can be obtained or the reply is
		// not accepted.
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}

		Pair peerId = peerKeys.get(remoteId);
		if (peerId == null) {
			peerId = fetchPeerKey(remoteId);
			if (peerId == null) {
				return false;
			}
			peerKeys.put(remoteId, peerId);
		}

		try {
			ContentValues params = new ContentValues();
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(Base64.encodeToString(message.getBytes(), Base64.DEFAULT).getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealWithKeyForRecipients(nonce,
					((PublicKey) peerId.second).toBytes(), msgs);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("sid", getSessionId());
			jsonObject.put("to", remoteId);
			jsonObject.put("msg.nonce", new String(nonce));
			jsonObject.put("msg.key", pairkeys.first);
			jsonObject.put("msg", pairkeys.second.get(0));
			
			// Encrypt wrapping nonce, key, msg.
			byte[] wrapNonce = MessageCrypto.nextNonce();
			List<byte[]> wrapMsgs = new ArrayList<byte[]>();
			wrapMsgs.add(jsonObject.toString().getBytes());
			Pair<String, List<String>> wrapKeys = crypto.sealBase64List(wrapNonce, wrapMsgs);
			params.put("rnd", new String(wrapNonce));
			params.put("key", wrapKeys.first);
			params.put("version", apiVersion);

			String body = wrapKeys.second.get(0);
			return isAccepted(HttpClient.postBody("/v3/friends/deny/" + userId, params, body));
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Get a peer's public key, and returns if it is valid.
	 * 
	 * @param remoteId
	 *            the id of the peer
	 * 
	 * @return a pair of public key pairs if valid or else null
	 */
	public final Pair fetchPeerKey(String remoteId) {
		// Fetches a peer's keys by GET, without sealing. A PeerPublic reply counts only if
		// public.sig verifies; then the hex signing key becomes a VerifyKey and the box key string
		// a PublicKey. Any other reply or any failure gives null.
		try {
			JSONObject json = decodeSystemMessage(HttpClient.get("/v3/pubkey/peer/" + userId + "/" + remoteId));
			if ("PeerPublic".equals(json.getString("type"))) {
				String sigkey = json.getString("sign.public");
				String boxkey = json.getString("box.public");
				String signature = json.getString("public.sig");
				// The signed text is signing key, box key and time.public joined without
				// separators, in that order.
				String message = sigkey + boxkey + json.getString("time.public");
				if (crypto.verifyMessage(message, signature)) {
					VerifyKey sigKey = new VerifyKey(sigkey,
							Encoder.HEX);
					PublicKey boxKey = new PublicKey(boxkey);
					return new Pair<>(sigKey, boxKey);
				}
				Log.e(TAG, "Invalid peer public key.");
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Send a text message to a peer.
	 * 
	 * @return a pair of the status and the server time, or "failed" if any error occurred
	 */
	public final Pair sendTextMessage(String remoteId, String text) {
		// Returns (status, time) for a postmessage reply, with time null when status is deny;
		// ("failed", null) for no session, no peer key, another reply type, or any failure. Unlike
		// sibling methods, a ReportException here is printed and swallowed.
		if (TextUtils.isEmpty(getSessionId())) {
			return new Pair<>("failed", null);
		}

		Pair peerId = peerKeys.get(remoteId);
		if (peerId == null) {
			peerId = fetchPeerKey(remoteId);
			if (peerId == null) {
				return new Pair<>("failed", null);
			}
			peerKeys.put(remoteId, peerId);
		}

		try {
			if (false) {
				throw (ReportException) null;
			}
			ContentValues params = new ContentValues();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(text.getBytes());
			byte[] nonce = MessageCrypto.nextNonce();
			Pair<String, List<String>> pairkeys = crypto.sealWithKeyForRecipients(nonce,
					((PublicKey) peerId.second).toBytes(), msgs);
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("to", remoteId);
			json.put("msg.nonce", new String(nonce));
			json.put("msg.key", pairkeys.first);
			json.put("msg", pairkeys.second.get(0));

			// Encrypt wrapping nonce, key, msg.
			List<byte[]> wrapMsgs = new ArrayList<byte[]>();
			wrapMsgs.add(json.toString().getBytes());
			byte[] wrapNonce = MessageCrypto.nextNonce();
			Pair<String, List<String>> wrapKeys = crypto.sealBase64List(wrapNonce, wrapMsgs);
			params.put("rnd", new String(wrapNonce));
			params.put("key", wrapKeys.first);
			params.put("version", apiVersion);
			String body = wrapKeys.second.get(0);

			String result = HttpClient.postBody("/v3/postmessage/" + userId, params, body);
			Log.v(TAG, "send text message " + result);
			JSONObject response = decodeSystemMessage(result);
			// Logging calls toString on the decoded reply, so a null decode ends in the catch.
			Log.d(TAG, "sendTextMessage result is " + response.toString());
			if ("postmessage".equals(response.getString("type"))) {
				String status = response.getString("status");
				return "deny".equals(status) ? new Pair<String, String>(status, null)
						: new Pair<String, String>(status, response.getString("time"));
			}
		} catch (ReportException r) {
			r.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return new Pair<>("failed", null);
	}
	
	/**
	 * get the MagicValue
	 * @return a MagicValue, an empty string if none is set, or null if any error occurred
	 */
	public final String getMagicValue() {
		// Reads the magic value. A SystemMessage reply of type MagicValue gives its value. If the
		// reply does not decode, it is parsed as plain JSON: an error with code 00000003 gives an
		// empty string, anything else null. A ReportException is rethrown unchecked.
		try {
			if (TextUtils.isEmpty(getSessionId())) {
				return null;
			}
			
			try {
				if (false) {
					throw (ReportException) null;
				}
				ContentValues params = new ContentValues();
				JSONObject json = new JSONObject();
				json.put("sid", getSessionId());
				byte[] nonce = MessageCrypto.nextNonce();
				List<byte[]> msgs = new ArrayList<byte[]>();
				msgs.add(json.toString().getBytes());
				Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
				params.put("rnd", new String(nonce));
				params.put("key", pairkeys.first);
				params.put("version", apiVersion);
				String body = pairkeys.second.get(0);
				
				String result = HttpClient.postBody("/v3/magic/get/" + userId, params, body);
				Log.v(TAG, "result = " + result);
				
				JSONObject response = decodeSystemMessage(result);
				if (response == null) {
					// Only here is a reply that did not decode inspected further; its error code
					// separates "no value" (empty string) from failure (null).
					JSONObject error = new JSONObject(result);
					if ("error".equals(error.getString("type")) && "00000003".equals(error.getString("code"))) {
						return "";
					}
				} else if ("MagicValue".equals(response.getString("type"))) {
					return response.getString("value");
				}
				return null;
			} catch (ReportException r) {
				throw r;
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		} catch (Throwable t) {
			throw HttpClient.sneakyThrow(t);
		}
	}

	/**
	 * Request the authorization to download the index of a file shared in a room.
	 * 
	 * @return the download authorization, or null if any error occurred
	 */
	public final String getRoomFileDownloadIndexAuth(String roomId, String fileRequest, String fileUuid, int type)
			throws JSONException {
		// Same as getRoomFileDownloadAuth on the download_index paths; request building can throw
		// JSONException to the caller.
		if (TextUtils.isEmpty(getSessionId())) {
			return null;
		}
		
		ContentValues params = new ContentValues();
		JSONObject json = new JSONObject();
		json.put("sid", getSessionId());
		json.put("roomid", roomId);
		json.put("file.request", fileRequest);
		json.put("file.uuid", fileUuid);
		byte[] nonce = MessageCrypto.nextNonce();
		List<byte[]> msgs = new ArrayList<byte[]>();
		msgs.add(json.toString().getBytes());
		Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
		params.put("rnd", new String(nonce));
		params.put("key", pairkeys.first);
		params.put("version", apiVersion);
		String body = pairkeys.second.get(0);
		
		String url;
		switch (type) {
		case 300000:
			url = "/v3/fs/room/download_index/" + userId;
			break;
		case 300001:
			url = "/v3/fs/maskroom/download_index/" + userId;
			break;
		default:
			url = "/v3/fs/room/download_index/" + userId;
			break;
		}
		try {
			JSONObject response = decodeSystemMessage(HttpClient.postBody(url, params, body));
			return "oss_download".equals(response.getString("type")) ? response.getString("auth") : null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Get the notices pinned on top of a room.
	 * 
	 * @return a wrapper of the notice list, or null if any error occurred
	 */
	public final JSONObject getRoomTopNotices(String roomId, int type) {
		// The ternary sends only 300000 to the room path; every other value, unknown ones
		// included, goes to the maskroom path, unlike the switches elsewhere. Returns a
		// NoticeTopList reply, else null.
		if (TextUtils.isEmpty(getSessionId())) {
			return null;
		}
		
		try {
			ContentValues params = new ContentValues();
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("roomid", roomId);
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(json.toString().getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
			params.put("rnd", new String(nonce));
			params.put("key", pairkeys.first);
			params.put("version", apiVersion);
			String body = pairkeys.second.get(0);
			
			JSONObject result = decodeSystemMessage(HttpClient.postBody(type == 300000
					? "/v3/room/notice/top/list/" + userId
					: "/v3/maskroom/notice/top/list/" + userId, params, body));
			if (!"NoticeTopList".equals(result.getString("type"))) {
				result = null;
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Get the answers to a question asked in a room.
	 * 
	 * @return a wrapper of the answer list, or null if any error occurred
	 */
	public final JSONObject getQuestionAnswers(String roomId, String questionUuid, String start, String end,
			int type) {
		// Pages answers between start and end; returns an AnswerList reply, else null.
		if (TextUtils.isEmpty(getSessionId())) {
			return null;
		}
		
		try {
			ContentValues params = new ContentValues();
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("roomid", roomId);
			json.put("question.uuid", questionUuid);
			json.put("start", start);
			json.put("end", end);
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(json.toString().getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
			params.put("rnd", new String(nonce));
			params.put("key", pairkeys.first);
			params.put("version", apiVersion);
			String body = pairkeys.second.get(0);
			
			String url;
			switch (type) {
			case 300000:
				url = "/v3/room/question/answer/list/" + userId;
				break;
			case 300001:
				url = "/v3/maskroom/question/answer/list/" + userId;
				break;
			default:
				url = "/v3/room/question/answer/list/" + userId;
				break;
			}
			JSONObject result = decodeSystemMessage(HttpClient.postBody(url, params, body));
			if (!"AnswerList".equals(result.getString("type"))) {
				result = null;
			}
			return result;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Pin a notice on top of a room.
	 * 
	 * @return true on success or false if any error occured
	 */
	public final boolean setRoomNoticeTop(String roomId, String noticeUuid, int type) {
		// Pins a notice; as in getRoomTopNotices, only 300000 selects the room path. True only on
		// an accepted reply.
		if (TextUtils.isEmpty(getSessionId())) {
			return false;
		}
		
		try {
			ContentValues params = new ContentValues();
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("roomid", roomId);
			json.put("notice.uuid", noticeUuid);
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(json.toString().getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
			params.put("rnd", new String(nonce));
			params.put("key", pairkeys.first);
			params.put("version", apiVersion);
			String body = pairkeys.second.get(0);
			
			return isAccepted(HttpClient.postBody(type == 300000 ? "/v3/room/notice/top/" + userId
					: "/v3/maskroom/notice/top/" + userId, params, body));
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Get the number of questions asked in a room.
	 * 
	 * @return the number of questions, or 0 if any error occurred
	 */
	public final int getQuestionTotal(String roomId, int type) {
		// Returns total of a QuestionTotal reply parsed as an int; 0 for no session, another
		// reply, a non-numeric total, or any failure, so 0 is returned both for an empty count and
		// for errors.
		if (TextUtils.isEmpty(getSessionId())) {
			return 0;
		}
		
		try {
			ContentValues params = new ContentValues();
			JSONObject json = new JSONObject();
			json.put("sid", getSessionId());
			json.put("roomid", roomId);
			byte[] nonce = MessageCrypto.nextNonce();
			List<byte[]> msgs = new ArrayList<byte[]>();
			msgs.add(json.toString().getBytes());
			Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
			params.put("rnd", new String(nonce));
			params.put("key", pairkeys.first);
			params.put("version", apiVersion);
			String body = pairkeys.second.get(0);
			
			String url;
			switch (type) {
			case 300000:
				url = "/v3/room/question/total/" + userId;
				break;
			case 300001:
				url = "/v3/maskroom/question/total/" + userId;
				break;
			default:
				url = "/v3/room/question/total/" + userId;
				break;
			}
			JSONObject response = decodeSystemMessage(HttpClient.postBody(url, params, body));
			return "QuestionTotal".equals(response.getString("type"))
					? Integer.parseInt(response.getString("total")) : 0;
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Get the friend list.
	 * @return the contacts, or null if any error occurred
	 */
	public final String getFriendsList() {
		// Returns the contacts field of a contacts reply as raw text; null otherwise. A
		// ReportException is rethrown unchecked.
		try {
			if (TextUtils.isEmpty(getSessionId())) {
				return null;
			}
			
			try {
				if (false) {
					throw (ReportException) null;
				}
				ContentValues params = new ContentValues();
				JSONObject json = new JSONObject();
				json.put("sid", getSessionId());
				byte[] nonce = MessageCrypto.nextNonce();
				List<byte[]> msgs = new ArrayList<byte[]>();
				msgs.add(json.toString().getBytes());
				Pair<String, List<String>> pairkeys = crypto.sealBase64List(nonce, msgs);
				params.put("rnd", new String(nonce));
				params.put("key", pairkeys.first);
				params.put("version", apiVersion);
				String body = pairkeys.second.get(0);
				
				JSONObject response = decodeSystemMessage(HttpClient.postBody("/v3/friends/getlist/" + userId,
						params, body));
				if ("contacts".equals(response.getString("type"))) {
					return response.getString("contacts");
				}
			} catch (ReportException r) {
				throw r;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		} catch (Throwable t) {
			throw HttpClient.sneakyThrow(t);
		}
	}

    /**
     * Creates a room with a new key pair: both halves are encrypted with the SHA-256 of roomKey
     * and sent as Base64, and the name is sealed with the new pair. No session check is made.
     * Returns a RoomInfo reply, else null; a ReportException is rethrown.
     */
    public JSONObject createNormalRoom(String roomName, String roomKey) {
        JSONObject response = null;
        try {
            ContentValues params = new ContentValues();
            byte[] nonce = MessageCrypto.nextNonce();

            // The new pair is not returned; only its encrypted halves and the name sealed with it
            // leave this method.
            KeyPair channelKey = new KeyPair();

            Hash box = new Hash();

            // epk
            String publicKey = android.util.Base64.encodeToString(crypto
                    .encryptWithPeerKey(nonce, box.sha256(roomKey.getBytes()), channelKey
                            .getPublicKey().toBytes()), android.util.Base64.DEFAULT);
            // esk
            String privateKey = android.util.Base64.encodeToString(crypto
                    .encryptWithPeerKey(nonce, box.sha256(roomKey.getBytes()), channelKey
                            .getPrivateKey().toBytes()), android.util.Base64.DEFAULT);

            // rkey
            List<byte[]> keys = new ArrayList<byte[]>();
            keys.add(roomName.getBytes());

            Pair<String, List<String>> sealer = crypto
                    .sealWithKeysForRecipients(nonce, channelKey.getPublicKey()
                            .toBytes(), channelKey.getPrivateKey().toBytes(), keys);

            JSONObject message = new JSONObject();
            message.put("sid", getSessionId());
            message.put("room.public", publicKey);
            message.put("room.private", privateKey);
            message.put("room.key", sealer.first);
            message.put("room.subject", sealer.second.get(0));

            List<byte[]> plainText = new ArrayList<byte[]>();
            plainText.add(message.toString().getBytes());
            Pair<String, List<String>> result = crypto.sealBase64List(nonce,
                    plainText);
            params.put("rnd", new String(nonce));
            params.put("key", result.first);
            params.put("version", apiVersion);

            String content = HttpClient.postBody("/v3/room/create/" + userId,
                    params, result.second.get(0));
            response = decodeSystemMessage(content);
            Log.v(TAG, "create normal room " + response);
            if (!"RoomInfo".equals(response.getString("type"))) {
                response = null;
            }
        } catch (ReportException re) {
            throw re;
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    /**
     * Lists questions between beginTime and lastTime, sent as start and end; returns a
     * QuestionList reply, else null.
     */
    public JSONObject getQuestionList(String roomId, String beginTime,
            String lastTime, int ipType) {
        if (TextUtils.isEmpty(getSessionId()))
            return null;

        JSONObject response = null;
        try {
            ContentValues params = new ContentValues();
            JSONObject message = new JSONObject();
            message.put("sid", getSessionId());
            message.put("roomid", roomId);
            message.put("start", beginTime);
            message.put("end", lastTime);

            byte[] nonce = MessageCrypto.nextNonce();

            List<byte[]> plainText = new ArrayList<byte[]>();
            plainText.add(message.toString().getBytes());
            Pair<String, List<String>> result = crypto.sealBase64List(nonce, plainText);
            params.put("rnd", new String(nonce));
            params.put("key", result.first);
            params.put("version", apiVersion);

            String url;
            switch (ipType) {
            case 300000:
                url = "/v3/room/question/list/" + userId;
                break;
            case 300001:
                url = "/v3/maskroom/question/list/" + userId;
                break;
            default:
                url = "/v3/room/question/list/" + userId;
                break;
            }
            String content = HttpClient.postBody(url, params, result.second
                    .get(0));
            response = decodeSystemMessage(content);
            Log.v(TAG, "get question list:" + response);
            if (!"QuestionList".equals(response.getString("type"))) {
                response = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    /**
     * Checks a magic value with the server; true only on an accepted reply, and a ReportException
     * is rethrown.
     */
    public boolean verifyMagic(String magic) {
        if (TextUtils.isEmpty(getSessionId()))
            return false;

        try {
            ContentValues params = new ContentValues();
            JSONObject message = new JSONObject();
            message.put("sid", getSessionId());
            message.put("magic", magic);

            byte[] nonce = MessageCrypto.nextNonce();

            List<byte[]> plainText = new ArrayList<byte[]>();
            plainText.add(message.toString().getBytes());
            Pair<String, List<String>> result = crypto.sealBase64List(nonce, plainText);
            params.put("rnd", new String(nonce));
            params.put("key", result.first);
            params.put("version", apiVersion);

            String content = HttpClient.postBody("/v3/magic/" + userId,
                    params, result.second.get(0));
            return isAccepted(content);
        } catch (ReportException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unpins a notice; only 300000 selects the room path, and any other ipType the maskroom path.
     */
    public boolean cancelTopNotice(String roomId, String noticeId, int ipType) {
        if (TextUtils.isEmpty(getSessionId()))
            return false;

        try {
            ContentValues params = new ContentValues();
            JSONObject message = new JSONObject();
            message.put("sid", getSessionId());
            message.put("roomid", roomId);
            message.put("notice.uuid", noticeId);

            byte[] nonce = MessageCrypto.nextNonce();
            List<byte[]> plainText = new ArrayList<byte[]>();
            plainText.add(message.toString().getBytes());
            Pair<String, List<String>> result = crypto.sealBase64List(nonce, plainText);

            params.put("rnd", new String(nonce));
            params.put("key", result.first);
            params.put("version", apiVersion);

            String url;
            if (ipType == 300000)
                url = "/v3/room/notice/top/cancel/" + userId;
            else
                url = "/v3/maskroom/notice/top/cancel/" + userId;
            String content = HttpClient.postBody(url, params, result.second
                    .get(0));
            return isAccepted(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Building the request is outside the try, so a JSONException reaches the caller. Returns a
     * TagList reply, else null.
     */
    public JSONObject getQuestionTags(String roomId, int ipType) throws JSONException {
        if (TextUtils.isEmpty(getSessionId()))
            return null;

        JSONObject response = null;
        ContentValues params = new ContentValues();
        JSONObject message = new JSONObject();
        message.put("sid", getSessionId());
        message.put("roomid", roomId);

        byte[] nonce = MessageCrypto.nextNonce();
        List<byte[]> plainText = new ArrayList<byte[]>();
        plainText.add(message.toString().getBytes());
        Pair<String, List<String>> result = crypto.sealBase64List(nonce, plainText);

        params.put("rnd", new String(nonce));
        params.put("key", result.first);
        params.put("version", apiVersion);

        String url;
        switch (ipType) {
        case 300000:
            url = "/v3/room/question/tag/get/" + userId;
            break;
        case 300001:
            url = "/v3/maskroom/question/tag/get/" + userId;
            break;
        default:
            url = "/v3/room/question/tag/get/" + userId;
            break;
        }
        try {
            String content = HttpClient.postBody(url, params, result.second.get(0));
            response = decodeSystemMessage(content);
            if (!"TagList".equals(response.getString("type"))) {
                response = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    /**
     * Counts files in a room directory; returns a FileTotal reply, else null.
     */
    public JSONObject getRoomFileTotal(String roomId, String dir, int ipType) {
        if (TextUtils.isEmpty(getSessionId()))
            return null;

        JSONObject response = null;
        try {
            ContentValues params = new ContentValues();
            JSONObject message = new JSONObject();
            message.put("sid", getSessionId());
            message.put("roomid", roomId);
            message.put("file.dir", dir);

            byte[] nonce = MessageCrypto.nextNonce();

            List<byte[]> plainText = new ArrayList<byte[]>();
            plainText.add(message.toString().getBytes());
            Pair<String, List<String>> result = crypto.sealBase64List(nonce, plainText);
            params.put("rnd", new String(nonce));
            params.put("key", result.first);
            params.put("version", apiVersion);

            String url;
            switch (ipType) {
            case 300000:
                url = "/v3/fs/room/total/" + userId;
                break;
            case 300001:
                url = "/v3/fs/maskroom/total/" + userId;
                break;
            default:
                url = "/v3/fs/room/total/" + userId;
                break;
            }
            String content = HttpClient.postBody(url, params, result.second
                    .get(0));
            response = decodeSystemMessage(content);
            Log.v(TAG, "get room file total:" + response);
            if (!"FileTotal".equals(response.getString("type"))) {
                response = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }
    /**
     * Reads conversion status from the plain reply: an error type gives false, SystemMessage gives
     * true, and any other type or any failure also ends in the final true. No session gives false.
     */
    public boolean checkConvertStatus(){
        if (TextUtils.isEmpty(getSessionId()))
            return false;

        try {
            ContentValues params = new ContentValues();
            JSONObject message = new JSONObject();
            message.put("sid", getSessionId());

            byte[] nonce = MessageCrypto.nextNonce();

            List<byte[]> plainText = new ArrayList<byte[]>();
            plainText.add(message.toString().getBytes());
            Pair<String, List<String>> result = crypto.sealBase64List(nonce, plainText);
            params.put("rnd", new String(nonce));
            params.put("key", result.first);
            params.put("version", apiVersion);

        String content = HttpClient.postBody("/v3/convert/get/" + userId,
                params, result.second.get(0));
        JSONObject jsonRsponse = new JSONObject(content);
        String statusType = jsonRsponse.getString("type");
        if ("error".equals(statusType)) {
            // any error code gives false; a missing code throws and ends up as true below
            jsonRsponse.getString("code");
            return false;
        } else if ("SystemMessage".equals(statusType))
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Sends vcode and puts the version argument, not apiVersion, in the version header. True only
     * on an accepted reply; a ReportException is rethrown.
     */
    public boolean checkVersion(String version) {
        if (TextUtils.isEmpty(getSessionId()))
            return false;

        try {
            ContentValues params = new ContentValues();
            JSONObject message = new JSONObject();
            message.put("sid", getSessionId());
            message.put("vcode", version);

            byte[] nonce = MessageCrypto.nextNonce();

            List<byte[]> plainText = new ArrayList<byte[]>();
            plainText.add(message.toString().getBytes());
            Pair<String, List<String>> result = crypto.sealBase64List(nonce, plainText);
            params.put("rnd", new String(nonce));
            params.put("key", result.first);
            params.put("version", version);

            String content = HttpClient.postBody("/v3/version/" + userId,
                    params, result.second.get(0));
            return isAccepted(content);
        } catch (ReportException re) {
            throw re;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both passwords are hashed with HashUtil.hash(…, null) before sealing, so only hashes enter
     * the payload. True only on an accepted reply.
     */
    public boolean modifyPassword(String oldPassword, String password) {
        if (TextUtils.isEmpty(getSessionId()))
            return false;

        try {
            ContentValues params = new ContentValues();

            String oldPwd = HashUtil.hash(oldPassword, null);
            String newPwd = HashUtil.hash(password, null);

            JSONObject message = new JSONObject();
            message.put("sid", getSessionId());
            message.put("oldpwd", oldPwd);
            message.put("newpwd", newPwd);

            byte[] nonce = MessageCrypto.nextNonce();

            List<byte[]> plainText = new ArrayList<byte[]>();
            plainText.add(message.toString().getBytes());
            Pair<String, List<String>> result = crypto.sealBase64List(nonce, plainText);
            params.put("rnd", new String(nonce));
            params.put("key", result.first);
            params.put("version", apiVersion);

            String content = HttpClient.postBody("/v3/pwd/modify/" + userId,
                    params, result.second.get(0));
            return isAccepted(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 300000 falls through to the default, so only 300001 picks the maskroom path.
     */
    public boolean deleteAnswer(String roomId, String answerId, String questionId, int type) {
        if (TextUtils.isEmpty(getSessionId()))
            return false;

        try {
            ContentValues params = new ContentValues();
            JSONObject message = new JSONObject();
            message.put("sid", getSessionId());
            message.put("roomid", roomId);
            message.put("question.uuid", questionId);
            message.put("answer.uuid", answerId);

            byte[] nonce = MessageCrypto.nextNonce();
            List<byte[]> plainText = new ArrayList<byte[]>();
            plainText.add(message.toString().getBytes());
            Pair<String, List<String>> result = crypto.sealBase64List(nonce, plainText);

            params.put("rnd", new String(nonce));
            params.put("key", result.first);
            params.put("version", apiVersion);

            String url;
            switch (type) {
            case 300000:
            default:
                url = "/v3/room/question/answer/delete/" + userId;
                break;
            case 300001:
                url = "/v3/maskroom/question/answer/delete/" + userId;
                break;
            }
            String content = HttpClient.postBody(url, params, result.second.get(0));
            return isAccepted(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns a MyRoomList reply, else null; a ReportException is rethrown.
     */
    public JSONObject getMyRooms() {
        if (TextUtils.isEmpty(getSessionId()))
            return null;

        JSONObject response = null;
        try {
            ContentValues params = new ContentValues();
            JSONObject message = new JSONObject();
            message.put("sid", getSessionId());

            byte[] nonce = MessageCrypto.nextNonce();

            List<byte[]> plainText = new ArrayList<byte[]>();
            plainText.add(message.toString().getBytes());
            Pair<String, List<String>> result = crypto.sealBase64List(nonce, plainText);
            params.put("rnd", new String(nonce));
            params.put("key", result.first);
            params.put("version", apiVersion);

            String content = HttpClient.postBody("/v3/room/getmyroom/"
                    + userId, params, result.second.get(0));
            response = decodeSystemMessage(content);
            if (!"MyRoomList".equals(response.getString("type"))) {
                response = null;
            }
        } catch (ReportException re) {
            throw re;
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }

        return response;
    }

    /**
     * Sends maskId for a maskroom to the changerole path; returns a MaskroomChangeRole reply, else
     * null.
     */
    public JSONObject changeMaskRole(String roomId, String maskId) {
        if (TextUtils.isEmpty(getSessionId()))
            return null;

        JSONObject response = null;
        try {
            ContentValues params = new ContentValues();
            JSONObject message = new JSONObject();
            message.put("sid", getSessionId());
            message.put("roomid", roomId);
            message.put("maskid", maskId);

            byte[] nonce = MessageCrypto.nextNonce();
            List<byte[]> plainText = new ArrayList<byte[]>();
            plainText.add(message.toString().getBytes());
            Pair<String, List<String>> result = crypto.sealBase64List(nonce, plainText);

            params.put("rnd", new String(nonce));
            params.put("key", result.first);
            params.put("version", apiVersion);

            String url = "/v3/maskroom/changerole/" + userId;
            String content = HttpClient.postBody(url, params, result.second.get(0));
            response = decodeSystemMessage(content);
            if (!"MaskroomChangeRole".equals(response.getString("type"))) {
                response = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    /**
     * Overload without paging that posts to the mylist paths; returns a FileList reply, else null.
     */
    public JSONObject getRoomFileList(String roomId, String dir, int ipType) {
        if (TextUtils.isEmpty(getSessionId()))
            return null;

        JSONObject response = null;
        try {
            ContentValues params = new ContentValues();
            JSONObject message = new JSONObject();
            message.put("sid", getSessionId());
            message.put("roomid", roomId);
            message.put("file.dir", dir);

            byte[] nonce = MessageCrypto.nextNonce();

            List<byte[]> plainText = new ArrayList<byte[]>();
            plainText.add(message.toString().getBytes());
            Pair<String, List<String>> result = crypto.sealBase64List(nonce, plainText);
            params.put("rnd", new String(nonce));
            params.put("key", result.first);
            params.put("version", apiVersion);

            String url;
            switch (ipType) {
            case 300000:
                url = "/v3/fs/room/mylist/" + userId;
                break;
            case 300001:
                url = "/v3/fs/maskroom/mylist/" + userId;
                break;
            default:
                url = "/v3/fs/room/mylist/" + userId;
                break;

            }
            String content = HttpClient.postBody(url, params, result.second
                    .get(0));
            response = decodeSystemMessage(content);
            Log.v(TAG, "get room list:" + response);
            if (!"FileList".equals(response.getString("type"))) {
                response = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    /**
     * Likes an answer; returns an AnswerDoVote reply, else null.
     */
    public JSONObject praiseAnswer(String roomId, String answerId,
            String questionId, int ipType) {
        if (TextUtils.isEmpty(getSessionId()))
            return null;

        JSONObject response = null;
        try {
            ContentValues params = new ContentValues();
            JSONObject message = new JSONObject();
            message.put("sid", getSessionId());
            message.put("roomid", roomId);
            message.put("question.uuid", questionId);
            message.put("answer.uuid", answerId);

            byte[] nonce = MessageCrypto.nextNonce();
            List<byte[]> plainText = new ArrayList<byte[]>();
            plainText.add(message.toString().getBytes());
            Pair<String, List<String>> result = crypto.sealBase64List(nonce, plainText);

            params.put("rnd", new String(nonce));
            params.put("key", result.first);
            params.put("version", apiVersion);

            String url;
            switch (ipType) {
            case 300000:
                url = "/v3/room/question/answer/praise/" + userId;
                break;
            case 300001:
                url = "/v3/maskroom/question/answer/praise/" + userId;
                break;
            default:
                url = "/v3/room/question/answer/praise/" + userId;
                break;
            }
            String content = HttpClient.postBody(url, params, result.second.get(0));
            response = decodeSystemMessage(content);
            if (!"AnswerDoVote".equals(response.getString("type"))) {
                response = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        return response;
    }

    /**
     * Removes a friend; true only on an accepted reply.
     */
    public boolean deleteFriend(String friendId) {
        if (TextUtils.isEmpty(getSessionId()))
            return false;

        try {
            ContentValues params = new ContentValues();
            JSONObject message = new JSONObject();
            message.put("sid", getSessionId());
            message.put("peerid", friendId);

            byte[] nonce = MessageCrypto.nextNonce();
            List<byte[]> plainText = new ArrayList<byte[]>();
            plainText.add(message.toString().getBytes());
            Pair<String, List<String>> result = crypto.sealBase64List(nonce, plainText);

            params.put("rnd", new String(nonce));
            params.put("key", result.first);
            params.put("version", apiVersion);

            String url = "/v3/friends/del/" + userId;
            String content = HttpClient.postBody(url, params,
                    result.second.get(0));
            return isAccepted(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns a MaskroomList reply, else null; a ReportException is rethrown.
     */
    public JSONObject getMyMaskrooms() {
        if (TextUtils.isEmpty(getSessionId()))
            return null;

        JSONObject response = null;
        try {
            ContentValues params = new ContentValues();
            JSONObject message = new JSONObject();
            message.put("sid", getSessionId());

            byte[] nonce = MessageCrypto.nextNonce();

            List<byte[]> plainText = new ArrayList<byte[]>();
            plainText.add(message.toString().getBytes());
            Pair<String, List<String>> result = crypto.sealBase64List(nonce, plainText);
            params.put("rnd", new String(nonce));
            params.put("key", result.first);
            params.put("version", apiVersion);

            String content = HttpClient.postBody("/v3/maskroom/getmymaskroom/" + userId, params, result.second
                    .get(0));
            response = decodeSystemMessage(content);
            if (!"MaskroomList".equals(response.getString("type"))) {
                response = null;
            }
        } catch (ReportException re) {
            throw re;
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }

        return response;
    }

    /**
     * uids goes as one string joined by the caller. The null decode is checked explicitly, so an
     * unmatched reply gives null without going through an exception.
     */
    public JSONObject getLiveStatus(String uids) {
        if (TextUtils.isEmpty(getSessionId()))
            return null;
        JSONObject jsonResult = null;
        try {
            ContentValues params = new ContentValues();
            JSONObject message = new JSONObject();
            message.put("sid", getSessionId());
            message.put("uids", uids);

            byte[] nonce = MessageCrypto.nextNonce();
            List<byte[]> plainText = new ArrayList<byte[]>();
            plainText.add(message.toString().getBytes());
            Pair<String, List<String>> res = crypto.sealBase64List(nonce, plainText);
            params.put("rnd", new String(nonce));
            params.put("key", res.first);
            params.put("version", apiVersion);

            String content = HttpClient.postBody("/v3/friends/islivelist/"
                    + userId, params, res.second.get(0));
            jsonResult = decodeSystemMessage(content);
            Log.v(TAG, "live status: " + jsonResult);
            if (jsonResult == null
                    || !"LiveStatus".equals(jsonResult.getString("type")))
                jsonResult = null;
        } catch (Exception e) {
            e.printStackTrace();
            jsonResult = null;
        }
        return jsonResult;
    }

    /**
     * Always uses the room kick path; the maskroom kick path is used by kickMaskroomPeer. True
     * only on an accepted reply.
     */
    public boolean kickMember(String roomId, String peerId) {
        if (TextUtils.isEmpty(getSessionId()))
            return false;

        try {
            ContentValues params = new ContentValues();
            JSONObject message = new JSONObject();
            message.put("sid", getSessionId());
            message.put("roomid", roomId);
            message.put("peerid", peerId);

            byte[] nonce = MessageCrypto.nextNonce();
            List<byte[]> plainText = new ArrayList<byte[]>();
            plainText.add(message.toString().getBytes());
            Pair<String, List<String>> result = crypto.sealBase64List(nonce, plainText);

            params.put("rnd", new String(nonce));
            params.put("key", result.first);
            params.put("version", apiVersion);

            String url = "/v3/room/kick/" + userId;
            String content = HttpClient.postBody(url, params,
                    result.second.get(0));
            return isAccepted(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes a question; unknown types use the room path. True only on an accepted reply.
     */
    public boolean deleteQuestion(String roomId, String questionId, int type) {
        if (TextUtils.isEmpty(getSessionId()))
            return false;

        try {
            ContentValues params = new ContentValues();
            JSONObject message = new JSONObject();
            message.put("sid", getSessionId());
            message.put("roomid", roomId);
            message.put("question.uuid", questionId);

            byte[] nonce = MessageCrypto.nextNonce();
            List<byte[]> plainText = new ArrayList<byte[]>();
            plainText.add(message.toString().getBytes());
            Pair<String, List<String>> result = crypto.sealBase64List(nonce, plainText);

            params.put("rnd", new String(nonce));
            params.put("key", result.first);
            params.put("version", apiVersion);

            String url;
            switch (type) {
                case 300000:
                    url = "/v3/room/question/delete/" + userId;
                    break;
                case 300001:
                    url = "/v3/maskroom/question/delete/" + userId;
                    break;
                default:
                    url = "/v3/room/question/delete/" + userId;
                    break;
            }
            String content = HttpClient.postBody(url, params, result.second.get(0));
            return isAccepted(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * 标志题目中的最佳答案
	 * @param answerUuid 答案uuid
	 * @param questionUuid 问题uuid
	 * @param roomType 房间类型
	 * @return
	 */
	public final boolean markBestAnswer(String roomId, String answerUuid, String questionUuid, int roomType) {
	    // Unknown room types use the room path; the reply must be a plain Accept.
	    if (TextUtils.isEmpty(getSessionId()))
	        return false;
		try {
			final ContentValues authHeader = new ContentValues();
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			jsonAuth.put("roomid", roomId);
			jsonAuth.put("question.uuid", questionUuid);
			jsonAuth.put("answer.uuid", answerUuid);
			
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();//0 auth
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);

			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			
			final String enData = enAuth.second.get(0);
			String url = null;
			switch(roomType){
			case 300000:
				url = "/v3/room/question/answer/best/"+ userId;
				break;
			case 300001:
				url = "/v3/maskroom/question/answer/best/"+ userId;
				break;
			default:
				url = "/v3/room/question/answer/best/"+ userId;
				break;
			}
			final String response = HttpClient.postBody(url, authHeader, enData);

			return isAccepted(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Returns value of an InitialOtp reply, else null; a ReportException is rethrown.
	 */
	public final String getOtpSeed() {
		if (TextUtils.isEmpty(getSessionId()))
			return null;
		
		try {
			final ContentValues authHeader = new ContentValues();
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();//0 auth
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
			
			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			
			final String enData = enAuth.second.get(0);
			
			final String response = HttpClient.postBody("/v3/otp/get/"+ userId, authHeader, enData);
			
			final JSONObject json = decodeSystemMessage(response);
			if ("InitialOtp".equals(json.getString("type"))) {
				final String seed = json.getString("value");
				return seed;
			}
		} catch (ReportException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 设置房间介绍
	 * @param roomTip 房间介绍内容
	 * @return
	 */
	public final boolean setRoomTip(String roomTip) {
	    // Posts to the allroom path with no room id; true only on an accepted reply.
	    if (TextUtils.isEmpty(getSessionId()))
	        return false;
		try {
			final ContentValues authHeader = new ContentValues();
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			jsonAuth.put("roomtip", roomTip);
			
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();// 0 auth
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
			
			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			
			final String enData = enAuth.second.get(0);
			
			final String response = HttpClient.postBody("/v3/allroom/setstatus/"+ userId, authHeader, enData);

			return isAccepted(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 从任务房间踢出成员
	 */
	public boolean kickMaskroomPeer(String roomId, String userId2) {
	    // userId2 goes out as peerid, while the path still ends in this client's own userId. True
	    // only on an accepted reply.
	    if (TextUtils.isEmpty(getSessionId()))
	        return false;
		try {
			final ContentValues authHeader = new ContentValues();
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			jsonAuth.put("roomid", roomId);
			jsonAuth.put("peerid", userId2);
			
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();//0 auth
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
			
			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			final String enData = enAuth.second.get(0);
			
			final String response = HttpClient.postBody("/v3/maskroom/kick/"+ userId, authHeader, enData);

			return isAccepted(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 发布者重新发布 题目
	 * @param roomId
	 * @param questionUuid
	 * @param roomType
	 * @return
	 */
	public final boolean restartQuestion(String roomId, String questionUuid, int roomType) {
	    // Reopens a question; unknown room types use the room path. True only on an accepted
	    // reply.
	    if (TextUtils.isEmpty(getSessionId())) {
	        return false;
	    }	
		try {
			final ContentValues authHeader = new ContentValues();
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			jsonAuth.put("roomid", roomId);
			jsonAuth.put("question.uuid", questionUuid);
			
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();//0 auth
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
			
			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			final String enData = enAuth.second.get(0);
			
			String url = null;
			switch(roomType){
			case 300000:
				url = "/v3/room/question/restart/"+ userId;
				break;
			case 300001:
				url = "/v3/maskroom/question/restart/"+ userId;
				break;
			default:
				url = "/v3/room/question/restart/"+ userId;
				break;
			}
			final String response = HttpClient.postBody(url, authHeader, enData);

			return isAccepted(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 获取收件箱消息
	 * @return JSONObject
	 */
	public JSONObject getInbox() {
	    // Returns an inbox reply, else null; a null decode ends in the catch.
	    if (TextUtils.isEmpty(getSessionId())) {
            return null;
        }   
		try {
			final ContentValues authHeader = new ContentValues();
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();//0 auth
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
			
			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			final String enData = enAuth.second.get(0);

			final String response = HttpClient.postBody("/v3/getinbox/"+ userId, authHeader, enData);
			final JSONObject json = decodeSystemMessage(response);
			Log.v(TAG, "get inbox message " + json);
			if ("inbox".equals(json.getString("type"))) {
			    return json;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 修改在聊天室中成员的角色
	 * @param roomId 房间id
	 * @return
	 */
	public final JSONObject changeMaskRole(String roomId) {
	    // Overload with only a room id, posting to the changemyrole path; returns a
	    // MaskroomChangeMyRole reply, else null.
	    if (TextUtils.isEmpty(getSessionId())) 
	        return null;	
		try {
			final ContentValues authHeader = new ContentValues();
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			jsonAuth.put("roomid", roomId);
			
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();//0 auth
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
			
			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			final String enData = enAuth.second.get(0);

			final String response = HttpClient.postBody("/v3/maskroom/changemyrole/"+ userId, authHeader, enData);
			final JSONObject json = decodeSystemMessage(response);
			Log.v(TAG, "change mask role " + json);
			if ("MaskroomChangeMyRole".equals(json.getString("type"))) {
				return json;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 上传文件结果
	 * @param fileUuid 文件uuid
	 * @param result 文件结果
	 */
	public final boolean reportUploadResult(String fileUuid, String result) {
	    // Reports a personal upload outcome as file.result; true only on an accepted reply.
	    if (TextUtils.isEmpty(getSessionId()))
	        return false;
		try {
			final ContentValues authHeader = new ContentValues();
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			jsonAuth.put("file.uuid", fileUuid);
			jsonAuth.put("file.result", result);
			
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();//0 auth
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
			
			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			final String enData = enAuth.second.get(0);

			final String response = HttpClient.postBody("/v3/fs/upload_result/"+ userId, authHeader, enData);

			return isAccepted(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	/**
	 * 关闭题目
	 * @param roomId 房间id
	 * @param questionUuid 题目uuid
	 * @param roomType
	 * @return
	 */
	public final boolean closeQuestion(String roomId, String questionUuid, int roomType) {
	    // Closes a question; unknown room types use the room path. True only on an accepted reply.
	    if (TextUtils.isEmpty(getSessionId())) {
            return false;
        }	
		try {
			final ContentValues authHeader = new ContentValues();
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			jsonAuth.put("roomid", roomId);
			jsonAuth.put("question.uuid", questionUuid);
			
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();//0 auth
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
			
			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			final String enData = enAuth.second.get(0);

			String url = null;
			switch(roomType){
			case 300000:
				url = "/v3/room/question/close/"+ userId;
				break;
			case 300001:
				url = "/v3/maskroom/question/close/"+ userId;
				break;
			default:
				url = "/v3/room/question/close/"+ userId;
				break;
			}
			final String response = HttpClient.postBody(url, authHeader, enData);
			return isAccepted(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 获取题目中回答的人数
	 * @param roomId 房间id
	 * @param questionUuid 题目uuid
	 * @param roomType 房间类型
	 * @return int
	 */
	public final int getAnswerTotal(String roomId, String questionUuid, int roomType)  {
        // Returns total of an AnswerTotal reply as an int, or -1 for no session, other replies or
        // failures, so -1 marks an error while 0 is a real count.
        if (TextUtils.isEmpty(getSessionId()))
            return -1;
		try {
			final ContentValues authHeader = new ContentValues();
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			jsonAuth.put("roomid", roomId);
			jsonAuth.put("question.uuid", questionUuid);
			
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();//0 auth
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
			
			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			final String enData = enAuth.second.get(0);

			String url = null;
			switch(roomType){
			case 300000:
				url = "/v3/room/question/answer/total/"+ userId;
				break;
			case 300001:
				url = "/v3/maskroom/question/answer/total/"+ userId;
				break;
			default:
				url = "/v3/room/question/answer/total/"+ userId;
				break;
			}
			final String response = HttpClient.postBody(url, authHeader, enData);
			final JSONObject json = decodeSystemMessage(response);
			if ("AnswerTotal".equals(json.getString("type"))) {
				final String count = json.getString("total");
				return Integer.parseInt(count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * 删除文件 
	 * @param fileUuid 文件uuid
	 * @param fileRequest 文件删除请求
	 * @return
	 */
	public final String deleteFile(String fileUuid, String fileRequest) {
	    // Like getRoomFileDeleteAuth for personal files: auth for oss_need_delete, the literal
	    // "release" for oss_deleted, null otherwise.
	    if (TextUtils.isEmpty(getSessionId())) {
            Log.d(TAG, "sessionkey is null");
            return null;
        }   
		try {
 			Log.v(TAG, "delete fileid :" + fileUuid + " \n request:" + fileRequest);
			final ContentValues authHeader = new ContentValues();
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			jsonAuth.put("file.uuid", fileUuid);
			jsonAuth.put("file.request", fileRequest);
			
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();//0 auth
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
			
			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			final String enData = enAuth.second.get(0);

			final String response = HttpClient.postBody("/v3/fs/delete/"+ userId, authHeader, enData);
			final JSONObject json = decodeSystemMessage(response);
			final String type = json.getString("type");
			if ("oss_need_delete".equals(type)) {
			    final String authKey = json.getString("auth");
			    return authKey;
			} else if ("oss_deleted".equals(type)) {
			    return "release";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 获取任务大厅的信息
	 * @param roomId
	 * @return
	 */
	public final JSONObject getMaskroomInfo(String roomId) {
	    // Returns a MaskroomInfo reply, else null.
	    if (TextUtils.isEmpty(getSessionId())) {
            return null;
        }
		try {
			final ContentValues authHeader = new ContentValues();
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			jsonAuth.put("roomid", roomId);
			
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();//0 auth
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
			
			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			
			final String enData = enAuth.second.get(0);

			final String response = HttpClient.postBody("/v3/maskroom/info/"+ userId, authHeader, enData);
			final JSONObject json = decodeSystemMessage(response);
			if ("MaskroomInfo".equals(json.getString("type"))) {
			    return json;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 增加题目浏览人数
	 * @param roomId
	 * @param questionUuid
	 * @return
	 */
	public final int addQuestionView(String roomId, String questionUuid, int roomType) {
	     // Returns the new total of an AddRead reply; 0 for no session or failure, a value that is
	     // also a possible count.
	     if (TextUtils.isEmpty(getSessionId()))
	         return 0;
		try {
			final ContentValues authHeader = new ContentValues();
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			jsonAuth.put("roomid", roomId);
			jsonAuth.put("question.uuid", questionUuid);
			
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();//0 auth
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
			
			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			final String enData = enAuth.second.get(0);

			String url = null;
			switch(roomType){
			case 300000:
				url = "/v3/room/question/view/add/"+ userId;
				break;
			case 300001:
				url = "/v3/maskroom/question/view/add/"+ userId;
				break;
			default:
				url = "/v3/room/question/view/add/"+ userId;
				break;
			}
			final String response = HttpClient.postBody(url, authHeader, enData);
			final JSONObject json = decodeSystemMessage(response);
			if ("AddRead".equals(json.getString("type"))) {
				final String  total= json.getString("total");
				return Integer.parseInt(total);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * 获取房间信息
	 * @param roomId 房间id
	 * @return
	 */
	public final JSONObject getRoomInfo(String roomId) {
	    // Always queries the room info path; returns a RoomInfo reply, else null.
	    if (TextUtils.isEmpty(getSessionId()))
            return null;
		try {
			final ContentValues authHeader = new ContentValues();
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();//0 auth
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			jsonAuth.put("roomid", roomId);
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
			
			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			final String enData = enAuth.second.get(0);
			
			final String response = HttpClient.postBody("/v3/room/info/"+ userId, authHeader, enData);
			Log.v(TAG, "get room info " + response);
			final JSONObject json = decodeSystemMessage(response);
			if ("RoomInfo".equals(json.getString("type"))) {
			    return json;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 报告删除结果
	 * @param fileUuid 文件uuid
	 * @param fileResult 删除结果
	 * @return
	 */
	public final boolean reportDeleteResult(String fileUuid, String fileResult) {
	    // Reports the outcome of a personal delete as file.result; true only on an accepted reply.
	    if (TextUtils.isEmpty(getSessionId())) 
	        return false;
		try {
			final ContentValues authHeader = new ContentValues();
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			jsonAuth.put("file.uuid", fileUuid);
			jsonAuth.put("file.result", fileResult);
			
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();//0 auth
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
			
			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			final String enData = enAuth.second.get(0);

			final String response = HttpClient.postBody("/v3/fs/delete_result/"+ userId, authHeader, enData);

			return isAccepted(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * oss download auth code
	 * @param request
	 * @param fileUuid
	 * @return
	 * @throws JSONException
	 */
	public final String getDownloadAuth(String request, String fileUuid) throws JSONException {
		// Building the request is outside the try, so a JSONException reaches the caller; returns
		// auth only for an oss_download reply.
		if (TextUtils.isEmpty(getSessionId()))
			return null;
		
		final ContentValues authHeader = new ContentValues();
		final JSONObject jsonAuth = new JSONObject();
		jsonAuth.put("sid", getSessionId());
		jsonAuth.put("file.request", request);
		jsonAuth.put("file.uuid", fileUuid);
		
		byte[] salt = MessageCrypto.nextNonce();
		List<byte[]> plain = new ArrayList<>();//0 auth
		plain.add(jsonAuth.toString().getBytes());

		final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
		
		authHeader.put("rnd", new String(salt));
		authHeader.put("key", enAuth.first);
		authHeader.put("version", apiVersion);
		final String enData = enAuth.second.get(0);
		
		try {
			final String response = HttpClient.postBody("/v3/fs/download/"+ userId, authHeader, enData);
			final JSONObject json = decodeSystemMessage(response);
			if ("oss_download".equals(json.getString("type"))) {
				return json.getString("auth");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * 退出房间
	 * @param roomId 房间id
	 */
	public boolean logoutRoom(String roomId){
	    // Leaves a room; true only on an accepted reply.
	    if (TextUtils.isEmpty(getSessionId()))
	        return false;
		try {
			final ContentValues authHeader = new ContentValues();
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			jsonAuth.put("roomid", roomId);
			
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();//0 auth
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
			
			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			final String enData = enAuth.second.get(0);

			final String response = HttpClient.postBody("/v3/room/logout/"+ userId, authHeader, enData);

			return isAccepted(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * oss download index auth
	 * @return
	 * @throws JSONException 
	 */
	public final String getDownloadIndexAuth(String request, String fileUuid) throws JSONException{
		// Same as getDownloadAuth on the download_index path.
		if (TextUtils.isEmpty(getSessionId()))
			return null;
		
		final ContentValues authHeader = new ContentValues();
		final JSONObject jsonAuth = new JSONObject();
		jsonAuth.put("sid",getSessionId());
		jsonAuth.put("file.request", request);
		jsonAuth.put("file.uuid",fileUuid);
		
		byte[] salt = MessageCrypto.nextNonce();
		List<byte[]> plain = new ArrayList<>();//0 auth
		plain.add(jsonAuth.toString().getBytes());

		final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
		
		authHeader.put("rnd", new String(salt));
		authHeader.put("key", enAuth.first);
		authHeader.put("version", apiVersion);
		final String enData = enAuth.second.get(0);
		
		try {
			final String response = HttpClient.postBody("/v3/fs/download_index/"+ userId, authHeader, enData);
			final JSONObject json = decodeSystemMessage(response);
			if ("oss_download".equals(json.getString("type"))) {
				return json.getString("auth");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	/**
	 * 退出任务大厅房间
	 */
	public boolean logoutMaskroom(String roomId){
	    // Leaves a maskroom; true only on an accepted reply.
	    if (TextUtils.isEmpty(getSessionId()))
	        return false;
		try {
			final ContentValues authHeader = new ContentValues();
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			jsonAuth.put("roomid", roomId);
			
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();//0 auth
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
			
			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			final String enData = enAuth.second.get(0);
			
			final String response = HttpClient.postBody("/v3/maskroom/logout/"+ userId, authHeader, enData);
			return isAccepted(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * oss file operation total
	 * @return
	 */
	public final JSONObject getFileTotal(String uuid) {
	    // The uuid argument goes out as file.dir; returns a FileTotal reply, else null.
	    if (TextUtils.isEmpty(getSessionId()))
            return null;
 	    try {
			final ContentValues authHeader = new ContentValues();
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			jsonAuth.put("file.dir", uuid);
			
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();//0 auth
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
			
			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			
			final String enData = enAuth.second.get(0);

			final String response = HttpClient.postBody("/v3/fs/total/"+ userId, authHeader, enData);
			final JSONObject json = decodeSystemMessage(response);
			final String type = json.getString("type");
			Log.v(TAG, "file total:" + json);
			if ("FileTotal".equals(type)) {
				return json;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 检测好友关系
	 * @param friendId 用户id
	 * @return
	 */
	public final boolean isFriend(String friendId) {
	    // The isfriend path answers with a plain Accept, so isAccepted gives the answer; a
	    // ReportException is rethrown.
	    if (TextUtils.isEmpty(getSessionId()))
	        return false;
		try {
			String url = null;
			final ContentValues authHeader = new ContentValues();
			final JSONObject jsonAuth = new JSONObject();
			jsonAuth.put("sid", getSessionId());
			jsonAuth.put("peerid", friendId);
			
			byte[] salt = MessageCrypto.nextNonce();
			List<byte[]> plain = new ArrayList<>();//0 auth
			plain.add(jsonAuth.toString().getBytes());

			final Pair<String, List<String>> enAuth = crypto.sealBase64List(salt, plain);
			
			authHeader.put("rnd", new String(salt));
			authHeader.put("key", enAuth.first);
			authHeader.put("version", apiVersion);
			final String enData = enAuth.second.get(0);
			url = "/v3/friends/isfriend/"+ userId;
			final String response = HttpClient.postBody(url, authHeader, enData);
			Log.v(TAG, "is friend " + response);
			return isAccepted(response);
		} catch (ReportException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 检测公钥
	 * @param friendId 好友id
	 * @return
	 */
	public boolean needsKeyUpgrade(String friendId) {
	    // Queries the same peer-key path as fetchPeerKey but only checks for a NeedUpgrade reply;
	    // no session check is made, and any other reply or failure gives false. A successful
	    // decode here also records its server nonce in usedNonces.
	    try {
	        final String response = HttpClient.get("/v3/pubkey/peer/"+ userId+ "/" + friendId);
	        final JSONObject json = decodeSystemMessage(response);
	        if ("NeedUpgrade".equals(json.getString("type"))) {
	            return true;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
        return false;
	}
}
