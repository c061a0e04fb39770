/*
 * Turns a room's message list into chat rows for a ListView and keeps the visible rows in step
 * with later changes. getView recycles one row layout per message and binds it in three steps:
 * selection checkbox and bubble side (incoming, outgoing or centred), then the time header, then a
 * content view chosen by message type (text, voice, image, file, notice or question). Each frame
 * is tagged with its bound MessageEntity. The public refresh and onFileProgress methods scan only
 * the rows on screen, using headerOffset and visibleCount, which must match the ListView's first
 * data row and its visible children. Shared state such as select mode, checked ids, the playing
 * voice id and the time cache is kept here for the listeners built with this adapter.
 */
package org.rennenix.mixun.ui.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.view.ActionMode;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.rennenix.mixun.R;
import org.rennenix.mixun.audio.AudioPlayer;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapCache;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.FeedEntity;
import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.data.model.MaskInfo;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.ui.custom.ChatPanel;
import org.rennenix.mixun.ui.widget.ClickableMovementMethod;
import org.rennenix.mixun.ui.widget.CircleImageView;
import org.rennenix.mixun.util.AvatarImageHelper;
import org.rennenix.mixun.util.DeviceUtils;
import org.rennenix.mixun.util.EmojiParser;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.StringUtils;
import org.rennenix.mixun.util.TimeUtils;

/**
 * Every listener field below is built with a reference to this adapter, so the listeners can read
 * its package-private fields such as messages, checkedIds, selectMode and playingMessageId.
 */
public class ChatListAdapter extends BaseAdapter {

	public static final String TAG = ChatListAdapter.class.getSimpleName();


	/**
	 * Text size for message bodies, read once from the profile when the adapter is built, so a
	 * later profile change is only seen by a new adapter.
	 */
	private int messageTextSize;


	RoomEntity roomInfo;
	private LayoutInflater inflater;
	List<MessageEntity> messages;
	Context context;
	ListView listView;
	RoomChatActivity roomActivity;
	boolean isOwner;
	private ChatPanel chatPanel;
	AudioPlayer audioPlayer;
	boolean isVoicePlaying;

	private final View.OnClickListener retryClickListener =new ResendMessageClickListener(this);

	/**
	 * Maps a list position to a MessageKey holding that message's parsed msgTime; positions go
	 * stale when the list changes, which is why setMessages and notifyDataSetChanged clear it.
	 */
	private SparseArray timeCache = new SparseArray();

	/**
	 * Messages ticked in select mode, keyed by rowId; bindMessageCommon reads it to restore each
	 * recycled checkbox.
	 */
	Map<Long, MessageEntity> checkedIds = new HashMap<Long, MessageEntity>();

	private final View.OnClickListener contentClickListener =new CloudFileClickListener(this);

	private final View.OnClickListener questionClickListener =new QuestionListClickListener(this);

	private final View.OnClickListener textClickListener =new QuestionItemClickListener(this);

	private final View.OnClickListener fileOpenListener =new FileListClickListener(this);

	private final View.OnClickListener noticeClickListener =new NoticeDetailClickListener(this);

	protected Drawable loadDrawable(int resId) {
		return this.context.getResources().getDrawable(resId);
	}

	public ChatPanel getChatPanel() {
		return chatPanel;
	}

	public void setChatPanel(ChatPanel chatPanel) {
		this.chatPanel = chatPanel;
	}

	/**
	 * Rebinds the on-screen question rows whose poll id is pollId. Child i of the ListView is
	 * matched with adapter position headerOffset + i, so both fields must describe the current
	 * scroll state or the wrong row is compared.
	 */
	public void refreshQuestion(String pollId) {
		for(int i=0;i<this.visibleCount;i++){
			MessageEntity bean = (MessageEntity) getItem(this.headerOffset+i);
			if(bean.msgType == 100005){
				View childView = this.listView.getChildAt(i);
				if(childView!=null){
					Object tag = childView.getTag();
					if(tag != null && tag instanceof ViewHolder){
						ViewHolder holder = (ViewHolder)childView.getTag();

						// The frame's tag is the MessageEntity last bound to this row by
						// bindMessageCommon, so the id check uses the bean the row really shows.
						MessageEntity child = (MessageEntity) holder.frameLayout.getTag();
						if (child == null) {
							continue;
						}

						if (child.extra.equals(pollId)) {
							bindQuestion(holder, bean);
						}
					} 
				}
			}
		}
	}

	/**
	 * Same scan as refreshQuestion, but for file messages (type 100001) whose extra equals fileId,
	 * rebuilding their file view.
	 */
	public void refreshFile(String fileId) {
		for(int i=0;i<this.visibleCount;i++){
			MessageEntity bean = (MessageEntity) getItem(this.headerOffset+i);
			if(bean.msgType == 100001){
				View childView = this.listView.getChildAt(i);
				if(childView!=null){
					Object tag = childView.getTag();
					if(tag != null && tag instanceof ViewHolder){
						ViewHolder holder = (ViewHolder)childView.getTag();

						MessageEntity child = (MessageEntity) holder.frameLayout.getTag();
						if (child == null) {
							continue;
						}

						if (child.extra.equals(fileId)) {
							bindFile(holder, bean);
						}
					} 
				}
			}
		}
	}

	/**
	 * Same scan as refreshQuestion, but for notice messages (type 100006) whose extra equals
	 * noticeId.
	 */
	public void refreshNotice(String noticeId) {
		for(int i=0;i<this.visibleCount;i++){
			MessageEntity bean = (MessageEntity) getItem(this.headerOffset+i);
			if(bean.msgType == 100006){
				View childView = this.listView.getChildAt(i);
				if(childView!=null){
					Object tag = childView.getTag();
					if(tag != null && tag instanceof ViewHolder){
						ViewHolder holder = (ViewHolder)childView.getTag();

						MessageEntity child = (MessageEntity) holder.frameLayout.getTag();
						if (child == null) {
							continue;
						}

						if (child.extra.equals(noticeId)) {
							bindNotice(holder, bean);
						}
					} 
				}
			}
		}
	}

	void appendMention(MessageEntity bean, int roomType) {
		String name = "";
		String id = "";
		// room type 300000 shows senders by contact instead of by mask
		if (roomType == 300000) {
			Contact contact = DatabaseManager.getContactStore().getByPeerId(bean.peerId);
			if (contact != null) {
				name = StringUtils.getDisplayName(contact);
				id = bean.peerId;
			}else{
				id = bean.peerId;
				contact = DatabaseManager.getContactStore().getByPeerId(bean.peerId);
				if(contact == null)
					name = bean.peerId;
				else{
					name = contact.remark;
					if(name.equals("")){
						name = contact.userName;
					}
				}
			}
		} else {
			// Non-contact rooms mention the sender by mask name; since id starts empty, id ends up
			// equal to that name.
			name = DatabaseManager.getHeadStore().getNameByUuid(String.valueOf(bean.maskId));
			id += name;
		}
		Logger.info(TAG, "@TA: " + name);
		TextView bitmapText = new TextView(context);
		bitmapText.setText("@" + name + " ");
		bitmapText.setPadding(6, 4, 6, 4);
		bitmapText.setTextSize(18);
		bitmapText.setGravity(Gravity.CENTER);

		// The TextView is never attached to a window, so it is measured and laid out by hand here;
		// without this the drawing cache would have no size to render into.
		bitmapText.setDrawingCacheEnabled(true);
		bitmapText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		bitmapText.layout(0, 0, bitmapText.getMeasuredWidth(), bitmapText.getMeasuredHeight());
		Bitmap bitmap = bitmapText.getDrawingCache();
		ImageSpan span = new ImageSpan(context, bitmap);
		SpannableString str = new SpannableString("@" + id + " ");
		// The span runs from 0 to id.length() + 2, the whole "@id " string; for id "alice" that is
		// 7 characters, so the chip hides the raw id completely.
		str.setSpan(span, 0, id.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		getChatPanel().getContent().append(str);
	}

	/**
	 * Opens the mask role page for a message's sender. Changing is allowed only when the room
	 * allows it and the sender is the current user, except that the owner may always change.
	 */
	void openMaskInfo(MessageEntity bean, boolean isMyself) {
		boolean allowChange = roomInfo.allowChange;
		if (!isMyself) {
			allowChange = false;
		}

		if (isOwner) {
			allowChange = true;
		}

		Intent intent = new Intent();
		intent.putExtra("roomid", roomInfo.roomId);
		intent.putExtra("roommaskid", bean.maskId);
		intent.putExtra("peerid", bean.peerId);
		intent.putExtra("allowchange", allowChange);
		intent.putExtra("ismyself", isMyself);
		intent.putExtra("isowner", isOwner);
		intent.setClass(context, MaskRoleInfoActivity.class);
		context.startActivity(intent);
	}

	private final View.OnLongClickListener longClickListener = new ItemLongClickListener(this); 

	private final View.OnClickListener imageClickListener = new ImageClickListener(this);

	/**
	 * Looks up every sub-view of the shared row layout once, so recycled rows reuse these
	 * references instead of searching again.
	 */
	private ViewHolder createViewHolder(View view) {
		ViewHolder holder = new ViewHolder(this);
		holder.headerLayout = (LinearLayout) view.findViewById(R.id.ll_root_view);
		holder.contentLayout = (RelativeLayout) view.findViewById(R.id.rl_container_view);
		holder.bottomLayout = (LinearLayout) view.findViewById(R.id.ll_content_view);
		holder.frameLayout = (FrameLayout) view.findViewById(R.id.fl_frame_view);
		holder.nameText = (TextView) view.findViewById(R.id.tv_msg_time);
		holder.detailText = (TextView) view.findViewById(R.id.tv_sys_msg);
		holder.avatar = (CircleImageView) view.findViewById(R.id.iv_left_icon);
		holder.secondAvatar = (CircleImageView) view.findViewById(R.id.iv_right_icon);
		holder.countText = (TextView) view.findViewById(R.id.tv_in_name);
		holder.senderText = (TextView) view.findViewById(R.id.tv_left_status);
		holder.contentText = (TextView) view.findViewById(R.id.tv_right_status);
		holder.loadingBar = (ProgressBar) view.findViewById(R.id.pb_left_sending);
		holder.refreshBar = (ProgressBar) view.findViewById(R.id.pb_right_sending);
		holder.emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_talk_layout);
		holder.dateText = (TextView) view.findViewById(R.id.tv_talk_content);
		holder.toolbarLayout = (RelativeLayout) view.findViewById(R.id.ll_item_check);
		holder.checkBox = (CheckBox) view.findViewById(R.id.cb_item_check);
		return holder;
	}

	/**
	 * The context must be a RoomChatActivity, because it is cast to one here and a different
	 * context throws ClassCastException.
	 */
	public ChatListAdapter(Context context,ListView listView,  RoomEntity roomInfo) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.roomInfo = roomInfo;
		this.messageTextSize = DatabaseManager.getProfile().getTextSize();
		this.listView = listView;
		this.roomActivity = (RoomChatActivity) this.context;
	}

	/**
	 * Binds the parts every row shares, then hands off by direction. A direction other than "in",
	 * "out" or "center" leaves the bubble layout as the recycled row had it.
	 */
	private void bindMessageCommon(ViewHolder holder, MessageEntity bean) {
		// The new listener is attached before setChecked, so restoring the ticked state below also
		// reports this bean to SelectCheckChangeListener.
		holder.checkBox.setOnCheckedChangeListener(new SelectCheckChangeListener(this, bean));
		if (selectMode) {
			// The checkbox is removed and re-added in both modes so the toolbar always holds
			// exactly that one child, whatever the recycled row contained.
			holder.toolbarLayout.removeAllViews();
			holder.checkBox.setVisibility(View.VISIBLE);
			if (checkedIds.keySet().contains(bean.rowId)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			holder.toolbarLayout.addView(holder.checkBox);
			// In select mode the bubble is disabled so taps go to the checkbox instead of opening
			// content.
			holder.frameLayout.setEnabled(false);
		} else {
			holder.toolbarLayout.removeAllViews();
			holder.checkBox.setVisibility(View.GONE);
			holder.toolbarLayout.addView(holder.checkBox);
			holder.frameLayout.setEnabled(true);
		}

		// Later refresh passes and the content binders rely on this tag to know which message the
		// row shows.
		holder.frameLayout.setTag(bean);
		holder.frameLayout.setOnLongClickListener(longClickListener);

		if ("in".equals(bean.direction)) {
			bindInMessage(holder, bean);
		} else if ("out".equals(bean.direction)) {
			bindOutMessage(holder, bean);
		} else if ("center".equals(bean.direction)) {
			bindCenterMessage(holder, bean);
		}
	}

	/**
	 * Decides whether a row shows its time header by comparing its msgTime with the row above. A
	 * position with no cached neighbour falls back to messages.get(position - 1), and position 0
	 * always shows the time.
	 */
	private void updateTimeVisibility(ViewHolder holder, MessageEntity bean, int position) {
		String dateString = TimeUtils.formatTimestamp(bean.msgTime);
		holder.nameText.setVisibility(View.GONE);
		holder.nameText.setText(dateString);
		MessageKey msgKey = (MessageKey) timeCache.get(position);
		if (msgKey == null) {
			msgKey = new MessageKey(this);
			// msgTime is stored as text and parsed to a long here; a non-numeric value throws
			// NumberFormatException and breaks getView.
			msgKey.messageId = Long.parseLong(bean.msgTime);
			timeCache.put(position, msgKey);
		}
		// the time is shown when it is more than 30 seconds after the previous message
		MessageKey preKey = (MessageKey) timeCache.get(position - 1);
		if (preKey != null) {
			// Example: previous 1000000, current 1031000 gives a gap of 31000, above 30000, so the
			// header is shown; a gap of exactly 30000 hides it.
			if (msgKey.messageId - preKey.messageId > 30000) {
				holder.nameText.setVisibility(View.VISIBLE);
			} else {
				holder.nameText.setVisibility(View.GONE);
			}
		} else {
			if (position == 0) {
				holder.nameText.setVisibility(View.VISIBLE);
			} else {
				// This fallback key is built only for the comparison and is not cached, so the
				// list lookup repeats until the previous position is bound.
				preKey = new MessageKey(this);
				if (position > 0) {
					MessageEntity preBean = (MessageEntity) messages.get(position - 1);
					preKey.messageId = Long.parseLong(preBean.msgTime);

					if (msgKey.messageId - preKey.messageId > 30000) {
						holder.nameText.setVisibility(View.VISIBLE);
					} else {
						holder.nameText.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Lays out an incoming bubble on the left: background by type, left avatar shown, right avatar
	 * kept INVISIBLE so it still takes space, and status views hidden until a content binder shows
	 * them.
	 */
	private void bindInMessage(ViewHolder holder, MessageEntity bean) {
		switch (bean.msgType) {
		case 100006:
			holder.frameLayout.setBackgroundResource(R.drawable.selector_chat_notice_in_bg);
			break;
		case 100005:
			holder.frameLayout.setBackgroundResource(R.drawable.selector_chat_question_in_bg);
			break;
		default:
			holder.frameLayout.setBackgroundResource(R.drawable.selector_chat_in_bg);
			break;
		}

		holder.detailText.setVisibility(View.GONE);

		holder.bottomLayout.setVisibility(View.VISIBLE);
		holder.contentLayout.setGravity(Gravity.LEFT);
		holder.bottomLayout.setGravity(Gravity.LEFT);

		holder.avatar.setVisibility(View.VISIBLE);
		holder.secondAvatar.setVisibility(View.INVISIBLE);

		holder.loadingBar.setVisibility(View.GONE);
		holder.refreshBar.setVisibility(View.GONE);
		holder.senderText.setVisibility(View.GONE);
		holder.contentText.setVisibility(View.GONE);
		holder.countText.setVisibility(View.VISIBLE);
		holder.avatar.setTag(bean);

		if (300000 == roomInfo.roomType) {

			// A peer id of "-1" marks a system sender; notices get the notice icon and no name,
			// anything else is labelled as system with the admin avatar. Avatar listeners are
			// cleared so recycled ones do not leak in.
			if ("-1".equals(bean.peerId)) {
				if(100006 == bean.msgType){
					holder.countText.setVisibility(View.GONE);
					holder.avatar.setImageResource(R.drawable.notice_icon);
					holder.avatar.setOnClickListener(null);
					holder.avatar.setOnLongClickListener(null);
				}else {
					holder.countText.setText("系统");
					holder.avatar.setImageResource(R.drawable.admin_avatar);
					holder.avatar.setOnClickListener(null);
					holder.avatar.setOnLongClickListener(null);
				}
			} else {
				Contact contact = DatabaseManager.getContactStore().getByPeerId(bean.peerId);
				if (contact != null) {
					// Avatar is loaded from the file cache by the contact's head hash; a miss just
					// shows the default image, with no download queued in this branch.
					Bitmap bitmap = BitmapFileCache.getInstance().loadBitmap(contact.headHash);
					if (bitmap != null) {
						holder.avatar.setImageBitmap(bitmap);
					} else {

						holder.avatar.setImageResource(R.drawable.default_avatar);

					}

					final String peerId = bean.peerId;
					holder.avatar.setOnClickListener(new ContactDetailClickListener(this, peerId));

					holder.avatar.setOnLongClickListener(new MessageLongPressMenuListener(this));
					String name = StringUtils.getDisplayName(contact);
					holder.countText.setText(name);
				} else {
					holder.avatar.setImageResource(R.drawable.default_avatar);
					holder.avatar.setOnClickListener(null);
					holder.avatar.setOnLongClickListener(null);
					holder.countText.setText(bean.peerId);
				}
			}
		} else {

			// A mask id of -1 plays the same system-sender role in mask rooms that peer id "-1"
			// plays in contact rooms.
			if (-1 == bean.maskId) {
				if(100006 == bean.msgType){
					holder.countText.setVisibility(View.GONE);
					holder.avatar.setImageResource(R.drawable.notice_icon);
					holder.avatar.setOnClickListener(null);
					holder.avatar.setOnLongClickListener(null);
				}else {
					holder.countText.setText("系统");
					holder.avatar.setImageResource(R.drawable.admin_avatar);
					holder.avatar.setOnClickListener(null);
					holder.avatar.setOnLongClickListener(null);
				}
			} else {
				Logger.warn(TAG, "bean.maskId = " + bean.maskId);
				MaskInfo maskBean = DatabaseManager.getHeadStore().findByUuid(String.valueOf(bean.maskId));
				if (maskBean != null) {
					Bitmap bm = null;
					if (maskBean != null) {
						bm = BitmapFileCache.getInstance().loadBitmap(maskBean.maskHead);
					}

					// The mask head is not cached yet, so the default is shown and the mask is
					// queued for fetching; the row updates when it is rebound later.
					if (bm == null) {
						holder.avatar.setImageResource(R.drawable.default_avatar);
						AvatarImageHelper.queueMask(bean.maskId);
						AvatarImageHelper.processQueue();
					} else {
						holder.avatar.setImageBitmap(bm);
					}
					holder.avatar.setOnClickListener(new MessageSelectClickListener(this, bean));
					holder.avatar.setOnLongClickListener(new MessageLongPressOptionListener(this));

					String name = maskBean.maskName;
					RoomChatActivity activity = (RoomChatActivity) this.context;

					// owner and admins see the contact name unless the room is anonymous
					if ((isOwner || activity.isManager()) && !roomInfo.advance) {
						Contact contact = DatabaseManager.getContactStore().getByPeerId(bean.peerId);
						if (contact != null) {
							name = StringUtils.getDisplayName(contact);
						}
					}
					Logger.warn(TAG, "final name is " + name);
					holder.countText.setText(name);
				} else {
					holder.avatar.setImageResource(R.drawable.default_avatar);
					holder.avatar.setOnClickListener(null);
					holder.avatar.setOnLongClickListener(null);
					holder.countText.setText("");
					AvatarImageHelper.queueMask(bean.maskId);
					AvatarImageHelper.processQueue();
				}
			}
		}
	}

	/**
	 * Picks the content view by message type. The frame's click listener is cleared first so a
	 * recycled row never keeps one from another type; unknown types leave the frame's old children
	 * in place.
	 */
	private void bindContent(ViewHolder holder, MessageEntity bean, int position) {
		holder.frameLayout.setOnClickListener(null);
		switch (bean.msgType) {
		case 100000:
			bindTextMessage(holder, bean);
			break;
		case 100002:

			bindVoice(holder, bean, position);
			break;
		case 100004:

			bindImage(holder, bean);
			break;
		case 100001:

			bindFile(holder, bean);
			break;
		case 100006:

			bindNotice(holder, bean);
			break;
		case 100005:

			bindQuestion(holder, bean);
			break;
		default:
			break;
		}
	}

	/**
	 * Logs a readable name for a file transfer state; the labels here are the names the other
	 * methods' state cases rely on.
	 */
	private void logFileState(int state) {
		switch (state) {
		case 300002:
			Logger.error(TAG, "state = FILE_UPLOAD_READY");
			break;

		case 300001:
			Logger.error(TAG, "state = FILE_UPLOAD_ENCRYPT");
			break;

		case 300003:
			Logger.error(TAG, "state = FILE_UPLOAD_PROCESS");
			break;

		case 300005:
			Logger.error(TAG, "state = FILE_UPLOAD_SUCCESS");
			break;

		case 300006:
			Logger.error(TAG, "state = FILE_UPLOAD_FAILED");
			break;

		case 300050:
			Logger.error(TAG, "state = FILE_UPLOAD_SAVE");
			break;

		case 300051:
			Logger.error(TAG, "state = FILE_UPLOAD_SEND");
			break;

		case 300011:
			Logger.error(TAG, "state = FILE_DOWNLOAD_SUCCESS");
			break;

		case 300012:
			Logger.error(TAG, "state = FILE_DOWNLOAD_FAILED");
			break;

		case 300015:
			Logger.error(TAG, "state = FILE_DOWNLOAD_SAVE");
			break;
		default:
			Logger.error(TAG, "state = " + state);
			break;
		}
	}

	/**
	 * Lays out an outgoing bubble on the right, mirroring bindInMessage: left avatar INVISIBLE,
	 * sender name hidden, and the user's own avatar taken from the profile in contact rooms or
	 * from the sender's mask in others.
	 */
	private void bindOutMessage(ViewHolder holder, MessageEntity bean) {
		switch (bean.msgType) {
		case 100006:
			holder.frameLayout.setBackgroundResource(R.drawable.selector_chat_notice_out_bg);
			break;
		case 100005:
			holder.frameLayout.setBackgroundResource(R.drawable.selector_chat_question_out_bg);
			break;
		default:
			holder.frameLayout.setBackgroundResource(R.drawable.selector_chat_out_bg);
			break;
		}

		holder.detailText.setVisibility(View.GONE);

		holder.bottomLayout.setVisibility(View.VISIBLE);
		holder.bottomLayout.setGravity(Gravity.RIGHT);

		holder.avatar.setVisibility(View.INVISIBLE);
		holder.secondAvatar.setVisibility(View.VISIBLE);

		holder.loadingBar.setVisibility(View.GONE);
		holder.refreshBar.setVisibility(View.GONE);
		holder.senderText.setVisibility(View.GONE);
		holder.contentText.setVisibility(View.GONE);
		holder.countText.setVisibility(View.GONE);

		if (300000 == roomInfo.roomType) {
			Bitmap bitmap = DatabaseManager.getProfile().getHeadBitmap();
			if (bitmap != null) {
				holder.secondAvatar.setImageBitmap(bitmap);
			} else {
				holder.secondAvatar.setImageResource(R.drawable.default_avatar);
			}
			holder.secondAvatar.setOnClickListener(new MyInfoClickListener(this));
		} else {
			Logger.warn(TAG, "maskid = " + bean.maskId);
			MaskInfo maskBean = DatabaseManager.getHeadStore().findByUuid(String.valueOf(bean.maskId));
			Logger.warn(TAG, "maskBean = " + maskBean);
			Bitmap bm = null;
			if (maskBean != null) {
				bm = BitmapFileCache.getInstance().loadBitmap(maskBean.maskHead);
			}

			if (bm == null) {
				holder.secondAvatar.setImageResource(R.drawable.default_avatar);
				AvatarImageHelper.queueMask(bean.maskId);
				AvatarImageHelper.processQueue();
			} else {
				holder.secondAvatar.setImageBitmap(bm);
			}

			holder.secondAvatar.setOnClickListener(new MessageSelectAllClickListener(this, bean));
		}
	}

	/**
	 * Builds the voice bubble. Only the row whose rowId equals playingMessageId while
	 * isVoicePlaying is set runs the animated icon; every other row shows the still icon, so
	 * rebinding after playback stops resets the icon.
	 */
	private void bindVoice(ViewHolder holder, MessageEntity bean, int position) {
		holder.frameLayout.removeAllViews();
		View childView = inflater.inflate(R.layout.chat_list_item_voice, null);
		holder.thumbView = (ImageView) childView.findViewById(R.id.btn_voice_in);
		holder.statusIcon = (ImageView) childView.findViewById(R.id.btn_voice_out);
		holder.sizeText = (TextView) childView.findViewById(R.id.tv_voice_time);
		// extra holds the voice file record; formatDuration reads its duration from extra.content.
		ExtraRecord extra = DatabaseManager.getFileExtraStore().findByFileId(bean.extra);

		if ("in".equals(bean.direction)) {
			holder.thumbView.setVisibility(View.VISIBLE);
			holder.statusIcon.setVisibility(View.GONE);
			if (isVoicePlaying && playingMessageId == bean.rowId) {
				holder.thumbView.setImageResource(R.anim.voice_in_anim);
				AnimationDrawable anim = (AnimationDrawable) holder.thumbView.getDrawable();
				anim.start();
			} else {
				holder.thumbView.setImageResource(R.drawable.chat_item_voice_in_playing);
			}
		} else {
			holder.thumbView.setVisibility(View.GONE);
			holder.statusIcon.setVisibility(View.VISIBLE);
			if (isVoicePlaying && playingMessageId == bean.rowId) {
				holder.statusIcon.setImageResource(R.anim.voice_out_anim);
				AnimationDrawable anim = (AnimationDrawable) holder.statusIcon.getDrawable();
				anim.start();
			} else {
				holder.statusIcon.setImageResource(R.drawable.chat_item_voice_out_playing);
			}
		}

		if (extra != null) {
			holder.sizeText.setText(formatDuration(extra.content));
		}

		// Position is recorded on the bean only when external storage is mounted; the same bean is
		// already the frame's tag from bindMessageCommon.
		if (DeviceUtils.isExternalStorageMounted()) {
			bean.position = position;
			holder.frameLayout.setTag(bean);
		}

		holder.frameLayout.addView(childView);
		// Runs after the child is added so the state pass can set the frame's click listener and
		// status views on the finished bubble.
		updateVoiceState(holder, bean);
	}

	/**
	 * Returns null when the context is gone, so callers formatting the result must cope with a
	 * null pattern.
	 */
	String getResString(int id) {
		if (this.context != null) {
			return this.context.getString(id);
		}
		return null;
	}

	/**
	 * Centred rows show only the detail text; the bubble, both avatars and every status view are
	 * hidden, and bindTextMessage fills the text.
	 */
	private void bindCenterMessage(ViewHolder holder, MessageEntity bean) {
		holder.detailText.setVisibility(View.VISIBLE);

		holder.bottomLayout.setVisibility(View.GONE);
		holder.avatar.setVisibility(View.GONE);
		holder.secondAvatar.setVisibility(View.GONE);

		holder.loadingBar.setVisibility(View.GONE);
		holder.refreshBar.setVisibility(View.GONE);
		holder.senderText.setVisibility(View.GONE);
		holder.contentText.setVisibility(View.GONE);
		holder.countText.setVisibility(View.GONE);

	}

	/**
	 * Text bubbles reuse the row's own emptyLayout as the frame's child, moving it there after
	 * removeAllViews, rather than inflating a new view.
	 */
	private void bindTextMessage(ViewHolder holder, MessageEntity bean) {
		if ("center".equals(bean.direction)) {

			holder.detailText.setText(bean.msg);
		} else {
			holder.frameLayout.removeAllViews();
			holder.dateText.setTextSize(messageTextSize);
			holder.dateText.setHint("");

			// Text is first processed with the room type, then emoji are turned into spans;
			// ClickableMovementMethod lets links in those spans take taps.
			SpannableStringBuilder builder = EmojiParser.parse(EmojiParser.parseText(bean.msg, this.roomInfo.roomType), context);

			holder.dateText.setMovementMethod(ClickableMovementMethod.getInstance());
			holder.dateText.setText(builder);

			holder.dateText.setTextColor(Color.parseColor("#000000"));

			// Status 200001 shows the sender-side action view with its listener; 200003 and 200005
			// only keep the loading bar hidden, and other statuses leave the views as the
			// direction binder set them.
			switch (bean.status) {
			case 200001:
				holder.loadingBar.setVisibility(View.GONE);
				holder.senderText.setVisibility(View.VISIBLE);
				holder.senderText.setTag(bean);
				holder.senderText.setOnClickListener(new MessageActionClickListener(this));
				break;
			case 200003:
				holder.loadingBar.setVisibility(View.GONE);
				break;
			case 200005:
				holder.loadingBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}

			holder.frameLayout.addView(holder.emptyLayout);
			holder.frameLayout.setOnClickListener(textClickListener);
		}
	}

	/**
	 * Builds a question card. An empty extra returns before anything is added, leaving the frame
	 * empty; a question missing from the store shows a placeholder with no click action.
	 */
	private void bindQuestion(ViewHolder holder, MessageEntity bean) {
		holder.frameLayout.removeAllViews();

		View view = inflater.inflate(R.layout.chat_list_item_question, null);

		holder.labelText = (TextView) view.findViewById(R.id.tv_question);
		holder.hintText = (TextView) view.findViewById(R.id.tv_check);
		holder.statusText = (TextView) view.findViewById(R.id.tv_answer);
		holder.extraText = (TextView) view.findViewById(R.id.tv_tip);

		if(TextUtils.isEmpty(bean.extra)){
			return;
		}

		PollEntity notify = DatabaseManager.getQuestionStore().getByUuid(bean.extra);
		if (notify == null) {
			Logger.warn(TAG, "question message, bean.extraId = null");
			holder.labelText.setText("该问题已删除   ");
			holder.statusText.setText("暂无");
			holder.hintText.setVisibility(View.INVISIBLE);
			holder.frameLayout.addView(view);

			holder.frameLayout.setOnClickListener(null);
			return;
		}

		// The answer count is put into a string resource pattern; the result depends on that
		// pattern's format specifier matching notify.count.
		String answersCount = String.format(getResString(R.string.room_question_answers_count), notify.count);

		holder.labelText.setText(notify.content);
		holder.statusText.setText(answersCount);

		holder.hintText.setVisibility(View.VISIBLE);

		// The extra tip view is shown only for finished questions and kept INVISIBLE otherwise so
		// the card's height does not change.
		if (notify.finish) {
			holder.extraText.setVisibility(View.VISIBLE);
		} else {
			holder.extraText.setVisibility(View.INVISIBLE);
		}

		holder.frameLayout.addView(view);
		holder.frameLayout.setTag(bean);
		holder.frameLayout.setOnClickListener(questionClickListener);
	}

	/**
	 * Builds a notice card from the notice store. As with questions, an empty extra returns with
	 * an empty frame and a deleted notice shows a placeholder with no click.
	 */
	private void bindNotice(ViewHolder holder, MessageEntity bean) {
		holder.frameLayout.removeAllViews();

		View view = inflater.inflate(R.layout.chat_list_item_notice, null);
		holder.errorText = (TextView) view.findViewById(R.id.tv_notice_chat_content);
		holder.footerText = (TextView) view.findViewById(R.id.tv_notice_view);
		holder.tagText = (TextView) view.findViewById(R.id.tv_notice_chat_title);
		if(TextUtils.isEmpty(bean.extra)){
			return;
		}
		FeedEntity notify = DatabaseManager.getNoticeStore().getByUuid(bean.extra);
		if (notify == null) {
			Logger.warn(TAG, "notice message, bean.extraId = null");
			holder.errorText.setText("该公告已删除");
			holder.tagText.setVisibility(View.GONE);
			holder.frameLayout.addView(view);

			holder.frameLayout.setOnClickListener(null);
		} else {
			// a leading "[title]" is shown as the notice title
			int end = notify.content.indexOf("]", 1);
			if ("[".equals(notify.content.subSequence(0, 1))) {
				if (end > 0) {
					holder.tagText.setText(notify.content.substring(1, end));
					holder.errorText.setText(notify.content.substring(end + 1));
				} else {
					holder.errorText.setText(notify.content);
					holder.tagText.setVisibility(View.GONE);
				}
			} else {
				holder.errorText.setText(notify.content);
				holder.tagText.setVisibility(View.GONE);
			}

			holder.frameLayout.addView(view);
			holder.frameLayout.setTag(bean);
			holder.frameLayout.setOnClickListener(noticeClickListener);
		}

		holder.footerText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Builds an image bubble from the cached bitmap, falling back to a placeholder background when
	 * the bitmap is not in memory yet.
	 */
	private void bindImage(ViewHolder holder, MessageEntity bean) {
		holder.frameLayout.removeAllViews();

		View view = inflater.inflate(R.layout.chat_list_item_image, null);
		holder.actionIcon = (ImageView) view.findViewById(R.id.iv_chat_image);
		holder.actionIcon.setOnLongClickListener(longClickListener);
		holder.actionText = (TextView) view.findViewById(R.id.tv_action);
		holder.actionText.setVisibility(View.GONE);
		holder.actionText.setOnLongClickListener(longClickListener);
		// Alpha 122 of 255 makes the status label's background about half transparent over the
		// image.
		holder.actionText.getBackground().setAlpha(122);
		ExtraRecord extra = DatabaseManager.getFileExtraStore().findByFileId(bean.extra);
		if (extra != null) {
			Bitmap bitmap = null;
			// The cache key depends on whether a thumbnail hash exists: filePath without one, the
			// file's directory path with one; updateImageState must use the same rule to find the
			// same bitmap.
			if (TextUtils.isEmpty(extra.thumbHash)) {
				bitmap = (Bitmap) BitmapCache.getInstance().get(extra.filePath);
			} else {
				bitmap = (Bitmap) BitmapCache.getInstance().get(extra.getFileDirPath());
			}

			if (bitmap != null) {
				holder.actionIcon.setImageBitmap(bitmap);
			} else {
				// 300012: download failed
				if (extra.state == 300012) {
					Logger.debug(TAG, "bitmap is null, set failed image...");
					holder.actionIcon.setBackground(loadDrawable(R.drawable.image_load_failed));
				} else {
					holder.actionIcon.setBackground(loadDrawable(R.drawable.image_load));
				}
			}
		} else {
			Logger.debug(TAG, "extra is null, bean = " + bean);
		}

		holder.frameLayout.addView(view);
		updateImageState(holder, bean);
	}

	/**
	 * Shows the image's transfer state on top of the image. Only the success states (upload or
	 * download success, download save) set the image and its click listener; failure and save or
	 * send errors turn the label into a retry button.
	 */
	private void updateImageState(ViewHolder holder, MessageEntity bean) {
		ExtraRecord extra = DatabaseManager.getFileExtraStore().findByFileId(bean.extra);
		if (extra != null) {
			holder.actionIcon.setTag(bean);
			holder.actionText.setTag(bean);
			Bitmap bitmap = null;
			switch (extra.state) {
			case 300002:
			case 300003:
				holder.actionText.setVisibility(View.VISIBLE);
				holder.actionText.setOnClickListener(null);
				holder.actionText.setText("正在发送");

				break;

			case 300001:
				holder.actionText.setVisibility(View.VISIBLE);
				holder.actionText.setOnClickListener(null);
				holder.actionText.setText("加密中");

				break;

			case 300011:
			case 300005:
			case 300015:
				// Same key rule as bindImage; if the bitmap is still missing this sets a null
				// image over the placeholder background.
				bitmap = (Bitmap) BitmapCache.getInstance().get(TextUtils.isEmpty(extra.thumbHash) ? extra.filePath : extra.getFileDirPath());
				holder.actionIcon.setImageBitmap(bitmap);
				holder.actionText.setVisibility(View.GONE);
				holder.actionText.setOnClickListener(null);
				holder.actionIcon.setOnClickListener(imageClickListener);
				break;

			case 300006:
			case 300012:
			case 300050:
			case 300051:
				holder.actionText.setVisibility(View.VISIBLE);
				holder.actionText.setOnClickListener(retryClickListener);
				holder.actionText.setText("继续");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Inflates a fresh file card with a generic icon, then fills it through updateFileState, which
	 * onFileProgress also calls to update it in place.
	 */
	private void bindFile(ViewHolder holder, MessageEntity bean) {
		holder.frameLayout.removeAllViews();
		holder.frameLayout.setOnClickListener(null);

		View view = inflater.inflate(R.layout.chat_list_item_file, null);

		holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_file_progress);

		holder.iconImage = (ImageView) view.findViewById(R.id.iv_file_icon);

		holder.titleText = (TextView) view.findViewById(R.id.tv_file_name);
		holder.subtitleText = (TextView) view.findViewById(R.id.tv_file_size);
		holder.timeText = (TextView) view.findViewById(R.id.tv_file_status);

		Drawable drawable = loadDrawable(R.drawable.file);
		holder.iconImage.setImageDrawable(drawable);

		holder.frameLayout.addView(view);

		updateFileState(holder, bean);
	}

	/**
	 * Fills a file card from its extra record and the room's cloud file. When the cloud file's
	 * name differs, the record is renamed and saved here so later binds show the same name.
	 */
	private void updateFileState(ViewHolder holder, MessageEntity bean) {
		ExtraRecord extra = DatabaseManager.getFileExtraStore().findByFileId(bean.extra);

		if (extra != null) {
			FileEntity file = DatabaseManager.getRoomCloudFileStore().getFile(bean.extra);
			if (file != null) {
				if (!file.fileName.equals(extra.fileName)) {
					extra.fileName = file.fileName;
					extra.save();
				}
			}

			holder.titleText.setText(extra.fileName);
			holder.subtitleText.setText(formatFileSize(extra.fullSize));

			holder.progressBar.setTag(bean);

			holder.senderText.setEnabled(true);
			if ("in".equals(bean.direction)) {
				// A missing room file counts as deleted unless the record's type is "file", in
				// which case it opens through contentClickListener instead.
				if (file == null && !"file".equals(extra.fileType)) {
					holder.timeText.setText("已删除");
					holder.timeText.setOnClickListener(null);
				} else {
					holder.timeText.setText("查看");
					holder.timeText.setTextColor(Color.parseColor("#0099CB"));

					// 云盘转发来的文件不在群文件里, 而在自己的云盘里
					holder.timeText.setOnClickListener(file == null ? contentClickListener : fileOpenListener);
				}
				holder.timeText.setTextSize(14);

				holder.progressBar.setVisibility(View.GONE);
			} else {
				// Example: 512 of 2048 bytes gives 512 / 2048 * 100 = 25. With fullSize 0 the
				// float division gives NaN or Infinity, which cast to 0 or Integer.MAX_VALUE, and
				// the second counts as done.
				int percent = (int) ((float) extra.completeSize / extra.fullSize * 100);

				Logger.warn(TAG, "upload file, progress = " + percent);
				holder.progressBar.setProgress(percent);

				// The bar is hidden at 100 but never shown again here, so a recycled card keeps
				// the visibility of its previous bind until bindFile inflates a new one.
				if (percent >= 100) {
					holder.progressBar.setVisibility(View.GONE);
				}

				switch (extra.state) {
				case 300002:
					holder.subtitleText.setText(formatFileSize(extra.fullSize));
					holder.timeText.setText("正在加密");
					break;

				case 300003:
					Logger.warn("spy"," change UI:::DataDefine.FILE_UPLOAD_PROCESS");
					holder.senderText.setVisibility(View.GONE);
					holder.subtitleText.setText(formatFileSize(extra.fullSize));
					holder.timeText.setText("正在发送");
					break;

				case 300005:
				// State 300007 is handled like upload success, so both offer the same open or
				// deleted label.
				case 300007:
					Logger.warn("spy"," change UI:::DataDefine.FILE_UPLOAD_SUCCESS");
					if (file == null && !"file".equals(extra.fileType)) {
						holder.timeText.setText("已删除");
						holder.timeText.setOnClickListener(null);
					} else {
						holder.timeText.setText("查看");
						holder.timeText.setTextColor(Color.parseColor("#0099CB"));

						holder.timeText.setOnClickListener(file == null ? contentClickListener : fileOpenListener);
					}

					holder.senderText.setVisibility(View.GONE);

					holder.timeText.setTextSize(14);
					holder.progressBar.setVisibility(View.GONE);
					break;

				// The three failure states each show the retry view tagged with this bean and
				// differ only in their status label.
				case 300006:
					Logger.warn("spy"," change UI:::DataDefine.FILE_UPLOAD_FAILED");
					holder.senderText.setVisibility(View.VISIBLE);
					holder.senderText.setTag(bean);
					holder.senderText.setOnClickListener(retryClickListener);

					holder.timeText.setText("发送失败");
					break;

				case 300050:
					holder.senderText.setVisibility(View.VISIBLE);
					holder.senderText.setTag(bean);
					holder.senderText.setOnClickListener(retryClickListener);

					holder.timeText.setText("保存失败");
					break;

				case 300051:
					holder.senderText.setVisibility(View.VISIBLE);
					holder.senderText.setTag(bean);
					holder.senderText.setOnClickListener(retryClickListener);

					holder.timeText.setText("转发失败");
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Updates a voice bubble's status views from its extra record. Only states 300005 and 300011
	 * attach voiceClickListener, so a voice still sending or failed cannot be played; 300011 also
	 * shows the unread dot while the record is unread.
	 */
	private void updateVoiceState(ViewHolder holder, MessageEntity bean) {
		Logger.warn(TAG, "bean.extraId = " + bean.extra);
		ExtraRecord extra = DatabaseManager.getFileExtraStore().findByFileId(bean.extra);
		if (extra != null) {
			boolean unread = false;
			if (extra != null) {
				unread = extra.unread;
			}
			holder.senderText.setEnabled(true);
			holder.contentText.setEnabled(true);
			switch (extra.state) {
			case 300002:
			case 300003:
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.senderText.setVisibility(View.GONE);
				break;

			case 300005:
				holder.senderText.setVisibility(View.GONE);
				holder.loadingBar.setVisibility(View.GONE);
				holder.frameLayout.setOnClickListener(voiceClickListener);
				break;

			case 300006:
			case 300050:
			case 300051:
				holder.loadingBar.setVisibility(View.GONE);
				holder.senderText.setVisibility(View.VISIBLE);
				holder.senderText.setTag(bean);
				holder.senderText.setOnClickListener(retryClickListener);
				break;

			// State 300008 shows the right-side progress bar; 300011 and 300012 hide it again.
			case 300008:
				holder.refreshBar.setVisibility(View.VISIBLE);
				holder.contentText.setVisibility(View.GONE);
				break;

			case 300011:
				holder.refreshBar.setVisibility(View.GONE);
				if (unread) {
					holder.contentText.setVisibility(View.VISIBLE);
					holder.contentText.setBackgroundResource(R.drawable.chat_voice_unread_dot);
				} else {
					holder.contentText.setVisibility(View.GONE);
				}
				holder.frameLayout.setOnClickListener(voiceClickListener);
				break;

			// A failed download shows the status view as a retry button tagged with this bean.
			case 300012:
				holder.refreshBar.setVisibility(View.GONE);
				holder.senderText.setVisibility(View.GONE);
				holder.contentText.setVisibility(View.VISIBLE);
				holder.contentText.setTag(bean);
				holder.contentText.setOnClickListener(retryClickListener);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * True while the multi-select action mode is active; bindMessageCommon reads it to show
	 * checkboxes and disable bubbles.
	 */
	boolean selectMode = false;

	boolean selectAll = false;

	/**
	 * Shows the long-press sheet for a message. Copy is offered unless the type is image, file or
	 * voice, and for notices only while the notice still exists; revoke only for outgoing text,
	 * image, voice or file; delete and batch delete are always offered.
	 */
	public void showMessageMenu(MessageEntity message) {
		Logger.warn(TAG, "=====room message bean:" + message.extra);
		BottomSheet.Builder builder = new BottomSheet.Builder((Activity) context);

		if (message.msgType == 100008) {
			builder.sheet(R.id.action_menu_file_paste, R.string.chat_file_paste);
		}

		if ((100006 != message.msgType || DatabaseManager.getNoticeStore()
				.getByUuid(message.extra) != null)
				&& (message.msgType != 100004)
				&& (message.msgType != 100001)
				&& (message.msgType != 100002)) {
			builder.sheet(R.id.action_menu_copy_message, R.string.chat_message_copy);
		}

		if ("out".equals(message.direction)
				&& (message.msgType == 100000
				|| message.msgType == 100004
				|| message.msgType == 100002
				|| message.msgType == 100001)) {
			builder.sheet(R.id.action_menu_revoke_message, R.string.chat_message_revoke);
		}

		builder.sheet(R.id.atcion_menu_delete_message, R.string.chat_message_delete);

		builder.sheet(R.id.action_menu_batch_delete_message, R.string.chat_message_batch_delete);

		builder.listener(new MessageMenuDialogListener(this, message));
		builder.show();
	}

	/**
	 * Whole bytes below 1024, whole kilobytes below 1 MB, and one truncated decimal above.
	 * Example: 1572864 gives 1 and 524288 * 10 / 1048576 = 5, so "1.5MB"; 2047 gives "1KB".
	 */
	protected String formatFileSize(long size) {
		return size < 1024 ? size + "B" : size < 1024 * 1024 ? size / 1024 + "KB" : size / (1024 * 1024) + "."
				+ size % (1024 * 1024) * 10 / (1024 * 1024) + "MB";
	}

	// duration is stored as "...|milliseconds"
	protected String formatDuration(String duration) {
		String durationString = null;
		if (!TextUtils.isEmpty(duration)) {
			String items[] = duration.split("\\|");
			if (items.length == 2) {
				int seconds = Integer.parseInt(items[1]) / 1000;
				durationString = (seconds == 0 ? 1 : seconds) + "″";
			}
		}
		return durationString;
	}

	/**
	 * Rebinds only the shared part (direction, avatar and name) of visible rows sent with this
	 * mask, e.g. after its head image arrives; content views are left as they are.
	 */
	public void refreshByMaskId(int maskId) {
		for (int i = 0; i < this.visibleCount; i++) {
			MessageEntity bean = (MessageEntity) getItem(this.headerOffset + i);
			if (maskId != bean.maskId) {
				continue;
			}

			View childView = this.listView.getChildAt(i);
			if (childView != null) {
				Object tag = childView.getTag();
				if (tag != null && tag instanceof ViewHolder) {
					ViewHolder holder = (ViewHolder) childView.getTag();

					bindMessageCommon(holder, (MessageEntity) holder.frameLayout.getTag());
				}
			} 
		}
	}

	/**
	 * Same as refreshByMaskId but matches rows whose peerId equals the given id.
	 */
	public void refreshByExtraId(String extraId) {
		for (int i = 0; i < this.visibleCount; i++) {
			MessageEntity bean = (MessageEntity) getItem(this.headerOffset + i);
			if (!extraId.equals(bean.peerId)) {
				continue;
			}

			View childView = this.listView.getChildAt(i);
			if (childView != null) {
				Object tag = childView.getTag();
				if (tag != null && tag instanceof ViewHolder) {
					ViewHolder holder = (ViewHolder) childView.getTag();

					bindMessageCommon(holder, (MessageEntity) holder.frameLayout.getTag());
				}
			} 
		}
	} 

	/**
	 * Swapping the list makes every cached time key point at the wrong message, so the cache is
	 * emptied with it.
	 */
	public void setMessages(List messages) {
		this.messages = messages;
		timeCache.clear();
	}

	@Override
	public void notifyDataSetChanged() {
		timeCache.clear();
		super.notifyDataSetChanged();
	}

	/**
	 * Stops and drops the player; a later playback needs a new AudioPlayer assigned to
	 * audioPlayer.
	 */
	public void releaseAudio() {
		if (audioPlayer != null) {
			audioPlayer.stop();
			audioPlayer = null;
		}
	}

	/**
	 * Updates the visible row whose file id matches the record, by message type, without
	 * rebuilding its view. The scan ends at the first matching row that has no child view, and any
	 * exception is printed and swallowed so a progress callback cannot crash the caller.
	 */
	public void onFileProgress(final ExtraRecord extra) {
		try {
			for (int i = 0; i < this.visibleCount; i++) {
				MessageEntity bean = (MessageEntity) getItem(this.headerOffset + i);

				{
					Logger.verbose(TAG, "bean.extraId = " + bean.extra + ", fileId = " + extra.fileId);
					if (!bean.extra.equals(extra.fileId)) {
						continue;
					}

					View childView = this.listView.getChildAt(i);
					if (childView == null) {
						return;
					}
					Object tag = childView.getTag();
					if (tag != null && tag instanceof ViewHolder) {
						ViewHolder holder = (ViewHolder) childView.getTag();

						if (holder != null) {

							switch (bean.msgType) {
							case 100004:
								logFileState(extra.state);
								updateImageState(holder, bean);
								break;

							case 100002:
								updateVoiceState(holder, bean);
								break;

							case 100001:
								updateFileState(holder, bean);
								break;
							}
						}
					} else {
						Logger.warn(TAG, "tag is null...");
					} 
				}
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

	/**
	 * Current multi-select action mode, if any, driven by actionModeCallback.
	 */
	protected ActionMode actionMode;

	protected ActionMode.Callback actionModeCallback = new MultiSelectActionModeCallback(this);

	/**
	 * rowId of the voice message being played, or -1 for none; bindVoice compares it with each
	 * row's rowId.
	 */
	long playingMessageId = -1;

	/**
	 * Adapter position of the first visible row and number of visible rows; every refresh method
	 * and onFileProgress use them to map ListView children to messages.
	 */
	public int headerOffset;
	public int visibleCount;
	public int currentPosition;
	Handler handler = new VoicePlayHandler(this);

	private final View.OnClickListener voiceClickListener = new VoicePlayClickListener(this);

	public int getCurrentPosition() {
		return this.currentPosition;
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages == null ? null : messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids are not stable when messages are inserted or
		// removed.
		return position;
	}

	/**
	 * Recycles the row through the ViewHolder stored as the view's tag. The bind order matters:
	 * bindMessageCommon hides status views and sets the frame's tag, and bindContent then shows
	 * only what the message's state needs.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		MessageEntity bean = (MessageEntity) messages.get(position);
		ViewHolder holder = null;
		View view = null;
		if (convertView == null) {
			view = inflater.inflate(R.layout.chat_list_item, null);
			holder = createViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		bindMessageCommon(holder, bean);
		updateTimeVisibility(holder, bean, position);
		bindContent(holder, bean, position);
		return view;
	}

}
