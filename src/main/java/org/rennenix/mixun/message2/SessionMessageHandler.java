/*
 * Base class for the chat message handlers, holding the helpers they share. It builds the intent
 * that opens SessionChatActivity, resolves string resources, shows a new-message notification and
 * requests a contact refresh for unknown senders. The recent field is rewritten by
 * showNotification on every call and passed on to Notifier.
 */
package org.rennenix.mixun.message2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.ui.session.SessionChatActivity;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.Notifier;

public abstract class SessionMessageHandler implements EventHandler {
    protected static final String tag = SessionMessageHandler.class.getSimpleName();

    protected Context getContext() {
        return AppState.getInstance().getContext();
    }

    protected boolean recent;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an activity.
     * CLEAR_TOP and REORDER_TO_FRONT bring an existing chat screen forward instead of stacking a
     * new one.
     */
    protected Intent createChatIntent() {
        Intent intent = new Intent();
        intent.setClass(getContext(), SessionChatActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    protected String getStringById(int resId) {
        return getContext().getString(resId);
    }

    protected void notifyMessage(Intent intent, String peerId) {
        String tickerStr = "密讯消息";
        String contentStr = "";
        showNotification(intent, peerId, tickerStr, contentStr);
    }

    protected void showNotification(Intent intent, String peerId, String tickerStr, String contentStr) {
        // recent is true when the last user action was at most 5000 ms ago. For example, 3000 ms
        // since lastActionTime gives true, while 6000 ms gives false.
        long now = System.currentTimeMillis();
        Long currentTime = Long.valueOf(now) - AppController.lastActionTime;
        if (currentTime > 5000) {
            recent = false;
        } else {
            recent = true;
        }
        // Nothing is shown when message tips are off, or when sync is pending and this peer's chat
        // is the one open. Notifier receives the ticker and a fixed body text; contentStr is not
        // forwarded.
        if (DatabaseManager.getProfile().isMsgTipStatus()) {
            if (AppController.isSyncPending() && peerId.equals(SessionChatActivity.currentPeerId)) {
                return;
            }
            Notifier.show(tickerStr, "您有新的消息", peerId, intent, recent);
        }
    }


    /**
     * make sure that peer is exists!
     */
    protected void ensurePeerExists(String peerId) {
        if (TextUtils.isEmpty(peerId)) {
            return;
        }
        // The lookup is repeated under a lock shared by all handler subclasses, so a contact
        // stored by another thread in the meantime is not refreshed again.
        Contact contact = DatabaseManager.getContactStore().getByPeerId(peerId);

        if (contact == null) {
            synchronized (SessionMessageHandler.class) {
                contact = DatabaseManager.getContactStore().getByPeerId(peerId);
                if (contact == null) {
                    Logger.d(tag, "peer is not exist...");
                    AppController.getNetworkManager().refreshPeer(peerId);
                }
            }
        }
    }
}
