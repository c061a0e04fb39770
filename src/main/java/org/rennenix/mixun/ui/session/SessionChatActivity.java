/*
 * Runs one conversation screen for the peer named in the launch intent. handleIntent stores that
 * peer in the static currentPeerId, which every other method reads. initData relies on the chat
 * panel and list view from initViews. It loads the contact, draft and counts, then starts
 * unread-clearing, upgrade-check and history tasks on ThreadPools.fixedPool. Text and voice arrive
 * from the chat panel through onSend. Pictures and files come back through onActivityResult, which
 * routes gallery, camera and drawing results through ImagePreviewActivity before sending.
 */
package org.rennenix.mixun.ui.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ListView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.audio.VoiceRecorder;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.FileCache;
import org.rennenix.mixun.cache.RecentCache;
import org.rennenix.mixun.data.model.Contact;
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
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.Notifier;
import org.rennenix.mixun.util.StringUtils;
import org.rennenix.mixun.util.ToastUtils;

public class SessionChatActivity extends BaseActivity implements
        MessageSendCallback {

    public static final String logTag = SessionChatActivity.class
            .getSimpleName();

    /**
     * Static, so every instance shares one value and it outlives the activity; handleIntent
     * overwrites it on each launch or new intent.
     */
    public static String currentPeerId; // current peerid

    /**
     * The bitmap is kept only until it is saved and recycled, while pendingImagePath carries the
     * saved file from request 1004 or 1005 to the later 10010 or 10011 result, whose handler sends
     * that field rather than reading the returned intent.
     */
    private Bitmap pendingBitmap = null; // bitmap to save photo,
    // temporary
    private String pendingImagePath = null; // image path to save image,
    // temporary

    ChatListAdapter adapter;
    ListView messageList;
    ChatPanel chatPanel;
    /**
     * Message id from the "msgid" extra; when present, initData skips reading the unread count, so
     * unreadCount keeps its earlier value.
     */
    String targetMsgId;
    boolean initialized;
    boolean isPaused;
    boolean loading;

    /**
     * Raw list emptied in initData before history is reloaded, and cleared again in onDestroy.
     */
    List messages = new LinkedList();
    Contact contact;

    int unreadCount;
    int messageCount;

    /**
     * Read from the "isshare" extra, false when absent.
     */
    private boolean isShare;

    /**
     * Routes bus messages by channel: 17 goes to ChatMessageSubscriber and 19 to
     * MediaUpdateSubscriber, each built with this activity and the channel number; other channels
     * are ignored.
     */
    public void onEventMainThread(BusMessage msg) {
        switch (msg.getChannel()) {
            case 17:
                MessageBus.dispatch(msg, new ChatMessageSubscriber(
                        SessionChatActivity.this, 17));
                break;
            case 19:
                MessageBus.dispatch(msg, new MediaUpdateSubscriber(
                        SessionChatActivity.this, 19));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press only closes an open panel; only when none is visible does the
        // activity release playback, start MainActivity and then finish through the default back
        // handling.
        if (chatPanel.isPanelVisible()) {
            chatPanel.hidePanels();
        } else {
            if (adapter != null) {
                adapter.releasePlayer();
            }

            MainActivity.start(SessionChatActivity.this);

            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        AppController.addActivity(this);
        // Pairs with unregister2 in onDestroy, so bus events keep arriving while the activity is
        // paused too.
        MessageBus.register2(this);
    }

    @Override
    protected void onDestroy() {
        if (messages != null) {
            messages.clear();
        }

        // Both caches are the shared instances from getInstance, so releasing them here acts on
        // every user of those objects, not only this screen.
        RecentCache.getInstance().clear();
        FileCache.getInstance().clear();

        MessageBus.unregister2(this);
        AppController.removeActivity(this);

        super.onDestroy();
    }

    // mark the chat as no longer in the foreground and keep the draft
    @Override
    protected void onPause() {
        super.onPause();
        AppController.getPreferences().setPendingSync(false);

        DatabaseManager.getProfile().setSessionDraft(currentPeerId,
                chatPanel.getContentText());

        if (adapter != null && adapter.actionMode != null) {
            adapter.actionMode.finish();
        }

        if (chatPanel != null) {
            chatPanel.hidePanels();
            // hide soft keyboard
            chatPanel.hideKeyboard();
        }

        // ClearUnreadTask runs both from initData and here on pause; this run uses execute(), the
        // default AsyncTask executor, instead of ThreadPools.fixedPool.
        ClearUnreadTask clearTask = new ClearUnreadTask(this);
        clearTask.execute();
    }

    // mark the chat as being in the foreground
    @Override
    protected void onResume() {
        AppController.getPreferences().setPendingSync(true);
        Context context = this;
        String peerId = currentPeerId;

        // The peer id serves as the notification tag, so only notifications for this conversation
        // are cancelled.
        Notifier.cancelIfTagged(context, peerId);

        // refresh contact status
        OnlineStatusTask statusTask = new OnlineStatusTask(this);
        statusTask.executeOnExecutor(ThreadPools.fixedPool);
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent can switch to another peer: handleIntent must run first because initData
        // reads the currentPeerId and targetMsgId it sets, then rebuilds adapter, draft, counts
        // and history.
        handleIntent(intent);
        initData();
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            // The toolbar home button releases the player, opens MainActivity and finishes; the
            // item is still passed on to the superclass afterwards.
            case android.R.id.home: {
                if (adapter != null) {
                    adapter.releasePlayer();
                }

                MainActivity.start(this);
                finish();
                break;
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void handleIntent(Intent intent) {
        // A missing or empty "peerid" extra throws IllegalArgumentException, which nothing here
        // catches, so the screen never proceeds without a peer.
        currentPeerId = intent.getStringExtra("peerid");
        if (TextUtils.isEmpty(currentPeerId)) {
            throw new IllegalArgumentException();
        }

        targetMsgId = intent.getStringExtra("msgid");
        isShare = intent.getBooleanExtra("isshare", false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.public_widget_chat_panel;
    }

    @Override
    public void initViews() {
        chatPanel = (ChatPanel) findViewById(R.id.cp_chat_panel);
        // The list view belongs to ChatPanel and is fetched from it; registering this activity as
        // listener routes the panel's sends into onSend.
        chatPanel.setOnSendMessageListener(this);
        messageList = chatPanel.getListView();
    }

    @Override
    public void initData() {
        // An unknown peer finishes the activity with nothing else set up, leaving adapter null;
        // onBackPressed and onOptionsItemSelected check for that.
        contact = DatabaseManager.getContactStore().getByPeerId(currentPeerId);
        if (contact == null) {
            finish();
        } else {
            // The title is the contact's display name followed by an online or offline label from
            // resources.
            if (contact.online) {
                setCenterTitle(StringUtils.getDisplayName(contact)
                        + getString(R.string.contact_online));
            } else {
                setCenterTitle(StringUtils.getDisplayName(contact)
                        + getString(R.string.contact_offline));
            }

            String content = DatabaseManager.getProfile()
                    .getSessionDraft(currentPeerId);

            chatPanel.setContentText(content);
            boolean enterSend = DatabaseManager.getProfile().isEnterSend();
            chatPanel.setEnterSend(enterSend);

            // A new adapter is built on every call, so a new intent discards the previous list
            // state.
            adapter = new ChatListAdapter(this, messageList, currentPeerId);
            messageList.setAdapter(adapter);

            initialized = true;
            messages.clear();
            messageCount = DatabaseManager.getMessageStore().countByPeer(currentPeerId);

            if (TextUtils.isEmpty(targetMsgId)) {
                unreadCount = DatabaseManager.getMessageStore().countUnread(currentPeerId);
                Logger.verbose(logTag, "unread message count = " + unreadCount);
            }

            // The three tasks are submitted in this order to the shared fixed pool, each holding a
            // reference to this activity.
            ClearUnreadTask clearTask = new ClearUnreadTask(this);
            clearTask.executeOnExecutor(ThreadPools.fixedPool);

            UpgradeCheckTask upgradeCheckTask = new UpgradeCheckTask(this);
            upgradeCheckTask.executeOnExecutor(ThreadPools.fixedPool);

            LoadChatHistoryTask task = new LoadChatHistoryTask(this);
            task.executeOnExecutor(ThreadPools.fixedPool);
        }
    }

    @Override
    public void onBackClicked() {
        finish();
    }

    /**
     * The panel's data must be a VoiceRecorder; any other object makes this cast throw
     * ClassCastException.
     */
    private void sendAudioMessage(Object object) {
        VoiceRecorder recorder = (VoiceRecorder) object;
        MessageSender.sendAudioMessage(currentPeerId, recorder);
    }

    public static void openChat(String peerId, String msgId) {
        openChat(peerId, msgId, false);
    }

    /**
     * Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is needed; with
     * CLEAR_TOP and REORDER_TO_FRONT a running instance can be brought forward and get the extras
     * through onNewIntent.
     */
    public static void openChat(String peerId, String msgId, boolean isShare) {
        Context context = AppState.getInstance().getContext();
        Intent intent = new Intent();
        intent.setClass(context, SessionChatActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        intent.putExtra("msgid", msgId);
        intent.putExtra("peerid", peerId);
        intent.putExtra("isshare", isShare);

        context.startActivity(intent);
    }

    private void sendText(String message) {
        // Empty or null text is refused with a toast and never reaches MessageSender.
        if (TextUtils.isEmpty(message)) {
            ToastUtils.showToast(this, "内容不能为空");
        } else {
            MessageSender.submitTextMessage(currentPeerId, message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results are dropped, and so is every result while AppState reports offline and
        // shows its hint.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        if (AppState.showOfflineHintIfNeeded()) {
            return;
        }

        switch (requestCode) {
            // check file
            case 1002:
                String path = intent.getStringExtra("filename");
                boolean deleteOnSend = intent.getBooleanExtra(
                        "delete", false);

                Logger.warn(logTag, "file path = " + path);
                File f = new File(path);
                // A path that points at no file is skipped without any feedback.
                if (f.exists()) {
                    // check empty file, if the file size is 0,
                    // don't send the file.
                    long fileLen = f.length();
                    if (fileLen == 0) {
                        ToastUtils.showToast(
                                this,
                                getString(R.string.cloudfile_not_support_null_file));
                    } else {

                        // Sent with type 100001; the "delete" extra, false when absent, is passed
                        // on as deleteOnSend.
                        MessageSender.sendVoiceMessage(
                                currentPeerId, 100001,
                                path, deleteOnSend);
                    }
                }
                break;

            // select image in gallery
            case 1003:
                // A gallery pick is not sent directly: its Uri string goes to ImagePreviewActivity
                // as type 1, and the confirmed image comes back under request 1009.
                Uri uri = intent.getData();
                Intent intent2imgpreview = new Intent();
                intent2imgpreview.putExtra("uri", uri.toString());
                intent2imgpreview.putExtra("type", 1);
                intent2imgpreview.setClass(this, ImagePreviewActivity.class);
                startActivityForResult(intent2imgpreview, 1009);
                break;

            // take photo
            case 1004:
                // The camera wrote to the temp photo path; the picture is copied to a new photo
                // path, and the bitmap is recycled before preview as type 2. If decoding returns
                // null, nothing is previewed or sent.
                pendingBitmap = BitmapUtils.decodeFile(BitmapUtils
                        .getTempPhotoPath());

                if (null != pendingBitmap) {
                    pendingImagePath = BitmapUtils.newPhotoPath();
                    BitmapUtils.saveBitmap(pendingBitmap, pendingImagePath);

                    pendingBitmap.recycle();

                    Logger.info(logTag, "image save path: "
                            + pendingImagePath);

                    Intent intent2imgpreview1 = new Intent();
                    intent2imgpreview1.putExtra("cameraPath",
                            pendingImagePath);
                    intent2imgpreview1.putExtra("type", 2);
                    intent2imgpreview1.setClass(this,
                            ImagePreviewActivity.class);
                    startActivityForResult(intent2imgpreview1, 10010);
                }
                break;

            // preview selected image
            case 1009:
                // The preview returns a Uri string under "result", which is turned back into a
                // file path before sending.
                pendingImagePath = BitmapUtils.getPathFromUri(Uri.parse(intent
                        .getExtras().getString("result")));

                Logger.warn(logTag, "filePath = " + pendingImagePath);
                MessageSender.sendImageMessage(currentPeerId, pendingImagePath);
                break;

            // preview photo that has been taken
            case 10010:
                Logger.warn(logTag, "camera picture path = " + pendingImagePath);

                MessageSender.sendImageMessage(currentPeerId, pendingImagePath);
                break;

            // Final step of the drawing flow: 1005 saved the picture and stored its path, and this
            // result sends it after preview.
            case 10011:
                Logger.warn(logTag, "canvas picture path = " + pendingImagePath);

                MessageSender.sendImageMessage(currentPeerId, pendingImagePath);
                break;

            // save the drawn picture and preview it
            case 1005:
                // The drawn picture is the file GraffitiActivity saved under "filepath" (the
                // "bitmap" extra is only its small thumbnail); it previews as type 3 with the
                // "canvasPath" key.
                pendingImagePath = intent.getStringExtra("filepath");

                if (null != pendingImagePath) {
                    Intent intent2imgpreview12 = new Intent();
                    intent2imgpreview12.putExtra("type", 3);
                    intent2imgpreview12.putExtra("canvasPath", pendingImagePath);
                    intent2imgpreview12.setClass(this,
                            ImagePreviewActivity.class);
                    startActivityForResult(intent2imgpreview12, 10011);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onSend(int type, Object data) {
        // Type 0 is text, sent through toString, and type 1 is a voice recording; other types are
        // ignored.
        switch (type) {
            case 0:
                sendText(data.toString());
                break;

            case 1:
                sendAudioMessage(data);
                break;

            default:
                break;
        }
    }

    /**
     * Both are field initializers, created when the object is constructed before onCreate, and
     * each keeps a reference to this activity.
     */
    public Handler uiHandler = new SessionHandler(this);

    AbsListView.OnScrollListener scrollListener = new ChatScrollListener(
            this);
}
