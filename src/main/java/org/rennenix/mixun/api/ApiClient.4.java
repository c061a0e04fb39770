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

import org.abstractj.kalium.c.a;
import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.crypto.MessageCrypto;
import org.rennenix.mixun.util.HashUtil;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {

    private static final String TAG = ApiClient.class.getSimpleName();

    private String           apiVersion;
    private String           userId;

    private final MessageCrypto crypto;

    private final ConcurrentMap peerKeys = new ConcurrentHashMap();

    public final String getSessionKey() {
        String sessionKey = Preferences.getInstance().getSessionKey();
        return sessionKey;
    }

    public final MessageCrypto getCrypto() {
        return crypto;
    }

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
            String loginMsg = ApiHttp.HttpClient.postBody("/v3/pubkey/login/" + userId, params, cipherStr);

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
                throw rethrow(e);
            }
            e.printStackTrace();
        }
        return result;
    }

    public final boolean confirmRegistration(String uuid) {
        // 生成签名，
        boolean result = false;
        ContentValues params = new ContentValues();
        String signPublic = crypto.getSignPublicKey();
        String boxPublic = crypto.getBoxPublicKey();

        String plain = boxPublic + signPublic;

        String sign = crypto.sign(plain.getBytes());
        params.put("public.sig", sign);

        try {
            String loginMsg = ApiHttp.HttpClient.post2("/v3/pubkey/register/confirm/" + uuid, params);
            result = isAccepted(loginMsg);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public final boolean updatePublicKey(String path) {
        ContentValues params = new ContentValues();
        try {
            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionKey());
            jsonInput.put("sign.public", crypto.getSignPublicKey());
            jsonInput.put("box.public", crypto.getBoxPublicKey());

            Log.e(TAG, "updata public " + crypto.describeSignPublicKey() + "  " + crypto.describeBoxPublicKey());
            List packets = new ArrayList();

            byte[] nonce = MessageCrypto.nextNonce();
            packets.add(jsonInput.toString().getBytes());
            Pair buffer = crypto.sealBase64List(nonce, packets);
            params.put("rnd", new String(nonce));
            params.put("key", (String) buffer.first);
            params.put("version", apiVersion);
            String cipherStr = (String) ((List) buffer.second).get(0);

            String output = ApiHttp.HttpClient.postBody("/v3/pubkey/update/" + path, params, cipherStr);
            return isAccepted(output);
        } catch (Exception e) {
            if (e instanceof ReportException) {
                // passed on to the caller without being declared
                throw rethrow(e);
            }
            e.printStackTrace();
        }
        return false;
    }

    public final boolean renewPublicKey(String path, String password) {
        boolean result = false;
        ContentValues params = new ContentValues();
        String plainSignPublic = crypto.getSignPublicKey();
        String plainBoxPublic = crypto.getBoxPublicKey();

        byte[] key = HashUtil.hash(password, null).getBytes();
        byte[] nonce = MessageCrypto.nextNonce();

        byte[] cryptKey = new org.abstractj.kalium.a.b().a(key);

        params.put("server.nonce", new String(nonce));
        params.put("sign.public",
                org.abstractj.kalium.b.a.b.a(crypto.decryptWithPeerKey(nonce, cryptKey, plainSignPublic.getBytes())));
        params.put("box.public",
                org.abstractj.kalium.b.a.b.a(crypto.decryptWithPeerKey(nonce, cryptKey, plainBoxPublic.getBytes())));

        try {
            String loginMsg = ApiHttp.HttpClient.post2("/v3/pubkey/renew/" + path, params);
            JSONObject msg = new JSONObject(loginMsg);
            String type = msg.getString("type");
            if (type.equals("renew")) {
                String sign = msg.getString("public.sig");
                String plain = plainBoxPublic + plainSignPublic;
                result = crypto.verifyMessage(plain, sign);
            }
        } catch (Exception e) {
            if (e instanceof ReportException) {
                // passed on to the caller without being declared
                throw rethrow(e);
            }
            e.printStackTrace();
        }
        return result;
    }

    public final ResultCode inviteFriend(String friendId, String uuid) {
        ResultCode result = ResultCode.FAILED;
        if (TextUtils.isEmpty(getSessionKey())) {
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
                    ((org.abstractj.kalium.c.c) friendKey.second).a(), packets);
            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionKey());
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

            String output = ApiHttp.HttpClient.postBody("/v3/friends/invite/" + userId, params,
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

    public final boolean updateQuestionTag(String roomId, String tagName, a keys, int type)
            throws JSONException {
        boolean result = false;
        if (TextUtils.isEmpty(getSessionKey())) {
            return result;
        }
        ContentValues params = new ContentValues();
        byte[] msgNonce = MessageCrypto.nextNonce();
        List tagList = new ArrayList();
        tagList.add(tagName.getBytes());
        Pair buffer = crypto.sealWithKeysForRecipients(msgNonce, keys.a().a(),
                keys.b().a(), tagList);

        JSONObject jsonInput = new JSONObject();
        jsonInput.put("sid", getSessionKey());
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
            String output = ApiHttp.HttpClient.postBody(path + userId, params, cipherStr);
            result = isAccepted(output);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final boolean isRoomManager(String path, int type) {
        boolean result = false;
        if (TextUtils.isEmpty(getSessionKey())) {
            return result;
        }

        try {
            ContentValues params = new ContentValues();

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionKey());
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
            String output = ApiHttp.HttpClient.postBody(url + userId, params, cipherStr);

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

    public final String getFileIndexAuth(String request, String fileUuid, String extra) {
        String result = null;
        if (TextUtils.isEmpty(getSessionKey())) {
            return result;
        }
        try {
            ContentValues params = new ContentValues();

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionKey());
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

            String output = ApiHttp.HttpClient.postBody("/v3/fs/upload_index/" + userId, params, cipherStr);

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

    public final String getRoomFileDeleteAuth(String roomId, String fileUuid, String request, int type) {
        String result = null;
        if (TextUtils.isEmpty(getSessionKey())) {
            Log.d(TAG, "sessionkey is null");
            return result;
        }
        try {
            ContentValues params = new ContentValues();

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionKey());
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

            String output = ApiHttp.HttpClient.postBody(url + userId, params, cipherStr);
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

    public final String getRoomFileIndexAuth(String roomId, String request, String fileUuid, String extra, int type) {
        String result = null;
        if (TextUtils.isEmpty(getSessionKey())) {
            return result;
        }
        try {
            Log.v(TAG, "index room :" + roomId + " " + request + " " + extra + " " + fileUuid);
            ContentValues params = new ContentValues();

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionKey());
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

            String output = ApiHttp.HttpClient.postBody(url + userId, params, cipherStr);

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

    public final String getRoomFileUploadAuth(String roomId, String request, String fileUuid, String extra,
            int type) {
        String result = null;
        if (TextUtils.isEmpty(getSessionKey())) {
            return result;
        }

        try {
            ContentValues params = new ContentValues();

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionKey());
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

            String output = ApiHttp.HttpClient.postBody(url + userId, params, cipherStr);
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

    public final boolean reportRoomFileUploadResult(String path, String uuid, String type, String content,
            int module) {
        boolean result = false;
        if (TextUtils.isEmpty(getSessionKey())) {
            return result;
        }

        try {
            ContentValues params = new ContentValues();

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionKey());
            jsonInput.put("roomid", path);
            jsonInput.put("file.uuid", uuid);
            jsonInput.put("file.result", type);
            jsonInput.put("file.content", org.abstractj.kalium.b.a.b.a(content.getBytes()));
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

            String output = ApiHttp.HttpClient.postBody(url + userId, params, cipherStr);
            Log.v(TAG, "room file upload result:" + output);
            result = isAccepted(output);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public final boolean confirmRoom(String roomId, int type, String secret, String roomPublic,
            String roomPrivate) {
        boolean result = false;
        if (TextUtils.isEmpty(getSessionKey())) {
            return result;
        }

        try {
            ContentValues params = new ContentValues();

            // the same nonce seals the room keys and the request
            byte[] nonce = MessageCrypto.nextNonce();
            org.abstractj.kalium.a.b hash = new org.abstractj.kalium.a.b();
            String cryptoPublic = Base64.encodeToString(crypto.decryptWithPeerKey(nonce,
                    hash.a(secret.getBytes()), org.abstractj.kalium.b.a.b.a(roomPublic)), Base64.DEFAULT);
            String cryptoPrivate = Base64.encodeToString(crypto.decryptWithPeerKey(nonce,
                    hash.a(secret.getBytes()), org.abstractj.kalium.b.a.b.a(roomPrivate)), Base64.DEFAULT);
            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionKey());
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

            String output = ApiHttp.HttpClient.postBody(url + userId, params,
                    (String) ((List) buffer.second).get(0));
            Log.v(TAG, "room confirm " + output);
            result = isAccepted(output);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean renameFile(String path, String fileName, String key, String nonce) {
        boolean result = false;
        if (TextUtils.isEmpty(getSessionKey())) {
            return result;
        }

        try {
            ContentValues params = new ContentValues();

            byte[] cryptKey = new org.abstractj.kalium.a.b().a(nonce.getBytes());
            byte[] filenameKey = org.abstractj.kalium.b.a.b.a(key);
            String cryptoFilename = Base64
                    .encodeToString(crypto.decryptWithPeerKey(filenameKey, cryptKey, fileName.getBytes()),
                            Base64.DEFAULT);
            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionKey());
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

            String output = ApiHttp.HttpClient.postBody("/v3/fs/rename/" + userId, params, cipherStr);

            result = isAccepted(output);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public final JSONObject getNoticeTotal(String path, int module) {
        JSONObject result = null;
        if (TextUtils.isEmpty(getSessionKey())) {
            return result;
        }

        try {
            ContentValues params = new ContentValues();

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionKey());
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

            String output = ApiHttp.HttpClient.postBody(url + userId, params, cipherStr);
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

    public JSONObject getNoticeVotes(String roomId, String noticeUuid, int moduleType) {
        JSONObject result = null;
        if (TextUtils.isEmpty(getSessionKey())) {
            return result;
        }

        try {
            ContentValues params = new ContentValues();

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionKey());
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

            String output = ApiHttp.HttpClient.postBody(url + userId, params, cipherStr);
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

    public final JSONObject listFiles(String dir, String start, String stop) {
        if (TextUtils.isEmpty(getSessionKey())) {
            return null;
        }

        JSONObject result = null;
        try {
            ContentValues params = new ContentValues();

            JSONObject jsonInput = new JSONObject();
            jsonInput.put("sid", getSessionKey());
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
            String output = ApiHttp.HttpClient.postBody("/v3/fs/list/" + userId, params, cipherStr);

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

}
