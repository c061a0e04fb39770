/*
 * Runs one room conversation, the room twin of SessionChatActivity. handleIntent stores the room
 * named in the launch intent in the static roomId and currentRoomId; the message handlers and
 * MessageSender compare currentRoomId (together with Preferences.isTokenValid, set while this
 * screen is in the foreground) to mark messages read and skip notifications. initData loads the
 * room, draft and counts, then starts unread-clearing, manager-check and history tasks.
 */
package org.rennenix.mixun.ui.room;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.audio.VoiceRecorder;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.MaskInfo;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.BaseActivity;
import org.rennenix.mixun.ui.ImagePreviewActivity;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.ui.custom.ChatPanel;
import org.rennenix.mixun.ui.custom.MessageSendCallback;
import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.DialogUtil;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.Notifier;
import org.rennenix.mixun.util.PendingHeads;
import org.rennenix.mixun.util.AvatarImageHelper;
import org.rennenix.mixun.util.ToastUtils;

public class RoomChatActivity extends BaseActivity implements MessageSendCallback {

	public static final String TAG = RoomChatActivity.class.getSimpleName();

	/** room of the chat screen last opened; "" until one is opened */
	public static String currentRoomId = "";

	/**
	 * Static, so it keeps the id from the last handled intent across instances. handleIntent never
	 * leaves it null or empty, and later uses such as roomId.equals on channel 21 rely on that.
	 */
	public static String roomId;

	/**
	 * Message id from the launch intent, possibly null. When it is set, initData skips the unread
	 * count, so unreadCount keeps its earlier value.
	 */
	String locateMessageId;

	RoomEntity room;
	ChatListAdapter messageAdapter;
	ListView listView;
	ChatPanel chatPanel;

	/**
	 * The list handed to messageAdapter. It is cleared on destroy, on each initData reload and
	 * when channel 21 reports this room's records cleared.
	 */
	List messages = new LinkedList();

	boolean isLoading;
	boolean isFirstLoad = true;
	boolean isOwner;
	boolean isManager;

	int unreadCount;
	/**
	 * Starts as the room's stored message count in initData and drops to 0 when the records are
	 * cleared.
	 */
	int remainingCount;

	/** image saved for the camera or drawing preview, sent on request 10010 or 10011 */
	private String pendingImagePath;

	AbsListView.OnScrollListener scrollListener = new RoomScrollListener(this);

	public static void start(String roomId, String msgId) {
		openChat(roomId, msgId);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application context, not
	 * an activity. msgId may be null, meaning no message to locate.
	 */
	public static void openChat(String roomId, String msgId) {
		Intent intent = new Intent();
		intent.setClass(AppState.getInstance().getContext(), RoomChatActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("roomid", roomId);
		intent.putExtra("msgid", msgId);
		AppState.getInstance().getContext().startActivity(intent);
	}

	boolean isManager() {
		return isManager;
	}

	/**
	 * Queues the avatars (contacts) or mask heads (mask rooms) of the visible senders that are not
	 * cached yet, then starts their download.
	 */
	void refreshVisibleItems() {
		if (messageAdapter == null) {
			return;
		}
		// Checks only the rows the adapter counts as visible, starting after headerOffset. The
		// bound check stops early when fewer items remain: headerOffset 1, visibleCount 10 and 6
		// items check positions 1 to 5.
		for (int i = 0; i < messageAdapter.visibleCount; i++) {
			int position = messageAdapter.headerOffset + i;
			if (position >= messageAdapter.getCount()) {
				break;
			}
			MessageEntity bean = (MessageEntity) messageAdapter.getItem(position);
			// Outgoing messages are skipped, so only senders of incoming messages are queued.
			if (!"in".equals(bean.direction)) {
				continue;
			}
			// Room type 300000 takes heads from contacts by peerId. Other rooms use the sender's
			// mask, and messages with maskId -1 are skipped.
			if (room.roomType == 300000) {
				Contact contact = DatabaseManager.getContactStore().getByPeerId(bean.peerId);
				// Both a missing contact and an uncached head bitmap queue the peer.
				if (contact == null || BitmapFileCache.getInstance().loadBitmap(contact.headHash) == null) {
					PendingHeads.addPendingHead(bean.peerId);
				}
			} else if (bean.maskId != -1) {
				MaskInfo mask = DatabaseManager.getHeadStore().findByUuid(String.valueOf(bean.maskId));
				if (mask == null || BitmapFileCache.getInstance().loadBitmap(mask.maskHead) == null) {
					AvatarImageHelper.queueMask(bean.maskId);
				}
			}
		}
		// Both queues are flushed once after the loop rather than once per row.
		PendingHeads.flushPendingHeads();
		AvatarImageHelper.processQueue();
	}

	/**
	 * Runs on the main thread for each bus message. Several channels go to a per-channel listener
	 * through MessageBus.dispatch, while the rest update the adapter or the role flags directly.
	 */
	public void onEventMainThread(BusMessage msg) {
		switch (msg.getChannel()) {
		// The payload is a Contact, and its rows are refreshed only when the adapter already
		// exists.
		case 12:
			Contact contact = (Contact) msg.getPayload();
			if (contact != null && messageAdapter != null) {
				messageAdapter.refreshByExtraId(contact.peerId);
			}
			break;
		case 14:
			MessageBus.dispatch(msg, new RoomPeerRemovedListener(this, 14));
			break;
		case 18:
			MessageBus.dispatch(msg, new RoomMessageEventListener(this, 18));
			break;
		case 19:
			MessageBus.dispatch(msg, new RoomBeanEventListener(this, 19));
			break;
		case 21:
			// records of this room were cleared
			if (roomId.equals(msg.getPayload())) {
				// messageAdapter is used without a null check here, so this branch relies on
				// initData having created it.
				messages.clear();
				remainingCount = 0;
				messageAdapter.setMessages(messages);
				messageAdapter.notifyDataSetChanged();
			}
			break;
		case 22:
			MessageBus.dispatch(msg, new RoomMenuEventListener(this, 22));
			break;
		case 23:
			MessageBus.dispatch(msg, new RoomMemberEventListener(this, 23));
			break;
		case 27:
		case 28:
			// Channel 27 sets the manager flag and 28 clears it. The panel's second flag follows
			// owner or manager, and invalidateOptionsMenu rebuilds the menu.
			isManager = msg.getChannel() == 27;
			chatPanel.setDisplayFlags(true, isOwner || isManager);
			invalidateOptionsMenu();
			break;
		case 29:
			MaskInfo mask = (MaskInfo) msg.getPayload();
			if (mask != null && messageAdapter != null) {
				// maskId is a string parsed to int, and a non-numeric id throws
				// NumberFormatException.
				messageAdapter.refreshByMaskId(Integer.parseInt(mask.maskId));
			}
			break;
		case 32:
		case 33:
			// Channel 32 sets the owner flag and 33 clears it. The adapter gets the new value
			// before it redraws.
			isOwner = msg.getChannel() == 32;
			messageAdapter.setOwner(isOwner);
			chatPanel.setDisplayFlags(true, isOwner || isManager);
			messageAdapter.notifyDataSetChanged();
			break;
		case 34:
			MessageBus.dispatch(msg, new RoomMemberUpdateListener(this, 34));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		// Registration here is undone in onDestroy, which unregisters from MessageBus and
		// AppController after releasing audio.
		AppController.addActivity(this);
		MessageBus.register2(this);
	}

	@Override
	protected void onDestroy() {
		messages.clear();
		if (messageAdapter != null) {
			messageAdapter.releaseAudio();
		}
		MessageBus.unregister2(this);
		AppController.removeActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppController.getPreferences().setTokenValid(false);
		// With no room, initData finished early and the adapter may not exist, so saving the draft
		// and cleanup are skipped.
		if (room == null) {
			return;
		}
		// Saved per room and read back by initData into the input panel.
		DatabaseManager.getProfile().setRoomDraft(roomId, chatPanel.getContentText());
		// An open action mode on the message list is closed so it does not outlive the pause.
		if (messageAdapter.actionMode != null) {
			messageAdapter.actionMode.finish();
		}
		chatPanel.hidePanels();
		chatPanel.hideKeyboard();
		// Runs on AsyncTask's default executor, while initData starts the same task on
		// ThreadPools.fixedPool.
		new ClearUnreadTask(this).execute();
	}

	@Override
	protected void onResume() {
		AppController.getPreferences().setTokenValid(true);
		// Removes a pending notification tagged with this room's id once the chat is visible.
		Notifier.cancelIfTagged(this, roomId);
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A reused instance reads the new room and message ids, then reloads everything through
		// initData before the superclass call.
		handleIntent(intent);
		initData();
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes open panels. A later press releases audio playback and
		// returns to MainActivity.
		if (chatPanel.isPanelVisible()) {
			chatPanel.hidePanels();
		} else {
			if (messageAdapter != null) {
				messageAdapter.releaseAudio();
			}
			MainActivity.start(this);
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.option_menu_room_info, Menu.NONE, R.string.roominfo_toolbar_title)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		// The toolbar home button does the same as back but always finishes, even with panels
		// open.
		case android.R.id.home:
			if (messageAdapter != null) {
				messageAdapter.releaseAudio();
			}
			MainActivity.start(this);
			finish();
			break;
		case R.id.option_menu_room_info:
			// The info screen receives the room id and the current manager flag.
			Intent intent = new Intent(this, NRoomInfoActivity.class);
			intent.putExtra("roomid", roomId);
			intent.putExtra("ismanager", isManager);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void handleIntent(Intent intent) {
		roomId = intent.getStringExtra("roomid");
		// A missing or empty roomid throws before currentRoomId or locateMessageId change.
		if (TextUtils.isEmpty(roomId)) {
			throw new IllegalArgumentException();
		}
		currentRoomId = roomId;
		locateMessageId = intent.getStringExtra("msgid");
	}

	@Override
	public int getLayoutId() {
		return R.layout.public_widget_chat_panel;
	}

	@Override
	public void initViews() {
		chatPanel = (ChatPanel) findViewById(R.id.cp_chat_panel);
		chatPanel.setOnSendMessageListener(this);
		listView = chatPanel.getListView();
	}

	@Override
	public void initData() {
		// An unknown room finishes the screen before any view is bound.
		room = DatabaseManager.getRoomStore().getRoom(roomId);
		if (room == null) {
			finish();
			return;
		}
		setCenterTitle(room.roomName);
		// Ownership is recomputed from the stored room, and channels 32 and 33 can change it
		// later.
		isOwner = DatabaseManager.getUserId().equals(room.ownerId);

		chatPanel.setContentText(DatabaseManager.getProfile().getRoomDraft(roomId));
		chatPanel.setEnterSend(DatabaseManager.getProfile().isEnterSend());

		// A new adapter is built on each call, so onNewIntent replaces the previous one.
		messageAdapter = new ChatListAdapter(this, listView, room);
		messageAdapter.setChatPanel(chatPanel);
		messageAdapter.setOwner(isOwner);
		listView.setAdapter(messageAdapter);

		isFirstLoad = true;
		messages.clear();
		remainingCount = DatabaseManager.getRoomMessageStore().countByRoom(roomId);
		// Unread messages are counted only when no particular message is to be located.
		if (TextUtils.isEmpty(locateMessageId)) {
			unreadCount = DatabaseManager.getRoomMessageStore().countUnreadByRoom(roomId);
			Logger.verbose(TAG, "unread message count = " + unreadCount);
		}

		// The three tasks share the fixed pool, and nothing here orders their completion.
		new ClearUnreadTask(this).executeOnExecutor(ThreadPools.fixedPool);
		new LoadStatusTask(this).executeOnExecutor(ThreadPools.fixedPool);
		new LoadSysMessagesTask(this).executeOnExecutor(ThreadPools.fixedPool);
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onSend(int type, Object data) {
		// Type 0 sends text and type 1 sends a recorded voice message. Any other type is ignored.
		switch (type) {
		case 0:
			String text = data.toString();
			if (TextUtils.isEmpty(text)) {
				ToastUtils.showToast(this, "内容不能为空");
			} else {
				MessageSender.sendPendingMessage(roomId, text);
			}
			break;
		case 1:
			MessageSender.sendIncomingAudioMessage(roomId, (VoiceRecorder) data);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only RESULT_OK results are handled, and none of them run while the offline hint is
		// shown.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		if (AppState.showOfflineHintIfNeeded()) {
			return;
		}

		switch (requestCode) {
		case 1001: // invite contacts picked in ContactsPickActivity
			String[] ids = intent.getStringArrayExtra("contacts");
			if (ids != null && ids.length > 0) {
				// Room type 300000, the owner and managers invite directly. Other members get an
				// input dialog limited to 50 characters, and RoomResultCallback receives its
				// result with the ids.
				if (room.roomType == 300000 || isOwner || isManager) {
					new SendMessagesTask(this).execute(ids);
				} else {
					EditText input = DialogUtil.showInputDialog(this,
							getString(R.string.roominfo_invite_improve_rate),
							new RoomResultCallback(this, ids));
					input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
				}
			}
			break;

		case 1002: // file picked in FileBrowserActivity
			File file = new File(intent.getStringExtra("filename"));
			if (file.exists()) {
				// Zero-length files are refused with a toast, and a missing file is ignored
				// silently.
				if (file.length() == 0) {
					ToastUtils.showToast(this, getString(R.string.cloudfile_not_support_null_file));
				} else {
					// The delete extra, default false, is passed through with file type 100001.
					MessageSender.sendIncomingVoiceMessage(roomId, 100001, file.getPath(), intent.getBooleanExtra("delete", false));
				}
			}
			break;

		case 1003: // gallery pick, previewed first
			Intent preview = new Intent(this, ImagePreviewActivity.class);
			// The picked image is previewed first, and its result returns as request 1009.
			preview.putExtra("uri", intent.getData().toString());
			preview.putExtra("type", 1);
			startActivityForResult(preview, 1009);
			break;

		case 1004: // camera photo, saved and previewed first
			// The camera's temp photo is decoded, saved to a new path and recycled. A failed
			// decode opens no preview.
			Bitmap photo = BitmapUtils.decodeFile(BitmapUtils.getTempPhotoPath());
			if (photo != null) {
				pendingImagePath = BitmapUtils.newPhotoPath();
				BitmapUtils.saveBitmap(photo, pendingImagePath);
				photo.recycle();
				Intent cameraPreview = new Intent(this, ImagePreviewActivity.class);
				cameraPreview.putExtra("type", 2);
				cameraPreview.putExtra("cameraPath", pendingImagePath);
				startActivityForResult(cameraPreview, 10010);
			}
			break;

		case 1005: // drawing saved by GraffitiActivity, previewed first
			// The path is kept so that request 10011 can send it after the preview.
			pendingImagePath = intent.getStringExtra("filepath");
			if (pendingImagePath != null) {
				Intent canvasPreview = new Intent(this, ImagePreviewActivity.class);
				canvasPreview.putExtra("type", 3);
				canvasPreview.putExtra("canvasPath", pendingImagePath);
				startActivityForResult(canvasPreview, 10011);
			}
			break;

		case 1009:
			// The preview returns a uri string in the result extra, which is converted to a file
			// path before sending.
			String path = BitmapUtils.getPathFromUri(Uri.parse(intent.getExtras().getString("result")));
			Logger.warn(TAG, "filePath = " + path);
			MessageSender.sendRoomImage(roomId, path);
			break;

		case 10010:
		case 10011:
			Logger.warn(TAG, "picture path = " + pendingImagePath);
			// Both previews send the path stored before they were opened, not data from the
			// returned intent.
			MessageSender.sendRoomImage(roomId, pendingImagePath);
			break;

		default:
			break;
		}
	}
}
