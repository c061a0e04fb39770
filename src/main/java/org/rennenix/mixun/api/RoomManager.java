/*
 * Manages chat rooms for the client: it builds and stores RoomEntity records, and it fetches
 * notices, answers, members and vote counts from the service manager, decrypting content with the
 * room's Base64 key pair kept on the RoomEntity. Most fetchers first load the local RoomEntity by
 * id, then use its roomType and keys for the server call, then turn the JSON reply into model
 * objects. recoverRooms pulls both room lists, and parseRoomList decrypts each room's key pair
 * with the stored password, then its subject. Local updateTime and recentMsg are merged in, and
 * saveRooms replaces the whole local room table in one transaction. The instance shares failCount
 * and a cancelled flag between recoverRooms, which resets both at its start, and
 * cancelRecoverRooms, which raises the flag that recoverRooms checks between steps.
 */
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

import org.abstractj.kalium.keys.KeyPair;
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
    /**
     * A one-element array behind a volatile field. Both writers replace the whole array instead of
     * setting element 0, so each change is a volatile write, and a thread running recoverRooms
     * sees it at its next cancelled[0] check.
     */
    private volatile Boolean cancelled[] = {Boolean.FALSE}; // 取消恢复群列表的标志

	/**
	 * Returns the shared instance held by SortHelperHolder. The constructor is package-private, so
	 * code outside this package can only get the instance through here.
	 */
	public static RoomManager getInstance() {
		return SortHelperHolder.INSTANCE;
	}
    
	/**
	 * Code in the same package can still create more instances, and each one has its own failCount
	 * and cancelled flag.
	 */
	RoomManager() {
	}

	/*初始化系统通知：保存一条欢迎消息，会话列表中随之建立系统会话（peer "1"）*/
	public void initNotice() {
		org.rennenix.mixun.data.model.SysMessage msg = new org.rennenix.mixun.data.model.SysMessage();
		msg.peerId = "1";
		msg.msg = AppState.getInstance().getContext().getString(org.rennenix.mixun.R.string.system_welcome_message);
		// msgTime is AppState.now() as a decimal string, and unread is true, so the welcome entry
		// starts unread.
		msg.msgTime = String.valueOf(AppState.now());
		msg.unread = true;
		DatabaseManager.getSysMessageStore().saveAndNotify(msg);
	}
	
	/*创建群组，并保存数据库*/
	public RoomEntity createRoom(final String roomID, final String ownerID, final String title, final String 
			content, final String time, final int style, final int superManager, final String maskID, final boolean 
			allowhcange, final boolean advanced, final String privateKey, final String publicKey, final String 
			nonce) {
		// The updateTime saved here is already shifted by the server time offset inside buildRoom,
		// not the raw time argument.
		RoomEntity bean = buildRoom(roomID, ownerID, title, content, time, style, superManager, maskID, allowhcange,
				advanced, privateKey, publicKey, nonce);
		DatabaseManager.getRoomStore().saveAndNotify(bean);
        return bean;
	}
	
	/*创建Room Object*/
	public RoomEntity buildRoom(final String roomID, final String ownerID, final String title,
			String content, final String time, final int style, final int superManager, final String maskID,
			final boolean allowhcange, final boolean advanced, final String privateKey, final String publicKey,
			final String nonce) {
		// time must be a decimal long string, or Long.valueOf throws NumberFormatException.
		// ConnectionState.serverTimeOffset is added, so for example time "1000" with an offset of
		// 250 gives updateTime "1250".
		String updatetime = String.valueOf(Long.valueOf(time).longValue() + ConnectionState.serverTimeOffset);
		RoomEntity bean = new RoomEntity();
        bean.roomName = title;
        bean.roomId = roomID;
        bean.updateTime = updatetime;
        bean.recentMsg = content;
        bean.ownerId = ownerID;
        bean.roomType = style;
        // tipStatus takes superManager directly, and parseRoomList only ever passes 0 or 1 here.
        bean.tipStatus = superManager;
        bean.maskId = maskID;
        bean.allowChange = allowhcange;
        bean.advance = advanced;
        bean.privateKey = privateKey;
        bean.publicKey = publicKey;
        bean.nonce = nonce;
        return bean;
	}
	
	/*
	 * 获取最顶层消息。
	 */
	public List getTopNotices(final String roomID) {
		// Formats epoch-millisecond times as "yyyy-MM-dd HH:mm:ss" in the device's default time
		// zone. A new formatter is built on every call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List flist = new ArrayList();
		RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomID);
		// Unknown local room gives an empty list, but a null server reply gives null (see the else
		// branch), so callers must handle both.
		if (roomEntity == null) {
			return flist;
		}
		int style = roomEntity.roomType;
		JSONObject jsonObject = AppController.getServiceManager().getRoomTopNotices(roomID, style);
		if (jsonObject != null) {
			try {
				// Only a reply typed "NoticeTopList" fills the list. Any other type returns the
				// empty list.
				String type = jsonObject.getString("type");
				if ("NoticeTopList".equals(type)) {
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						if (object != null) {
							String time = object.getString("time");
							String uuid = object.getString("uuid");
							String isPraise = object.getString("praise");
							String total = object.getString("total");
							String nonce = object.getString("nonce");
							String key = object.getString("key");
							String content = object.getString("content");
							// The nonce string's raw bytes and the room's Base64-decoded public
							// and private keys are passed with key and content. The decrypted
							// bytes become a String in the platform default charset. Only
							// JSONException is caught below, so failures from decryption,
							// parseLong or parseInt reach the caller.
							content = new String(AppController.getServiceManager().
									getCrypto().decryptRoomMsg(nonce.getBytes(),
									decodeBase64(roomEntity.publicKey), 
									decodeBase64(roomEntity.privateKey), 
									key, content));
							FeedEntity feed = new FeedEntity();
							feed.uuid = uuid;
							feed.content = content;
					        feed.roomId = roomID;
					        // unread is copied from the locally stored notice when one exists with
					        // this uuid, otherwise it is false.
					        boolean isMy = DatabaseManager.getNoticeStore().exists(uuid);
					        if (isMy) {
					        	feed.unread = DatabaseManager.getNoticeStore().getByUuid(uuid).unread;
					        } else {
					        	feed.unread = false;
					        }
					        feed.time = sdf.format(Long.parseLong(time));
					        // praise is 1 only when the field is exactly the string "true".
					        if (isPraise.equals("true")) {
					            feed.praise = 1;
					        } else {
					            feed.praise = 0;
					        }
					        feed.praiseCount = Integer.parseInt(total);
					        // Marks entries from the top list as stale, which getNotices does not
					        // set.
					        feed.stale = true;
					        flist.add(feed);
						}
					}
					// Reverses server order, for example server [A, B, C] becomes [C, B, A].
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
		// Any failure, including an unknown local room (a NullPointerException at decryption) or a
		// missing "best" field, ends in the catch blocks and returns null. An empty server list
		// returns an empty list.
		List clist = null;
		JSONObject jsonObject;
		try {
			// upIdx and length are sent as decimal strings.
			jsonObject = AppController.getServiceManager().getQuestionAnswers(roomId, uuid, "" + upIdx, "" + length, style);
			if (jsonObject != null) {
				clist = new LinkedList();
				// best is compared with each answer's uuid below to mark the best answer.
				String best = jsonObject.getString("best");
				RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomId);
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
                    		getCrypto().decryptRoomMsg(nonce.getBytes(), 
					decodeBase64(roomEntity.publicKey), 
					decodeBase64(roomEntity.privateKey), 
                    		key, answer));

					Comment cbean = new Comment();
					cbean.uuid = auuid;
					cbean.extraId = roomId;
					cbean.qid = uuid;
					cbean.content = answer;
					// maskid and peerid are optional: a missing key only leaves that field at its
					// default instead of failing the whole answer.
					try {
						cbean.maskId = StringUtils.parseIntSafe(object.getString("maskid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						cbean.peerId = StringUtils.emptyToDefault(object.getString("peerid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					cbean.time = time;
					// A non-numeric total leaves count at its default and keeps the answer.
					try {
						cbean.count = Integer.parseInt(total);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// Unlike notices, answer praise is true only when the field is "1".
					cbean.praise = "1".equals(isPraise);
					if (!TextUtils.isEmpty(best)
							&& best.equals(cbean.uuid)) {
						cbean.best = true;
					}
					clist.add(cbean);
				}
				// Answers are ordered by ReverseRecordComparator before being returned.
				Collections.sort(clist, new ReverseRecordComparator());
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
		// Returns null for an unknown room, a null reply, an empty list or a JSONException.
		// Otherwise the pair's first element is a list of Contact and its second a list of manager
		// uid strings.
		Pair pair = null;
		RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomId);
		if (roomEntity == null) {
			return pair;
		}
		JSONObject jsonObject = AppController.getServiceManager().getRoomMembers(
				roomEntity.roomId, roomEntity.roomType);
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
	            // Parsing depends on roomType. Any other type gives two empty lists.
	            switch (roomEntity.roomType) {
				case 300000:
					for (int i = 0; i < jarry.length(); i++) {
	            		JSONObject object = jarry.getJSONObject(i);
	            		if (object != null) {
	                        String uid = object.getString("uid");
	                        // Starts from the stored Contact when one exists, otherwise from a new
	                        // Contact carrying only peerId.
	                        Contact cbean = DatabaseManager.getContactStore().getByPeerId(uid);
	                        if (cbean == null) {
	                        	cbean = new Contact();
	                        	cbean.peerId = uid;
	                        }
	                        String uName = object.getString("name");
	                        if (!TextUtils.isEmpty(uName)) {
	                            // The name arrives Base64-encoded and is decoded with the default
	                            // charset. An empty name leaves userName unchanged.
	                            cbean.userName = new String(Base64.decode(uName.getBytes(), Base64.DEFAULT));
	                        } 
	                        boolean manager = object.getBoolean("isManager");
	                        if (manager) {
	                            managerSet.add(uid);
	                        }
	                        String status = object.getString("status");
	                        // status is either "true"/"false", which sets online, or a numeric
	                        // timestamp, which is formatted into signature with online false. If
	                        // it is neither, the contact keeps its earlier values.
	                        if ("true".equals(status) || "false".equals(status)) {
	                        	cbean.online = Boolean.parseBoolean(status);
	                        } else {
	                        	try {
	                        		cbean.signature = TimeUtils.formatTimestamp(Long.parseLong(status));
	                        		cbean.online = false;
	                        	} catch (Exception e) {
	                        		e.printStackTrace();
	                        	}
	                        }
	                        // Each contact is put into MessageCache under its peerId before being
	                        // added to the result.
	                        MessageCache.getInstance().put(cbean.peerId, cbean);
	                        ls.add(cbean);
	            		}
	            	}
					break;
				case 300001:
					// Advanced rooms read only uid and status. No manager flags are collected, and
					// the break skips the ordinary branch below.
					if (roomEntity.advance ) { //是高级私聊
						for (int i = 0; i < jarry.length(); i++) {
		            		JSONObject object = jarry.getJSONObject(i);
		            		if (object != null) {
		                        String uid = object.getString("uid");
		                        Contact cbean = DatabaseManager.getContactStore().getByPeerId(uid);
		                        if (cbean == null) {
		                        	cbean = new Contact();
		                        	cbean.peerId = uid;
		                        }
		                        String status = object.getString("status");
		                        if ("true".equals(status) || "false".equals(status)) {
		                        	cbean.online = Boolean.parseBoolean(status);
		                        } else {
		                        	try {
		                        		cbean.signature = TimeUtils.formatTimestamp(Long.parseLong(status));
		                        		cbean.online = false;
		                        	} catch (Exception e) {
		                        		e.printStackTrace();
		                        	}
		                        }
		                        MessageCache.getInstance().put(cbean.peerId, cbean);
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
	                        Contact cbean = DatabaseManager.getContactStore().getByPeerId(uid);
	                        if (cbean == null) {
	                        	cbean = new Contact();
	                        	cbean.peerId = uid;
	                        }
	                        cbean.alias = object.getString("maskid");
	                        if (object.getBoolean("ismanager")) {
	                            managerSet.add(uid);
	                        }
	                        String status = object.getString("status");
	                        if ("true".equals(status) || "false".equals(status)) {
	                        	cbean.online = Boolean.parseBoolean(status);
	                        } else {
	                        	try {
	                        		cbean.signature = TimeUtils.formatTimestamp(Long.parseLong(status));
	                        		cbean.online = false;
	                        	} catch (Exception e) {
	                        		e.printStackTrace();
	                        	}
	                        }
	                        MessageCache.getInstance().put(cbean.peerId, cbean);
	                        ls.add(cbean);
	            		}
					}
					break;
				default:
					break;
				}
	            
	            Logger.d(TAG, "managers = " + managerSet);
				// managerSet holds uid strings, not Contact objects.
				pair = new Pair(ls, managerSet);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		}
		return pair;
	}
	
	/**
	 * Uses DEFAULT flags. Input that is not valid Base64 throws IllegalArgumentException.
	 */
	private byte[] decodeBase64(String src) {
        return Base64.decode(src, Base64.DEFAULT);
    }
	
	/*
	 * 解散执行成功，则返回要Display出来的String，否则返回null;
	 */
	public String dissolveRoom(String roomId) {
		// Returns null when the room is unknown locally or the server call fails. Otherwise it
		// returns a message that depends on whether the current user owns the room.
		String result = null;
		RoomEntity newRoom = DatabaseManager.getRoomStore().getRoom(roomId);
		if (newRoom == null) {
			return result;
		}
		//true if current is owner, otherwise quit room.
		boolean amIOwner;
		// Ownership is read through getOwnerId on the store, not from newRoom.ownerId.
		String owner = DatabaseManager.getRoomStore().getOwnerId(roomId);
		String userID = DatabaseManager.getUserId();
		if (userID.equals(owner)) {
			amIOwner = true;
		} else {
			amIOwner = false;
		}
		boolean suc;
		// Only type 300000 uses logoutRoom, and every other type uses logoutMaskroom.
		if (newRoom.roomType == 300000) {
			suc = AppController.getServiceManager().logoutRoom(roomId);
		} else {
			suc = AppController.getServiceManager().logoutMaskroom(roomId);
		}
		if (suc) {
			// Local messages and then the room itself are deleted only after the server call
			// succeeded.
			DatabaseManager.getRoomMessageStore().deleteByRoom(roomId);
			DatabaseManager.getRoomStore().removeAndNotify(newRoom);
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
		// Three outcomes: null when the reply is null, {vote, total} for a "VoteResult" reply, and
		// {0, 0} when the type differs or a JSONException is thrown. style must be numeric, or
		// parseInt throws before any request.
		int[] pair = new int[2]; //如果失败，为null
		JSONObject jsonObject = AppController.getServiceManager().getNoticeVotes(roomId, uuid,
        		Integer.parseInt(style));
		if (jsonObject != null) {
			try {
				String type = jsonObject.getString("type");
				if (type.equals("VoteResult")) {
					// Both values are parsed before either slot is written, so a bad total leaves
					// {0, 0}. NumberFormatException is not caught here.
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
		// Same result shape as getVoteResult, but the call goes through setNoticeZan and the reply
		// type must be "DoVote".
		int[] pair = new int[2]; //如果失败，为null
		JSONObject jsonObject = AppController.getServiceManager().setNoticeZan(roomId, uuid, 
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
	    // Never returns null: an unknown room, a null reply or a type other than "NoticeList" all
	    // give an empty list.
	    List ll = new ArrayList();
		RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomId);
		if (roomEntity == null) {
			return ll;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int style = roomEntity.roomType;
		// uuid and time1 are passed through unchanged to getLastNotice together with the room's
		// type.
		JSONObject jsonObject = AppController.getServiceManager().getLastNotice(roomId,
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
						String isP = object.getString("praise");
						String total = object.getString("total");
						String nonce = object.getString("nonce");
						String key = object.getString("key");
						String content = object.getString("content");
						content = new String(AppController.getServiceManager().
		                        getCrypto().decryptRoomMsg(nonce.getBytes(),
								decodeBase64(roomEntity.publicKey),
								decodeBase64(roomEntity.privateKey),
		                        key, content));
						FeedEntity feedBean = new FeedEntity();
			            feedBean.uuid = uu;
			            feedBean.content = content;
			            feedBean.roomId = roomId;
				        boolean isMy = DatabaseManager.getNoticeStore().exists(uu);
				        if (isMy) {
				            feedBean.unread = DatabaseManager.getNoticeStore().getByUuid(uu).unread;
				        } else {
				            feedBean.unread = false;
				        }
			            // Same decryption and formatting as the top notices, but stale is left
			            // unset.
			            feedBean.time = sdf.format(Long.parseLong(time));
			            if (isP.equals("true")) {
			                feedBean.praise = 1;
			            } else {
			                feedBean.praise = 0;
			            }
			            feedBean.praiseCount = Integer.parseInt(total);
			            ll.add(feedBean);
					}
				}
				// Reversed like the top list, so server [A, B] is returned as [B, A].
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
		// Collects the uid of every entry in the member list without checking any manager flag.
		// Returns null for an unknown room, a null reply, an empty list or a JSONException.
		RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomId);
		if (roomEntity == null) {
			return null;
		}
		JSONObject jsonObject = AppController.getServiceManager().getRoomMembers(
				roomEntity.roomId, roomEntity.roomType);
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
		// Advanced rooms return every entry of the local head store with no server call. Other
		// rooms map each member's maskid to a MaskInfo.
		List pair = null;
		RoomEntity roomEntity = DatabaseManager.getRoomStore().getRoom(roomId);
		if (roomEntity == null) {
			return null;
		}
		if (roomEntity.advance) {
			pair = DatabaseManager.getHeadStore().listAll();
		} else {
			JSONObject jsonObject = AppController.getServiceManager().getRoomMembers(
					roomEntity.roomId, roomEntity.roomType);
			if (jsonObject != null) {
		        Logger.d(TAG, "jsonObject = " + jsonObject);
		        try {
		            JSONArray jarry = jsonObject.getJSONArray("list");
		            if (jarry == null || jarry.length() == 0) {
		                // An empty member list returns null, not an empty list, and a null reply
		                // also ends with null through pair.
		                return null;
		            }
		            List ls = new ArrayList();
		            for (int i = 0; i < jarry.length(); i++) {
		            	JSONObject object = jarry.getJSONObject(i);
	            		if (object != null) {
	            			String maskId = object.getString("maskid");
	            			// Each lookup result is cached in HeadCache under the maskid and added
	            			// to the result as returned by the store.
	            			MaskInfo mask = DatabaseManager.getHeadStore().findByUuid(maskId);
	            			HeadCache.getInstance().put(maskId, mask);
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
		// One room KeyPair is built from the Base64-decoded publicKey argument and reused for
		// every invitee.
		KeyPair keyPairRoom = new KeyPair(Base64.decode(publicKey, Base64.DEFAULT));
		for (int i=0; i<invites.length; i++) {
			MessageEntity beanSuc = null, beanFail = null;
			Contact cbean = DatabaseManager.getContactStore().getByPeerId(invites[i]);
			String displayName = StringUtils.getDisplayName(cbean);
			try {
				// Invitees flagged by needsKeyUpgrade get a failure message without any invite
				// request.
				if (!AppController.getServiceManager().needsKeyUpgrade(invites[i])) {
					// The peer's key is fetched and stored through putPeerKey before inviteToRoom
					// is called.
					Pair inviteKeyPairPeer = AppController.getServiceManager().fetchPeerKey(invites[i]);
					AppController.getServiceManager().putPeerKey(invites[i], inviteKeyPairPeer);
					boolean suc = AppController.getServiceManager().inviteToRoom(roomAddr, nonce, invites[i],
							style, keyPairRoom);
					if (suc) {
						beanSuc = new MessageEntity();
				    	beanSuc.peerId = "-1";
				    	beanSuc.msg = "已对<" + displayName + ">发出邀请";
						beanSuc.status = 200003;
				    	beanSuc.roomId = roomAddr;
				    	beanSuc.direction = "center";
				    	beanSuc.msgTime = String.valueOf(AppState.now());
				    	beanSuc.maskId = -1;
					} else {
						beanFail = new MessageEntity();
						beanFail.peerId = "-1";
						beanFail.msg = "邀请<" + displayName + ">失败";
						beanFail.status = 200003;
						beanFail.roomId = roomAddr;
						// This failure message uses direction "in", while the other messages here
						// use "center".
						beanFail.direction = "in";
						beanFail.msgTime = String.valueOf(AppState.now());
						beanFail.maskId = -1;
					}
				} else {
			    	beanFail = new MessageEntity();
			    	beanFail.peerId = "-1";
			    	beanFail.msg = "邀请<" + displayName + ">失败,对方尚未升级到6.0";
					beanFail.status = 200003;
			    	beanFail.roomId = roomAddr;
			    	beanFail.direction = "center";
			    	beanFail.msgTime = String.valueOf(AppState.now());
					beanFail.maskId = -1;
				}
			} catch (ReportException e) {
				beanFail = new MessageEntity();
				beanFail.peerId = "-1";
				beanFail.msg = "邀请<" + displayName + ">失败";
				beanFail.status = 200003;
				beanFail.roomId = roomAddr;
				beanFail.direction = "center";
				beanFail.msgTime = String.valueOf(AppState.now());
				beanFail.maskId = -1;
			}
			// Each branch sets exactly one of beanSuc and beanFail, so exactly one system message
			// (peer "-1") is saved per invitee.
			DatabaseManager.getRoomMessageStore().saveAndNotify(beanSuc != null ? beanSuc : beanFail);
		}
	}

	/*
	 * 向群主/管理员发送邀请通知，每个结果作为消息保存
	 */
	public void sendInviteToManagers(String roomAddr, String[] adminIds, String guuid, 
			String privateknownAs, String mimeTypes) {
		// The KeyPair is built from the Base64-decoded privateknownAs and shared by all admin
		// requests.
		KeyPair keyPair = new KeyPair(decodeBase64(privateknownAs));
        for (int i = 0; i < adminIds.length; i++) {
        	MessageEntity beanSuc = null, beanFail = null;
        	Contact cbean = DatabaseManager.getContactStore().getByPeerId(adminIds[i]);
        	String displayName = StringUtils.getDisplayName(cbean);
        	try {
        		if (!AppController.getServiceManager().needsKeyUpgrade(adminIds[i])) {
        			// Sends the request through the connection manager with the admin id, the
        			// invitee's display name, the key pair and guuid.
        			if (AppController.getConnectionManager().pullMaskRoom(roomAddr, adminIds[i],
        					displayName, keyPair,
        					guuid)) {
        				beanSuc = new MessageEntity();
        				beanSuc.peerId = "-1";
        				beanSuc.msg = "已向群主/管理员发送对<" + displayName + ">的邀请通知";
        				beanSuc.status = 200003;
        				beanSuc.roomId = roomAddr;
        				beanSuc.direction = "center";
        				beanSuc.msgTime = String.valueOf(AppState.now());
        				beanSuc.maskId = -1;
        			} else {
        				beanFail = new MessageEntity();
        				beanFail.peerId = "-1";
        				beanFail.msg = "向群主/管理员发送对<" + displayName + ">的邀请失败";
        				beanFail.status = 200003;
        				beanFail.roomId = roomAddr;
        				beanFail.direction = "center";
        				beanFail.msgTime = String.valueOf(AppState.now());
        				beanFail.maskId = -1;
        			}
        		} else {
        			beanFail = new MessageEntity();
        			beanFail.peerId = "-1";
        			beanFail.msg = "邀请<" + displayName + ">失败,对方尚未升级到6.0";
        			beanFail.status = 200003;
        			beanFail.roomId = roomAddr;
        			beanFail.direction = "center";
        			beanFail.msgTime = String.valueOf(AppState.now());
        			beanFail.maskId = -1;
        		}
        	} catch (ReportException e) {
        		beanFail = new MessageEntity();
        		beanFail.peerId = "-1";
        		beanFail.msg = "邀请<" + displayName + ">失败";
        		beanFail.status = 200003;
        		beanFail.roomId = roomAddr;
        		beanFail.direction = "center";
        		beanFail.msgTime = String.valueOf(AppState.now());
        		beanFail.maskId = -1;
        	}
        	// As in inviteMembers, exactly one result message is saved per admin id.
        	DatabaseManager.getRoomMessageStore().saveAndNotify(beanSuc != null ? beanSuc : beanFail);
        }
	}

	/**
	 * Replaces the whole room table: clearAll and every save run inside one transaction on the
	 * peer database. If anything throws, endTransaction runs without setTransactionSuccessful, and
	 * changes made through that database roll back. Every element must be a RoomEntity, or the
	 * cast throws.
	 */
	public void saveRooms(List list) {
        SQLiteDatabase db = DatabaseManager.getPeerDb().getDatabase();
        db.beginTransaction();
        try {
            DatabaseManager.getRoomStore().clearAll();
            for (int i = 0; i < list.size(); i++) {
                RoomEntity roomEntity = (RoomEntity) list.get(i);
                roomEntity.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
	
	/**
	 * 解析当前用户的普通群/匿名群列表
	 */
	private List parseRoomList(JSONObject jsonObject) {
		Logger.d(TAG, "jsonObject = " + jsonObject);
        // These values are declared outside the loop, so each entry starts with what the previous
        // entry left until it reassigns them. For a 300000 list maskid stays null.
        String maskid = null, privateknownAs = null, publicknownAs = null;
        int style = 300000;
        boolean advanced = false, allowhcange = false;
        List list = new ArrayList();
        ApiClient sm = AppController.getServiceManager();
        // The decrypted password is the secret for every room's key-pair decryption.
        String code = Preferences.getInstance().getDecryptedPassword();
        if (jsonObject != null) {
        	try {
        		String type = jsonObject.getString("type");
        		// "MyRoomList" gives style 300000 and "MaskroomList" gives 300001. Any other type
        		// keeps 300000.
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
        				// The local names are crossed relative to the JSON keys: subjectkey holds
        				// "subject.nonce" and is passed as the nonce bytes, and subjectkeynonce
        				// holds "subject.key" and is passed as the key.
        				String subjectkey = object.getString("subject.nonce");
        				String subjectkeynonce = object.getString("subject.key");
        				String privateKey = object.getString("private");
        				String publicKey = object.getString("public");
        				byte[] subjectName;
        				try {
        					// The key pair is re-encoded with commons-codec Base64, which adds no
        					// line breaks, before being stored on the RoomEntity.
        					KeyPair keyPair = sm.decryptKeyPair(nonce, code, publicKey, privateKey);
        					if (keyPair != null) {
        						Logger.c(TAG, "decryptFile room keypair success...");
        						publicknownAs = new String(org.apache.commons.codec.binary.Base64.encodeBase64(keyPair.getPublicKey().toBytes()));
        						privateknownAs = new String(org.apache.commons.codec.binary.Base64.encodeBase64(keyPair.getPrivateKey().toBytes()));
        					} else {
        						Logger.b(TAG, "get room keys failed...");
        					}
        					subjectName = sm.getCrypto().decryptRoomMsg(subjectkey.getBytes(), 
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
                        // For mask rooms, advanced is true only when level is "advanced", and
                        // allowhcange is true unless the value is "false". Empty values leave both
                        // false.
                        if (style == 300001) {
                        	advanced = false;
                        	allowhcange = false;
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

                        // Defaults to 1. The server status is parsed, and any number other than 0
                        // or 1 becomes 1. Integer.valueOf throws NumberFormatException for null or
                        // non-numeric text, which also keeps 1.
                        int superManager = 1;
                        try {
                        	superManager = Integer.valueOf(
                                    AppController.getServiceManager().getRoomStatus(roomId, style));
                            if (superManager != 0 && superManager != 1) {
                                superManager = 1;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (Throwable th) {
                            throw th;
                        }
                        // recentMsg starts empty, and buildRoom applies the server time offset to
                        // time.
                        RoomEntity bean = buildRoom(roomId, owner, roomSubject, "",
                                time, style, superManager, maskid,
                                allowhcange, advanced, 
                                privateknownAs, publicknownAs, nonce);
                        Logger.d(TAG, "群消息提醒：：" + bean.roomId + ":" + superManager);
        				list.add(bean);
        			}
                }
                // This loop only logs the collected room ids.
                for (int i = 0; i < list.size(); i++) {
                    RoomEntity bean2 = (RoomEntity) list.get(i);
                    Logger.c(TAG, "room id = " + bean2.roomId);
                }
        	} catch (JSONException e) {
        		e.printStackTrace();
        		return null;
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
		// Takes effect only while recoverRooms is running, since recoverRooms clears the flag when
		// it starts.
		cancelled = new Boolean[] {Boolean.TRUE};
	}

	/**
	 * 获取所有群（包括普通群和匿名群）
	 */
	public void recoverRooms() {
		// Resetting at the start means a cancel issued before this call is ignored.
		cancelled = new Boolean[] {Boolean.FALSE};
		failCount = 0;
        List list = new LinkedList();
		try {
			/**
	         * 普通群
	         */
	        JSONObject jsonObject0 = AppController.getServiceManager().getMyRooms();
	        // Cancellation is checked after each network call and before every write, so a
	        // cancelled run never touches the room table.
	        if (cancelled[0]) {
	        	Logger.a(TAG, "cancel recovery room list -> 1");
	        	return;
	        }
	        // An early return inside the try skips the failure count update at the end, so the
	        // stored count stays as it was.
	        if (jsonObject0 == null) {
	        	return;
	        }
	        // A null parse result (JSON error) stops recovery without saving.
	        List rooms0 = parseRoomList(jsonObject0);
	        if (rooms0 == null) {
	        	return;
	        }
	        list.addAll(rooms0);
	        if (cancelled[0]) {
	        	Logger.a(TAG, "cancel recovery room list -> 2");
	        	list.clear();
	        	return;
	        }
	        /**
	         * 匿名群
	         */
	        JSONObject jsonObject1 = AppController.getServiceManager().getMyMaskrooms();
	        if (cancelled[0]) {
	        	Logger.a(TAG, "cancel recovery room list -> 3");
	        	return;
	        }
	        // The mask room list is optional: a null reply keeps only the ordinary rooms.
	        if (jsonObject1 != null) {
	        	List rooms1 = parseRoomList(jsonObject1);
	        	if (rooms1 == null) {
	        		return;
	        	}
	        	list.addAll(rooms1);
			}
	        if (cancelled[0]) {
	        	Logger.a(TAG, "cancel recovery room list -> 4");
	        	list.clear();
	        	return;
	        }
			// Rooms already stored keep their local updateTime, when non-empty, and their
			// recentMsg. The offset-adjusted server time from buildRoom is only kept for new
			// rooms.
			for (int i=0; i<list.size(); i++) {
				if (cancelled[0]) {
		        	Logger.a(TAG, "cancel recovery room list -> 5");
		        	list.clear();
		        	return;
		        }
				RoomEntity room = (RoomEntity) list.get(i);
				RoomEntity newBean = DatabaseManager.getRoomStore().getRoom(room.roomId);
                if (newBean != null) {
                    if (!TextUtils.isEmpty(newBean.updateTime)) {
                        room.updateTime = newBean.updateTime;
                    }
                    room.recentMsg = newBean.recentMsg;
                }
			}
			if (cancelled[0]) {
	        	Logger.a(TAG, "cancel recovery room list -> 6");
	        	list.clear();
	        	return;
	        }

			// saveRooms clears the table first, so rooms that are not on the server lists
			// disappear locally.
			saveRooms(list);
		} catch (ReportException e) {
			e.printStackTrace();
		}
        DatabaseManager.getProfile().setDecryptFailedCount(failCount);
	}

	/*
	 * 将标签Base64编码后以"|"连接
	 */
	public String encodeTags (String roomId, List ls) {
		// Each name is Base64-encoded with DEFAULT flags, which end the output with a newline.
		// Names "a" and "b" give "YQ==\n|Yg==\n|" before the last "|" is removed. The Base64
		// alphabet has no "|", so the separator is unambiguous. An empty list returns "".
		StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ls.size(); i++) {
            RoomAlias tbean = (RoomAlias)ls.get(i);
            String s = new String(Base64.encode(tbean.name.getBytes(), Base64.DEFAULT));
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
        // The regex escapes "|" so it splits literally, and split drops trailing empty pieces.
        // "YQ==\n|Yg==\n" decodes back to names "a" and "b". A piece that is not valid Base64
        // makes Base64.decode throw IllegalArgumentException.
        String[] tagarray = nullableTag.split("\\|");
        for (int i = 0; i < tagarray.length; i++) {
            String s = tagarray[i];
            Logger.d(TAG, "tag = " + s);
            RoomAlias tmodel = new RoomAlias();
            tmodel.roomId = roomAddr;
            tmodel.name = new String(Base64.decode(s.getBytes(), Base64.DEFAULT));
            tbelist.add(tmodel);
        }
        return tbelist;
	}

}
