/*
 * Shared steps for the session chat tests, used through static import. open builds a
 * SessionChatActivity for the peer's id and returns its controller once history has loaded. send
 * types text into the chat panel and clicks send. page reads one page of the stored messages with
 * that peer, which the tests poll to follow message states.
 */
package org.rennenix.mixun.ui.session;

import android.content.Intent;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.ui.Screens;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Steps of a chat between two users on the stand-in server, as the user takes them. */
final class Chat {

    private Chat() {
    }

    static ActivityController<SessionChatActivity> open(ServerUser peer) throws Exception {
        Intent intent = new Intent().putExtra("peerid", peer.peerId);
        ActivityController<SessionChatActivity> c = Robolectric.buildActivity(SessionChatActivity.class, intent).setup();
        // open returns only once both loading and initialized are false on the activity.
        Screens.waitFor("history loads", () -> !c.get().loading && !c.get().initialized);
        return c;
    }

    static void send(SessionChatActivity chat, String text) {
        chat.chatPanel.setContentText(text);
        chat.findViewById(R.id.btn_chat_send).performClick();
    }

    @SuppressWarnings("unchecked")
    static List<ChatMessage> page(String peerId, int from, int size) {
        return DatabaseManager.getMessageStore().listPage(peerId, from, size);
    }
}
