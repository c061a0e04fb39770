package org.rennenix.mixun.api;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.mixun.api.http.HttpClient;
import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.crypto.MessageCrypto;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {
	
	private static final String TAG = ApiClient.class.getSimpleName();
	private String userId;
	private String apiVersion;
	private final MessageCrypto crypto;
	/**
	 * 标志题目中的最佳答案
	 * @param answerUuid 答案uuid
	 * @param questionUuid 问题uuid
	 * @param roomType 房间类型
	 * @return
	 */
	public final boolean markBestAnswer(String roomId, String answerUuid, String questionUuid, int roomType) {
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

			return checkResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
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

			return checkResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 从任务房间踢出成员
	 */
	public boolean kickMaskroomPeer(String roomId, String userId2) {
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

			return checkResponse(response);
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

			return checkResponse(response);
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

			return checkResponse(response);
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
			return checkResponse(response);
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

			return checkResponse(response);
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

			return checkResponse(response);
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
			return checkResponse(response);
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
			return checkResponse(response);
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
	    try {
	        final String response = HttpClient.request("/v3/pubkey/peer/"+ userId+ "/" + friendId);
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
