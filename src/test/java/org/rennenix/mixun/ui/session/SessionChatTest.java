/*
 * One Robolectric test takes a friendship through the chat screen. First, with only alice's
 * service online, alice sends 22 texts to bob, leaves a draft and reopens the chat to page older
 * history. Then bob comes online, reads every unread message and replies, and alice's restarted
 * service receives the reply. Each phase waits on stored messages read through page(peerId,
 * offset, count), not on the UI alone. Each activity and service controller is destroyed before
 * the next user goes online, so only one is live at a time.
 */
package org.rennenix.mixun.ui.session;

import static org.junit.Assert.assertEquals;
import static org.rennenix.mixun.ui.session.Chat.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.service.MiXunService;
import org.rennenix.mixun.ui.Screens;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** Text both ways between two friends, with history paging, drafts, unread and the online state. */
@RunWith(RobolectricTestRunner.class)
public class SessionChatTest {

    @Test
    public void textBothWays() throws Exception {
        ServerUser alice = ServerUser.create("alice", "abc123");
        ServerUser bob = ServerUser.create("bob", "abc456");
        alice.befriendWithContacts(bob);
        ServiceController<MiXunService> service = alice.online();
        ActivityController<SessionChatActivity> c = open(bob);
        SessionChatActivity chat = c.get();
        String title = ((android.widget.TextView) chat.findViewById(R.id.tv_title)).getText().toString();
        // The title joins the peer's name with its online state, and bob has not gone online at
        // this point.
        assertEquals("bob(Offline)", title);
        for (int i = 1; i <= 22; i++) {
            send(chat, "hello " + i);
            int sent = i;
            // Each send waits until page returns exactly i messages, all with status 200002,
            // before the next is sent, so stored order follows i. `sent` copies the loop variable
            // because a lambda may only capture effectively final locals.
            Screens.waitFor("sent", () -> page(bob.peerId, 0, sent).size() == sent && page(bob.peerId, 0, sent).stream().allMatch(m -> m.status == 200002));
        }
        Screens.waitFor("22 shown", () -> chat.adapter.getCount() == 22);
        chat.chatPanel.setContentText("half typed");
        // The activity is destroyed while text is still in the panel, so the draft at 43 must come
        // from what was saved on the way down.
        c.pause().stop().destroy();

        ActivityController<SessionChatActivity> again = open(bob);
        assertEquals("the draft is kept", "half typed", again.get().chatPanel.getContentText());
        // Selecting position 0 scrolls to the top, which asks for the older page. The wait ends
        // once messageCount is 0 and the loading flag is clear.
        again.get().messageList.setSelection(0);
        Screens.waitFor("the older page loads on top", () -> again.get().messageCount == 0 && !again.get().loading);
        // A set of message texts catches overlap between the two pages. If a message appeared
        // twice, the adapter count would exceed 22 while the set stayed at 22, so both asserts
        // together require 22 distinct rows.
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (int i = 0; i < again.get().adapter.getCount(); i++) {
            shown.add(((ChatMessage) again.get().adapter.getItem(i)).msg);
        }
        assertEquals("both pages, each message once", 22, shown.size());
        assertEquals(22, again.get().adapter.getCount());
        again.pause().stop().destroy();

        service.destroy();
        // bob.receive() pulls the 22 texts into bob's store while no service is running, so they
        // are counted as unread before the chat opens.
        bob.receive();
        service = bob.online();
        assertEquals(22, DatabaseManager.getMessageStore().countUnread(alice.peerId));
        ActivityController<SessionChatActivity> b = open(alice);
        assertEquals("all unread shown at once", 22, b.get().adapter.getCount());
        // The newest text sits at index 21, the last of the 22 rows.
        assertEquals("hello 22", ((ChatMessage) b.get().adapter.getItem(21)).msg);
        Screens.waitFor("unread cleared", () -> DatabaseManager.getMessageStore().countUnread(alice.peerId) == 0);
        send(b.get(), "hi alice");
        // The reply is stored after the 22 texts, hence offset 22. The wait ends once its status
        // has moved off 200000.
        Screens.waitFor("reply sent", () -> !page(alice.peerId, 22, 1).isEmpty() && page(alice.peerId, 22, 1).get(0).status != 200000);
        b.pause().stop().destroy();

        service.destroy();
        service = alice.online(); // the reply comes by the push connection
        // On alice's side the reply also lands at offset 22, after her 22 outgoing texts.
        Screens.waitFor("the reply arrives", () -> page(bob.peerId, 22, 1).size() == 1);
        ChatMessage reply = page(bob.peerId, 22, 1).get(0);
        assertEquals("hi alice", reply.msg);
        assertEquals("in", reply.direction);
        service.destroy();
    }
}
