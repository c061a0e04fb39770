package org.rennenix.mixun.api;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.abstractj.kalium.c.a;
import org.rennenix.mixun.api.http.HttpClient;
import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.crypto.MessageCrypto;
import org.rennenix.mixun.util.HashUtil;
import org.json.JSONException;
import org.json.JSONObject;

// Client for the encrypted /v3 server API: rooms, questions, tags, files, notices,
// friends and maskrooms.
public final class ApiClient {

    private static final String TAG = ApiClient.class.getSimpleName();

    private String apiVersion;
    private String userId;

    private final MessageCrypto crypto;

    public JSONObject createNormalRoom(String roomName, String roomKey) {
        JSONObject response = null;
        try {
            ContentValues params = new ContentValues();
            byte[] nonce = MessageCrypto.nextNonce();

            a channelKey = new a();

            org.abstractj.kalium.a.b box = new org.abstractj.kalium.a.b();

            // epk
            String publicKey = android.util.Base64.encodeToString(crypto
                    .decryptWithPeerKey(nonce, box.a(roomKey.getBytes()), channelKey
                            .a().a()), android.util.Base64.DEFAULT);
            // esk
            String privateKey = android.util.Base64.encodeToString(crypto
                    .decryptWithPeerKey(nonce, box.a(roomKey.getBytes()), channelKey
                            .b().a()), android.util.Base64.DEFAULT);

            // rkey
            List<byte[]> keys = new ArrayList<byte[]>();
            keys.add(roomName.getBytes());

            Pair<String, List<String>> sealer = crypto
                    .sealWithKeysForRecipients(nonce, channelKey.a()
                            .a(), channelKey.b().a(), keys);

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

}
