package org.rennenix.mixun.api;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.abstractj.kalium.c.a;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.HeadCache;
import org.rennenix.mixun.cache.MessageCache;
import org.rennenix.mixun.connection.ConnectionState;
import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.data.model.Comment;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.FeedEntity;
import org.rennenix.mixun.data.model.MaskInfo;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.RoomAlias;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.StringUtils;
import org.rennenix.mixun.util.TimeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 群组管理
 */
public class RoomManager {
	
	protected static final String TAG = RoomManager.class.getSimpleName();
	// 恢复群列表时解密失败的群数量
    private int failCount = 0;
    private Boolean cancelled[] = {Boolean.FALSE}; // 取消恢复群列表的标志

	public static RoomManager getInstance() {
		return SortHelperHolder.INSTANCE;
	}
    
	RoomManager() {
	}
	
	/*创建群组，并保存数据库*/
	public RoomEntity createRoom(final String roomID, final String ownerID, final String title, final String 
			content, final String time, final int style, final int superManager, final String maskID, final boolean 
			allowhcange, final boolean advanced, final String privateKey, final String publicKey, final String 
			nonce) {
		RoomEntity bean = buildRoom(roomID, ownerID, title, content, time, style, superManager, maskID, allowhcange,
				advanced, privateKey, publicKey, nonce);
		DatabaseManager.getNoticeStore().c(bean);
        return bean;
	}
	
	/*创建Room Object*/
	public RoomEntity buildRoom(final String roomID, final String ownerID, final String title,
			String content, final String time, final int style, final int superManager, final String maskID,
			final boolean allowhcange, final boolean advanced, final String privateKey, final String publicKey,
			final String nonce) {
		String updatetime = String.valueOf(Long.valueOf(time).longValue() + ConnectionState.d);
		RoomEntity bean = new RoomEntity();
        bean.d = title;
        bean.b = roomID;
        bean.f_2 = updatetime;
        bean.g = content;
        bean.c = ownerID;
        bean.j = style;
        bean.k = superManager;
        bean.h_2 = maskID;
        bean.l = allowhcange;
        bean.m = advanced;
        bean.n_2 = privateKey;
        bean.o = publicKey;
        bean.p = nonce;
        return bean;
	}
	
	/*
	 * 获取最顶层消息。
	 */
	public List getTopNotices(final String roomID) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List flist = new ArrayList();
		RoomEntity roomEntity = DatabaseManager.getNoticeStore().d(roomID);
		if (roomEntity == null) {
			return flist;
		}
		int style = roomEntity.j;
		JSONObject jsonObject = AppController.getServiceManager().f(roomID, style);
		if (jsonObject != null) {
			try {
				String type = jsonObject.getString("type");
				if ("NoticeTopList".equals(type)) {
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						if (object != null) {
							String time = object.getString("time");
							String uuid = object.getString("uuid");
							String isPraise = object.getString("content");
							String total = object.getString("total");
							String nonce = object.getString("nonce");
							String key = object.getString("key");
							String content = object.getString("content");
							content = new String(AppController.getServiceManager().
									d().b(nonce.getBytes(),
									decodeBase64(roomEntity.o), 
									decodeBase64(roomEntity.n_2), 
									key, content));
							FeedEntity feed = new FeedEntity();
							feed.g = uuid;
							feed.f = content;
					        feed.e = roomID;
					        boolean isMy = DatabaseManager.getGroupStore().d(uuid);
					        if (isMy) {
					        	feed.l = DatabaseManager.getGroupStore().a(uuid).l;
					        } else {
					        	feed.l = false;
					        }
					        feed.h = sdf.format(Long.parseLong(time));
					        if (isPraise.equals("true")) {
					            feed.j_2 = 1;
					        } else {
					            feed.j_2 = 0;
					        }
					        feed.k_2 = Integer.parseInt(total);
					        feed.m = true;
					        flist.add(feed);
						}
					}
					Collections.reverse(flist);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			flist = null;
		}
		return flist;
	}
	
	/*
	 * 获取回复答案，失败返回null
	 */
	public List getAnswers(final String roomId, final int style, final String uuid, 
			final int upIdx, final int length) {
		List clist = null;
		JSONObject jsonObject;
		try {
			jsonObject = AppController.getServiceManager().f(roomId, uuid, "" + upIdx, "" + length, style);
			if (jsonObject != null) {
				clist = new LinkedList();
				String best = jsonObject.getString("best");
				RoomEntity roomEntity = DatabaseManager.getNoticeStore().d(roomId);
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				for (int i=0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					String answer = object.getString("answer");
					String auuid = object.getString("uuid");
					String total = object.getString("total");
					String isPraise = object.getString("praise");
					String time = object.getString("time");
					String nonce = object.getString("nonce");
					String key = object.getString("key");
					answer = new String(AppController.getServiceManager().
                    		d().b(nonce.getBytes(), 
					decodeBase64(roomEntity.o), 
					decodeBase64(roomEntity.n_2), 
                    		key, answer));

					Comment cbean = new Comment();
					cbean.e = auuid;
					cbean.c = roomId;
					cbean.g_2 = uuid;
					cbean.d = answer;
					try {
						cbean.h = StringUtils.parseIntSafe(object.getString("maskid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						cbean.b = StringUtils.emptyToDefault(object.getString("peerid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					cbean.f = time;
					try {
						cbean.j = Integer.parseInt(total);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						break;
					}
					cbean.i = "1".equals(isPraise);
					if (!TextUtils.isEmpty(best)
							&& best.equals(cbean.e)) {
						cbean.l = true;
					}
					clist.add(cbean);
				}
				Collections.sort(clist, new ReverseRecordComparator(this));
				return clist;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/*
	 * 获取群成员的昵称
	 * Pair<Members，Admins>
	 */
	public Pair getMembers2(String roomId) {
		Pair pair = null;
		RoomEntity roomEntity = DatabaseManager.getNoticeStore().d(roomId);
		if (roomEntity == null) {
			return pair;
		}
		JSONObject jsonObject = AppController.getServiceManager().e(
				roomEntity.b, roomEntity.j);
		if (jsonObject == null) {
			return pair;
		} else {
	        try {
	            JSONArray jarry = jsonObject.getJSONArray("list");
	            if (jarry == null || jarry.length() == 0) {
	            	return pair;
	            }
	            List ls = new ArrayList();
	            List managerSet = new ArrayList();
	            switch (roomEntity.j) {
				case 300000:
					for (int i = 0; i < jarry.length(); i++) {
	            		JSONObject object = jarry.getJSONObject(i);
	            		if (object != null) {
	                        String uid = object.getString("uid");
	                        Contact cbean = DatabaseManager.getContactStore().b(uid);
	                        if (cbean == null) {
	                        	cbean = new Contact();
	                        	cbean.b = uid;
	                        }
	                        String uName = object.getString("name");
	                        if (!TextUtils.isEmpty(uName)) {
	                            cbean.c = new String(Base64.decode(uName.getBytes(), Base64.DEFAULT));
	                        } 
	                        boolean manager = object.getBoolean("isManager");
	                        if (manager) {
	                            managerSet.add(uid);
	                        }
	                        String status = object.getString("status");
	                        if ("true".equals(status) || "false".equals(status)) {
	                        	cbean.k = Boolean.parseBoolean(status);
	                        } else {
	                        	try {
	                        		cbean.l = TimeUtils.formatTimestamp(Long.parseLong(status));
	                        		cbean.k = false;
	                        	} catch (Exception e) {
	                        		e.printStackTrace();
	                        	}
	                        }
	                        MessageCache.getInstance().a(cbean.b, cbean);
	                        ls.add(cbean);
	            		}
	            	}
					break;
				case 300001:
					if (roomEntity.m ) { //是高级私聊
						for (int i = 0; i < jarry.length(); i++) {
		            		JSONObject object = jarry.getJSONObject(i);
		            		if (object != null) {
		                        String uid = object.getString("uid");
		                        Contact cbean = DatabaseManager.getContactStore().b(uid);
		                        if (cbean == null) {
		                        	cbean = new Contact();
		                        	cbean.b = uid;
		                        }
		                        String status = object.getString("status");
		                        if ("true".equals(status) || "false".equals(status)) {
		                        	cbean.k = Boolean.parseBoolean(status);
		                        } else {
		                        	try {
		                        		cbean.l = TimeUtils.formatTimestamp(Long.parseLong(status));
		                        		cbean.k = false;
		                        	} catch (Exception e) {
		                        		e.printStackTrace();
		                        	}
		                        }
		                        MessageCache.getInstance().a(cbean.b, cbean);
		                        ls.add(cbean);
		            		}
		            	}
						break;
					}
					// 普通匿名私聊
					for (int i = 0; i < jarry.length(); i++) {
	            		JSONObject object = jarry.getJSONObject(i);
	            		if (object != null) {
	                        String uid = object.getString("uid");
	                        Contact cbean = DatabaseManager.getContactStore().b(uid);
	                        if (cbean == null) {
	                        	cbean = new Contact();
	                        	cbean.b = uid;
	                        }
	                        cbean.j = object.getString("maskid");
	                        if (object.getBoolean("ismanager")) {
	                            managerSet.add(uid);
	                        }
	                        String status = object.getString("status");
	                        if ("true".equals(status) || "false".equals(status)) {
	                        	cbean.k = Boolean.parseBoolean(status);
	                        } else {
	                        	try {
	                        		cbean.l = TimeUtils.formatTimestamp(Long.parseLong(status));
	                        		cbean.k = false;
	                        	} catch (Exception e) {
	                        		e.printStackTrace();
	                        	}
	                        }
	                        MessageCache.getInstance().a(cbean.b, cbean);
	                        ls.add(cbean);
	            		}
					}
					break;
				default:
					break;
				}
	            
	            Logger.d(TAG, "managers = " + managerSet);
				pair = new Pair(ls, managerSet);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		}
		return pair;
	}
	
	private byte[] decodeBase64(String src) {
        return Base64.decode(src, Base64.DEFAULT);
    }
	
	/*
	 * 解散执行成功，则返回要Display出来的String，否则返回null;
	 */
	public String dissolveRoom(String roomId) {
		String result = null;
		RoomEntity newRoom = DatabaseManager.getNoticeStore().d(roomId);
		if (newRoom == null) {
			return result;
		}
		//true if current is owner, otherwise quit room.
		boolean amIOwner;
		String owner = DatabaseManager.getNoticeStore().g(roomId);
		String userID = DatabaseManager.getUserId();
		if (userID.equals(owner)) {
			amIOwner = true;
		} else {
			amIOwner = false;
		}
		boolean suc;
		if (newRoom.j == 300000) {
			suc = AppController.getServiceManager().o(roomId);
		} else {
			suc = AppController.getServiceManager().p(roomId);
		}
		if (suc) {
			DatabaseManager.getUserStore().b(roomId);
			DatabaseManager.getNoticeStore().d(newRoom);
			if (amIOwner) {
				result = "您已成功解散该群";
			} else {
				result = "退群成功,你已经不是该群的成员";
			}
		}
		return result;
	}
	
	/*
	 * 成功，返回int[2]，[0]表示选择人数，[1]表示总人数
	 * 失败，可能返回null，也可能出现NullPointerException
	 */
	public int[] getVoteResult(String roomId, String uuid, String style) {
		int[] pair = new int[2]; //如果失败，为null
		JSONObject jsonObject = AppController.getServiceManager().c(roomId, uuid,
        		Integer.parseInt(style));
		if (jsonObject != null) {
			try {
				String type = jsonObject.getString("type");
				if (type.equals("VoteResult")) {
					int vote = Integer.parseInt(jsonObject.getString("vote"));
					int total= Integer.parseInt(jsonObject.getString("total"));
					pair[0] = vote;
					pair[1] = total;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			pair = null;
		}
		return pair;
	}
	
	/*
	 * if failed,  return null
	 * return int(2) ; [0] is vote num [1] is total
	 */
	public int[] doVote(String roomId, String uuid, String style) {
		int[] pair = new int[2]; //如果失败，为null
		JSONObject jsonObject = AppController.getServiceManager().b(roomId, uuid, 
				Integer.parseInt(style));
		if (jsonObject != null) {
			try {
				String type = jsonObject.getString("type");
				if (type.equals("DoVote")) {
					int vote = Integer.parseInt(jsonObject.getString("vote"));
					int total= Integer.parseInt(jsonObject.getString("total"));
					pair[0] = vote;
					pair[1] = total;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			pair = null;
		}
		return pair;
	}
	
	/*
	 * 获取群公告列表
	 */
	public List getNotices(String roomId, String uuid, String time1) {
	    List ll = new ArrayList();
		RoomEntity roomEntity = DatabaseManager.getNoticeStore().d(roomId);
		if (roomEntity == null) {
			return ll;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int style = roomEntity.j;
		JSONObject jsonObject = AppController.getServiceManager().b(roomId,
				uuid, time1, style);
		if (jsonObject != null) {
			try {
				String type = jsonObject.getString("type");
				if (!"NoticeList".equals(type)) {
					return ll;
				}
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					if (object != null) {
						String time = object.getString("time");
						String uu = object.getString("uuid");
						String isP = object.getString("content");
						String total = object.getString("total");
						String nonce = object.getString("nonce");
						String key = object.getString("key");
						String content = object.getString("content");
						content = new String(AppController.getServiceManager().
		                        d().b(nonce.getBytes(),
								decodeBase64(roomEntity.o),
								decodeBase64(roomEntity.n_2),
		                        key, content));
						FeedEntity feedBean = new FeedEntity();
			            feedBean.g = uu;
			            feedBean.f = content;
			            feedBean.e = roomId;
				        boolean isMy = DatabaseManager.getGroupStore().d(uu);
				        if (isMy) {
				            feedBean.l = DatabaseManager.getGroupStore().a(uu).l;
				        } else {
				            feedBean.l = false;
				        }
			            feedBean.h = sdf.format(Long.parseLong(time));
			            if (isP.equals("true")) {
			                feedBean.j_2 = 1;
			            } else {
			                feedBean.j_2 = 0;
			            }
			            feedBean.k_2 = Integer.parseInt(total);
			            ll.add(feedBean);
					}
				}
				Collections.reverse(ll);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ll;
	}
	
	/*
	 * 返回群成员的uid列表，失败返回null
	 */
	public List getManagers(String roomId) {
		RoomEntity roomEntity = DatabaseManager.getNoticeStore().d(roomId);
		if (roomEntity == null) {
			return null;
		}
		JSONObject jsonObject = AppController.getServiceManager().e(
				roomEntity.b, roomEntity.j);
		if (jsonObject != null) {
	        try {
	            JSONArray jarry = jsonObject.getJSONArray("list");
	            if (jarry == null || jarry.length() == 0) {
	                return null;
	            }
	            List ls = new ArrayList();
	            for (int i = 0; i < jarry.length(); i++) {
	            	JSONObject object = jarry.getJSONObject(i);
            		if (object != null) {
                        ls.add(object.getString("uid"));
            		}
            	}
	            return ls;
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		}
		return null;
	}
	
	/*
	 * 失败返回null
	 * 匿名：返回 List<MaskInfo>
	 */
	public List getMembers(String roomId) {
		List pair = null;
		RoomEntity roomEntity = DatabaseManager.getNoticeStore().d(roomId);
		if (roomEntity == null) {
			return null;
		}
		if (roomEntity.m) {
			pair = DatabaseManager.getFileStore().b();
		} else {
			JSONObject jsonObject = AppController.getServiceManager().e(
					roomEntity.b, roomEntity.j);
			if (jsonObject != null) {
		        Logger.d(TAG, "jsonObject = " + jsonObject);
		        try {
		            JSONArray jarry = jsonObject.getJSONArray("list");
		            if (jarry == null || jarry.length() == 0) {
		                return null;
		            }
		            List ls = new ArrayList();
		            for (int i = 0; i < jarry.length(); i++) {
		            	JSONObject object = jarry.getJSONObject(i);
	            		if (object != null) {
	            			String maskId = object.getString("maskid");
	            			MaskInfo mask = DatabaseManager.getFileStore().c(maskId);
	            			HeadCache.a().a(maskId, mask);
	            			ls.add(mask);
	            		}
	            	}
		            return ls;
		        } catch (JSONException e) {
		            e.printStackTrace();
		        }
			}
		}
		return pair;
	}

	public void inviteMembers(String roomAddr, int style, String uuid, 
			String[] invites, String nonce, String publicKey, String roomName) {
		a keyPairRoom = new a(Base64.decode(publicKey, Base64.DEFAULT));
		for (int i=0; i<invites.length; i++) {
			MessageEntity beanSuc = null, beanFail = null;
			Contact cbean = DatabaseManager.getContactStore().b(invites[i]);
			String displayName = StringUtils.getDisplayName(cbean);
			try {
				if (!AppController.getServiceManager().s(invites[i])) {
					Pair inviteKeyPairPeer = AppController.getServiceManager().f(invites[i]);
					AppController.getServiceManager().a(invites[i], inviteKeyPairPeer);
					boolean suc = AppController.getServiceManager().a(roomAddr, nonce, invites[i],
							style, keyPairRoom);
					if (suc) {
						beanSuc = new MessageEntity();
				    	beanSuc.b = "-1";
				    	beanSuc.e = "已对<" + displayName + ">发出邀请";
						beanSuc.h = 200003;
				    	beanSuc.c = roomAddr;
				    	beanSuc.g = "center";
				    	beanSuc.i = String.valueOf(AppState.now());
				    	beanSuc.d = -1;
					} else {
						beanFail = new MessageEntity();
						beanFail.b = "-1";
						beanFail.e = "邀请<" + displayName + ">失败";
						beanFail.h = 200003;
						beanFail.c = roomAddr;
						beanFail.g = "in";
						beanFail.i = String.valueOf(AppState.now());
						beanFail.d = -1;
					}
				} else {
			    	beanFail = new MessageEntity();
			    	beanFail.b = "-1";
			    	beanFail.e = "邀请<" + displayName + ">失败,对方尚未升级到6.0";
					beanFail.h = 200003;
			    	beanFail.c = roomAddr;
			    	beanFail.g = "center";
			    	beanFail.i = String.valueOf(AppState.now());
					beanFail.d = -1;
				}
			} catch (ReportException e) {
				beanFail = new MessageEntity();
				beanFail.b = "-1";
				beanFail.e = "邀请<" + displayName + ">失败";
				beanFail.h = 200003;
				beanFail.c = roomAddr;
				beanFail.g = "center";
				beanFail.i = String.valueOf(AppState.now());
				beanFail.d = -1;
			}
			DatabaseManager.getUserStore().c(beanSuc != null ? beanSuc : beanFail);
		}
	}

	/*
	 * 向群主/管理员发送邀请通知，每个结果作为消息保存
	 */
	public void sendInviteToManagers(String roomAddr, String[] adminIds, String guuid, 
			String privateknownAs, String mimeTypes) {
		a keyPair = new a(decodeBase64(privateknownAs));
        for (int i = 0; i < adminIds.length; i++) {
        	MessageEntity beanSuc = null, beanFail = null;
        	Contact cbean = DatabaseManager.getContactStore().b(adminIds[i]);
        	String displayName = StringUtils.getDisplayName(cbean);
        	try {
        		if (!AppController.getServiceManager().s(adminIds[i])) {
        			if (AppController.getConnectionManager().a(roomAddr, adminIds[i],
        					displayName, keyPair,
        					guuid)) {
        				beanSuc = new MessageEntity();
        				beanSuc.b = "-1";
        				beanSuc.e = "已向群主/管理员发送对<" + displayName + ">的邀请通知";
        				beanSuc.h = 200003;
        				beanSuc.c = roomAddr;
        				beanSuc.g = "center";
        				beanSuc.i = String.valueOf(AppState.now());
        				beanSuc.d = -1;
        			} else {
        				beanFail = new MessageEntity();
        				beanFail.b = "-1";
        				beanFail.e = "向群主/管理员发送对<" + displayName + ">的邀请失败";
        				beanFail.h = 200003;
        				beanFail.c = roomAddr;
        				beanFail.g = "center";
        				beanFail.i = String.valueOf(AppState.now());
        				beanFail.d = -1;
        			}
        		} else {
        			beanFail = new MessageEntity();
        			beanFail.b = "-1";
        			beanFail.e = "邀请<" + displayName + ">失败,对方尚未升级到6.0";
        			beanFail.h = 200003;
        			beanFail.c = roomAddr;
        			beanFail.g = "center";
        			beanFail.i = String.valueOf(AppState.now());
        			beanFail.d = -1;
        		}
        	} catch (ReportException e) {
        		beanFail = new MessageEntity();
        		beanFail.b = "-1";
        		beanFail.e = "邀请<" + displayName + ">失败";
        		beanFail.h = 200003;
        		beanFail.c = roomAddr;
        		beanFail.g = "center";
        		beanFail.i = String.valueOf(AppState.now());
        		beanFail.d = -1;
        	}
        	DatabaseManager.getUserStore().c(beanSuc != null ? beanSuc : beanFail);
        }
	}

	public void saveRooms(List list) {
        SQLiteDatabase db = DatabaseManager.getPeerDb().b();
        db.beginTransaction();
        DatabaseManager.getNoticeStore().b();
        for (int i = 0; i < list.size(); i++) {
            RoomEntity roomEntity = (RoomEntity) list.get(i);
            roomEntity.save();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
	
	/**
	 * 解析当前用户的普通群/匿名群列表
	 */
	private List parseRoomList(JSONObject jsonObject) {
		Logger.d(TAG, "jsonObject = " + jsonObject);
        String maskid = null, privateknownAs = null, publicknownAs = null;
        int style = 300000;
        boolean advanced = false, allowhcange = false;
        List list = new ArrayList();
        ApiClient sm = AppController.getServiceManager();
        String code = Preferences.getInstance().getDecryptedPassword();
        if (jsonObject != null) {
        	try {
        		String type = jsonObject.getString("type");
        		if (type.equals("MyRoomList")) {
                    style = 300000;
                }
                if (type.equals("MaskroomList")) {
                    style = 300001;
                }
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                for (int i=0; i<jsonArray.length(); i++) {
                	JSONObject object = jsonArray.getJSONObject(i);
                	if (object != null) {
        				String roomId = object.getString("roomid");
        				String nonce = object.getString("nonce");
        				String subjectkey = object.getString("subject.nonce");
        				String subjectkeynonce = object.getString("subject.key");
        				String privateKey = object.getString("private");
        				String publicKey = object.getString("public");
        				byte[] subjectName;
        				try {
        					a keyPair = sm.a(nonce, code, publicKey, privateKey);
        					if (keyPair != null) {
        						Logger.c(TAG, "decryptFile room keypair success...");
        						publicknownAs = keyPair.a().b();
        						privateknownAs = keyPair.b().b();
        					} else {
        						Logger.b(TAG, "get room keys failed...");
        					}
        					subjectName = sm.d().b(subjectkey.getBytes(), 
        							decodeBase64(publicknownAs), 
        							decodeBase64(privateknownAs), 
        							subjectkeynonce, 
        							object.getString("subject"));
        				}catch (RuntimeException e) {
        					Logger.b(TAG, "room info decrypted failed.");
        					failCount ++;
        					continue;
        				}
        				String roomSubject = new String(subjectName);
        				String time = object.getString("time");
        				String owner = object.getString("owner");
                        if (style == 300001) {
                        	String level = object.getString("level");
                        	if (!TextUtils.isEmpty(level)) {
                        		advanced = "advanced".equals(level);
                        	}
                        	String allowChange = object.getString("allowchange");
                        	if (!TextUtils.isEmpty(allowChange)) {
                        		allowhcange = !"false".equals(allowChange);
                        	}
                        	maskid = object.getString("maskid");
                        }

                        int superManager = 1;
                        try {
                        	superManager = Integer.valueOf(
                                    AppController.getServiceManager().a(roomId, style));
                            if (superManager != 0 && superManager != 1) {
                                superManager = 1;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Throwable th) {
                            throw th;
                        }
                        RoomEntity bean = buildRoom(roomId, owner, roomSubject, "",
                                time, style, superManager, maskid,
                                allowhcange, advanced, 
                                privateknownAs, publicknownAs, nonce);
                        Logger.d(TAG, "群消息提醒：：" + bean.b + ":" + superManager);
        				list.add(bean);
        			}
                }
                for (int i = 0; i < list.size(); i++) {
                    RoomEntity bean2 = (RoomEntity) list.get(i);
                    Logger.c(TAG, "room id = " + bean2.b);
                }
        	} catch (JSONException e) {
        		e.printStackTrace();
        	} catch (NullPointerException e) {
        		e.printStackTrace();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        return list;
	}

	/**
	 * 取消正在进行的群列表恢复
	 */
	public void cancelRecoverRooms() {
		cancelled[0] = Boolean.TRUE;
	}

	/**
	 * 获取所有群（包括普通群和匿名群）
	 */
	public void recoverRooms() {
		cancelled[0] = Boolean.FALSE;
		failCount = 0;
        List list = new LinkedList();
		try {
			/**
	         * 普通群
	         */
	        JSONObject jsonObject0 = AppController.getServiceManager().i();
	        if (cancelled[0]) {
	        	Logger.a(TAG, "cancel recovery room list -> 1");
	        	return;
	        }
	        if (jsonObject0 != null) {
	        	list.addAll(parseRoomList(jsonObject0));
	        }
	        if (cancelled[0]) {
	        	Logger.a(TAG, "cancel recovery room list -> 2");
	        	list.clear();
	        	return;
	        }
	        /**
	         * 匿名群
	         */
	        JSONObject jsonObject1 = AppController.getServiceManager().j();
	        if (cancelled[0]) {
	        	Logger.a(TAG, "cancel recovery room list -> 3");
	        	return;
	        }
	        if (jsonObject1 != null) {
	        	list.addAll(parseRoomList(jsonObject1));
			}
	        if (cancelled[0]) {
	        	Logger.a(TAG, "cancel recovery room list -> 4");
	        	list.clear();
	        	return;
	        }
			for (int i=0; i<list.size(); i++) {
				if (cancelled[0]) {
		        	Logger.a(TAG, "cancel recovery room list -> 5");
		        	list.clear();
		        	return;
		        }
				RoomEntity room = (RoomEntity) list.get(i);
				RoomEntity newBean = DatabaseManager.getNoticeStore().d(room.b);
                if (newBean != null) {
                    if (!TextUtils.isEmpty(newBean.f_2)) {
                        room.f_2 = newBean.f_2;
                    }
                    room.g = newBean.g;
                }
			}
			if (cancelled[0]) {
	        	Logger.a(TAG, "cancel recovery room list -> 6");
	        	list.clear();
	        	return;
	        }

			saveRooms(list);
		} catch (ReportException e) {
			e.printStackTrace();
		}
        DatabaseManager.getProfile().d(failCount);
	}

	/*
	 * 将标签Base64编码后以"|"连接
	 */
	public String encodeTags (String roomId, List ls) {
		StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ls.size(); i++) {
            RoomAlias tbean = (RoomAlias)ls.get(i);
            String s = new String(Base64.encode(tbean.c.getBytes(), Base64.DEFAULT));
            sb.append(s).append("|");
        }
        String result = sb.toString();
        Logger.d(TAG, "taglist = " + result);
        if (result.lastIndexOf("|") >= 0) {
            result = result.substring(0, result.lastIndexOf("|"));
        }
        Logger.d(TAG, "taglist = " + result);
        return result;
	}

	/*
	 * 解析以"|"分隔的Base64编码标签
	 */
	public List parseTags(String roomAddr, String nullableTag) {
		List  tbelist = new ArrayList();
        if (TextUtils.isEmpty(nullableTag)) {
            return tbelist;
        }
        String[] tagarray = nullableTag.split("\\|");
        for (int i = 0; i < tagarray.length; i++) {
            String s = tagarray[i];
            Logger.d(TAG, "tag = " + s);
            RoomAlias tmodel = new RoomAlias();
            tmodel.b = roomAddr;
            tmodel.c = new String(Base64.decode(s.getBytes(), Base64.DEFAULT));
            tbelist.add(tmodel);
        }
        return tbelist;
	}

}
