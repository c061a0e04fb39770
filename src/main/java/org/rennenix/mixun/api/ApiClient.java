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

import org.abstractj.kalium.c.a;
import org.rennenix.mixun.api.http.HttpClient;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.crash.CrashException;
import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.crypto.MessageCrypto;
import org.rennenix.mixun.util.DeviceUtils;
import org.json.JSONObject;

// Client for the room, maskroom and file endpoints: it seals request payloads,
// posts them, and reads back the server replies.
public final class ApiClient {
    private static final String TAG = ApiClient.class.getSimpleName();
    private static ApiClient instance = null;
    private final AtomicLong nonceCounter = new AtomicLong();
    private final ConcurrentMap peerKeys = new ConcurrentHashMap<>();
    private String apiVersion;
    private final MessageCrypto crypto;
    private String userId;

    private final boolean checkNonce(String nonce) {
        try {
            long serverNonce = Long.parseLong(nonce);
            if (serverNonce > this.nonceCounter.get() || serverNonce + 10000L > this.nonceCounter.get()) {
                this.nonceCounter.set(serverNonce);
                return true;
            }
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        Log.e(TAG, "Invalid server nonce: " + nonce);
        return false;
    }

    public ApiClient(a signKey, org.abstractj.kalium.c.d boxKey) throws CrashException {
        this.crypto = new MessageCrypto(signKey, boxKey);
    }

    public static ApiClient getInstance() throws CrashException {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    a signKey = DatabaseManager.getProfile().getSigningKey();
                    org.abstractj.kalium.c.d boxKey = DatabaseManager.getProfile().getBoxKey();
                    instance = new ApiClient(signKey, boxKey);
                    instance.userId = DatabaseManager.getProfile().userId;
                    instance.apiVersion = String.valueOf(DeviceUtils.getVersionCode(AppState.getInstance().getContext()));
                }
            }
        }
        return instance;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    private final boolean isAccepted(String response) {
        try {
            JSONObject json = new JSONObject(response);
            return "Accept".equals(json.getString("type")) && json.getBoolean("value");
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    private String base64Encode(String input) {
        return Base64.encodeToString(input.getBytes(), 0);
    }

    public final int sendFileToPeer(String toPeerId, String fileName, String fileLength, String fileHash, String fileId, String fileKey, String fileNonce, String fileType, String extraInfo) {
        Pair pair;
        if (TextUtils.isEmpty(getSessionId())) {
            return -1;
        }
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
            payload.put("file.name", org.abstractj.kalium.b.a.b.a(fileName.getBytes()));
            payload.put("file.uuid", fileId);
            payload.put("file.key", fileKey);
            payload.put("file.nonce", fileNonce);
            payload.put("file.hash", fileHash);
            payload.put("file.length", org.abstractj.kalium.b.a.b.a(fileLength.getBytes()));
            payload.put("file.type", fileType);
            if (!TextUtils.isEmpty(extraInfo)) {
                payload.put("file.extra", org.abstractj.kalium.b.a.b.a(extraInfo.getBytes()));
            }
            List body = new ArrayList();
            body.add(payload.toString().getBytes());

            byte[] toRecipientNonce = MessageCrypto.nextNonce();
            Pair pairForRecipient = this.crypto.sealBase64WithKey(toRecipientNonce, ((org.abstractj.kalium.c.c) pair.second).a(), body);

            JSONObject messageObj = new JSONObject();
            messageObj.put("sid", getSessionId());
            messageObj.put("to", toPeerId);
            messageObj.put("msg.nonce", new String(toRecipientNonce));
            messageObj.put("msg.key", pairForRecipient.first);
            messageObj.put("msg", ((List) pairForRecipient.second).get(0));

            byte[] encryptNonce = MessageCrypto.nextNonce();
            List encryptData = new ArrayList();
            encryptData.add(messageObj.toString().getBytes());
            Pair encryptPair = this.crypto.sealBase64List(encryptNonce, encryptData);

            headers.put("rnd", new String(encryptNonce));
            headers.put("key", (String) encryptPair.first);
            headers.put("version", this.apiVersion);
            String postData = (String) ((List) encryptPair.second).get(0);

            return "sendfile".equals(decodeSystemMessage(HttpClient.postBody("/v3/fs/sendtopeer/" + this.userId, headers, postData)).getString("type")) ? 1 : -1;
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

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

    public final String getRoomFileId(String roomId, int roomType, a sessionKeys, String payloadNonce, String targetId, String dirId, String fileName, String fileSize, String fileHash) {
        if (TextUtils.isEmpty(getSessionId())) {
            return null;
        }
        try {
            byte[] pairData = org.abstractj.kalium.b.a.b.a(targetId);
            byte[] nonceData = org.abstractj.kalium.b.a.b.a(payloadNonce);

            ContentValues headers = new ContentValues();
            String base64Name = Base64.encodeToString(fileName.getBytes(), 0);
            List encryptData = new ArrayList();
            encryptData.add(base64Name.getBytes());
            encryptData.add(fileSize.getBytes());
            encryptData.add(fileHash.getBytes());

            Pair pairData_ = this.crypto.sealBase64ForRecipients(pairData, nonceData, sessionKeys.a().a(), sessionKeys.b().a(), encryptData);

            JSONObject payloadObj = new JSONObject();
            payloadObj.put("sid", getSessionId());
            payloadObj.put("roomid", roomId);
            payloadObj.put("file.dir", dirId);
            payloadObj.put("file.nonce", new String(nonceData));
            payloadObj.put("file.key", pairData_.first);
            payloadObj.put("file.name", ((List) pairData_.second).get(0));
            payloadObj.put("file.length", ((List) pairData_.second).get(1));
            payloadObj.put("file.hash", ((List) pairData_.second).get(2));

            byte[] payloadNonce2 = MessageCrypto.nextNonce();
            List payloadData = new ArrayList();
            payloadData.add(payloadObj.toString().getBytes());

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

    public final String postRoomMessage(String roomId, String message, int roomType, a sessionKeys) {
        // Build headers to post message
        if (TextUtils.isEmpty(getSessionId())) {
            return "failed";
        }
        String base64Public1 = sessionKeys.a().b();
        String base64Private1 = sessionKeys.b().b();
        if (base64Public1.equals("") || base64Private1.equals("")) {
            return "failed";
        }
        try {
            ContentValues headers = new ContentValues();
            List postData = new ArrayList();
            postData.add(message.getBytes());
            byte[] payloadNonce = MessageCrypto.nextNonce();
            Pair payloadPair = this.crypto.sealWithKeysForRecipients(payloadNonce, sessionKeys.a().a(), sessionKeys.b().a(), postData);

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

    public final String getFileId(String dirId, String fileName, String fileSize, String fileHash, String encryptedFileKey, String fileNonce, String peerById) {
        String fileId;
        if (TextUtils.isEmpty(getSessionId())) {
            return null;
        }
        try {
            ContentValues headers = new ContentValues();
            byte[] bytesNonce = org.abstractj.kalium.b.a.b.a(fileNonce);

            String base64Name = Base64.encodeToString(fileName.getBytes(), 0);
            org.abstractj.kalium.a.b hash = new org.abstractj.kalium.a.b();
            String fileName_ = Base64.encodeToString(this.crypto.decryptWithPeerKey(bytesNonce, hash.a(peerById.getBytes()), base64Name.getBytes()), 0);
            String fileSize_ = Base64.encodeToString(this.crypto.decryptWithPeerKey(bytesNonce, hash.a(peerById.getBytes()), fileSize.getBytes()), 0);
            String fileHash_ = Base64.encodeToString(this.crypto.decryptWithPeerKey(bytesNonce, hash.a(peerById.getBytes()), fileHash.getBytes()), 0);
            String fileKey_ = Base64.encodeToString(this.crypto.decryptWithPeerKey(bytesNonce, hash.a(peerById.getBytes()), encryptedFileKey.getBytes()), 0);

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

    public final Map getRoomFileInfo(String roomId, String dirId, String fileName, String fileSize, String fileHash, a sessionKeys, int roomType) {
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
            Pair sealPair = this.crypto.sealWithKeyPair(payloadNonce, sessionKeys.a().a(), sessionKeys.b().a(), encryptData);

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

    public final a decryptKeyPair(String encryptedKeys, String peerById, String senderNonce, String encryptedNonce) {
        org.abstractj.kalium.a.b base64 = new org.abstractj.kalium.a.b();
        byte[] peerKey = peerById.getBytes();
        byte[] keysBytes = encryptedKeys.getBytes();
        byte[] keyResult;
        try {
            keyResult = this.crypto.decryptBytes(keysBytes, base64.a(peerKey), Base64.decode(encryptedNonce, 0));
        }
        catch (RuntimeException re) {
            // try again... use hex decoding
            Log.w(TAG, "decrypted room keypair failed, use HEX to try again.");
            keyResult = this.crypto.decryptBytes(keysBytes, base64.a(peerKey), org.abstractj.kalium.b.a.b.a(encryptedNonce));
        }
        return new a(keyResult);
    }

    public final JSONObject createMaskroom(String roomName, String topicTitle, String role1, String role2, String peerId) {
        if (TextUtils.isEmpty(getSessionId())) {
            return null;
        } else {
            try {
                ContentValues headers = new ContentValues();
                byte[] nonce = MessageCrypto.nextNonce();
                a maskRoomKeys = new a();
                org.abstractj.kalium.a.b base64 = new org.abstractj.kalium.a.b();
                byte[] peerKey = peerId.getBytes();

                byte[] maskRoomPublic = this.crypto.decryptWithPeerKey(nonce, base64.a(peerKey), maskRoomKeys.a().a());
                byte[] maskRoomPrivate = this.crypto.decryptWithPeerKey(nonce, base64.a(peerKey), maskRoomKeys.b().a());
                String maskRoomPublicBase64 = Base64.encodeToString(maskRoomPublic, 0);
                String maskRoomPrivateBase64 = Base64.encodeToString(maskRoomPrivate, 0);

                List encryptData = new ArrayList();
                encryptData.add(roomName.getBytes());

                Pair sealPair = this.crypto.sealWithKeysForRecipients(nonce, maskRoomKeys.a().a(), maskRoomKeys.b().a(), encryptData);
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
                if (e instanceof ReportException) {
                    throw rethrow(e);
                }
                e.printStackTrace();
                return null;
            }
        }
    }

    public final JSONObject editQuestion(String roomId, String questionId, String inviteCode, String tags, a sessionKeys, int size) {
        if (TextUtils.isEmpty(getSessionId())) {
            return null;
        } else {
            try {
                ContentValues encryptData = new ContentValues();
                List list = new ArrayList();
                list.add(tags.getBytes());
                list.add(inviteCode.getBytes());

                byte[] mix1 = MessageCrypto.nextNonce();
                Pair pair2 = this.crypto.sealWithKeysForRecipients(mix1, sessionKeys.a().a(), sessionKeys.b().a(), list);
                JSONObject header = new JSONObject();
                header.put("sid", getSessionId());
                header.put("roomid", roomId);
                header.put("question.uuid", questionId);
                header.put("question.nonce", new String(mix1));
                header.put("question.key", pair2.first);
                header.put("question.content", ((List) pair2.second).get(0));
                header.put("question.tag", ((List) pair2.second).get(1));

                byte[] rndNonce1 = MessageCrypto.nextNonce();
                List rndData = new ArrayList();
                rndData.add(header.toString().getBytes());
                Pair sealPair = this.crypto.sealBase64List(rndNonce1, rndData);
                encryptData.put("rnd", new String(rndNonce1));
                encryptData.put("key", (String) sealPair.first);
                encryptData.put("version", this.apiVersion);
                String content = (String) ((List) sealPair.second).get(0);

                String url;
                switch (size) {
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

    public final JSONObject addQuestion(String roomId, String tags, String desc, a sessionKeys, int roomType) {
        if (TextUtils.isEmpty(getSessionId())) {
            return null;
        } else {
            try {
                ContentValues headers = new ContentValues();
                List encryptData = new ArrayList();

                encryptData.add(desc.getBytes());
                encryptData.add(tags.getBytes());
                byte[] payloadNonce = MessageCrypto.nextNonce();
                Pair payloadPair = this.crypto.sealWithKeysForRecipients(payloadNonce, sessionKeys.a().a(), sessionKeys.b().a(), encryptData);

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
                    throw rethrow(e);
                }
                e.printStackTrace();
                return null;
            }
        }
    }
}
