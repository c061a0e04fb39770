/*
 * Has alice send bob six texts, one at a time, then copy, revoke, delete and batch-delete some of
 * them from each row's long-click sheet. It then checks what reaches bob: deletes stay local, but
 * a revoke does not. After bob removes alice as a friend, a message she sends ends in status
 * 200006. Once they are friends again, the row's retry view resends it. Rows are found by text and
 * built fresh from the adapter, and stored texts are read through Chat.page.
 */
package org.rennenix.mixun.ui.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.rennenix.mixun.ui.session.Chat.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.service.MiXunService;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.ui.room.RoomMembers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Copy, revoke, delete, batch delete and resend of chat messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {

    /**
     * Builds a fresh row for the first adapter item whose text equals text, and throws
     * AssertionError when no item matches.
     */
    private static ViewHolder row(SessionChatActivity chat, String text) {
        for (int i = 0; i < chat.adapter.getCount(); i++) {
            if (text.equals(((ChatMessage) chat.adapter.getItem(i)).msg)) {
                return (ViewHolder) chat.adapter.getView(i, null, chat.messageList).getTag();
            }
        }
        throw new AssertionError(text + " not shown");
    }

    private static List<String> texts(String peerId) {
        List<String> l = new ArrayList<>();
        for (ChatMessage m : page(peerId, 0, 50)) {
            l.add(m.msg);
        }
        return l;
    }

    /**
     * Long-clicks the row's frame to open its sheet, then picks item. It confirms the dialog only
     * when the action asks for one. settle runs last, so the next step sees the result.
     */
    private static void menu(SessionChatActivity chat, String text, int item, boolean confirm) throws Exception {
        row(chat, text).frameView.performLongClick();
        RoomMembers.sheet(item);
        if (confirm) {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        }
        Screens.settle();
    }

    @Test
    public void copyRevokeDeleteBatchDeleteResend() throws Exception {
        ServerUser alice = ServerUser.create("alice", "abc123");
        ServerUser bob = ServerUser.create("bob", "abc456");
        alice.befriendWithContacts(bob);
        ServiceController<MiXunService> service = alice.online();
        ActivityController<SessionChatActivity> c = open(bob);
        SessionChatActivity chat = c.get();
        String[] sent = {"keep", "copy me", "revoke me", "delete me", "batch 1", "batch 2"};
        for (int i = 0; i < sent.length; i++) {
            send(chat, sent[i]);
            // stored is a fresh local on each pass so the lambda can capture it. The next text is
            // sent only once i + 1 messages are stored and shown, all in status 200002.
            int stored = i + 1;
            Screens.waitFor("sent and shown", () -> page(bob.peerId, 0, 50).size() == stored && chat.adapter.getCount() == stored
                    && page(bob.peerId, 0, 50).stream().allMatch(m -> m.status == 200002));
        }
        menu(chat, "copy me", R.id.action_menu_copy_message, false);
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clip.getPrimaryClip().getItemAt(0).getText().toString());
        menu(chat, "revoke me", R.id.action_menu_revoke_message, true);
        // A revoked message stays stored, but its text becomes the revoke tip string.
        Screens.waitFor("revoked", () -> texts(bob.peerId).contains(chat.getString(R.string.chat_message_revoke_my_tip)));
        menu(chat, "delete me", R.id.atcion_menu_delete_message, true);
        // Six texts minus "delete me" leave five, with "revoke me" already replaced by the tip.
        Screens.waitFor("deleted", () -> !texts(bob.peerId).contains("delete me") && !texts(bob.peerId).contains("revoke me"));

        menu(chat, "batch 1", R.id.action_menu_batch_delete_message, false);
        assertTrue("select mode", chat.adapter.isEditMode);
        row(chat, "batch 1").checkBox.performClick();
        row(chat, "batch 2").checkBox.performClick();
        chat.adapter.actionModeCallback.onActionItemClicked(chat.adapter.actionMode, new RoboMenuItem(R.id.option_menu_delete));
        // Removing the two batch texts leaves three: "keep", "copy me" and the revoke tip, with
        // "keep" still first.
        Screens.waitFor("batch deleted", () -> texts(bob.peerId).size() == 3 && chat.adapter.getCount() == 3);
        assertEquals("keep", texts(bob.peerId).get(0));
        c.pause().stop().destroy();
        service.destroy();

        bob.receive();
        List<String> got = texts(alice.peerId);
        // Bob still has "delete me" and "batch 2", because those deletes were only on alice's
        // side, but the revoke removed "revoke me" for him as well.
        assertTrue(got.toString(), got.contains("delete me") && !got.contains("revoke me") && got.contains("batch 2"));
        assertTrue("bob deletes alice", AppController.getServiceManager().deleteFriend(alice.peerId));
        service = alice.online();
        ActivityController<SessionChatActivity> again = open(bob);
        send(again.get(), "denied");
        // With the friendship gone, the text sent to bob is stored with status 200006.
        Screens.waitFor("refused", () -> page(bob.peerId, 0, 50).stream().anyMatch(m -> m.status == 200006));
        again.pause().stop().destroy();
        service.destroy();
        alice.befriend(bob);
        service = alice.online();
        SessionChatActivity last = open(bob).get();
        // After befriending again, the refused message's row shows leftStatus, and clicking it
        // resends until the message reaches 200002 and no message is left at 200006.
        View retry = row(last, "denied").leftStatus;
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        Screens.waitFor("resent", () -> page(bob.peerId, 0, 50).stream().anyMatch(m -> "denied".equals(m.msg) && m.status == 200002));
        assertFalse(page(bob.peerId, 0, 50).stream().anyMatch(m -> m.status == 200006));
        service.destroy();
    }
}
