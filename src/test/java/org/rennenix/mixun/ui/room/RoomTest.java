/*
 * Covers room creation from the drawer with the real contact picker. alice creates a room, picks
 * bob in ContactsPickActivity and hands the picker's result back to the create screen, and bob
 * joins on receive. A text sent from the chat panel reaches him. alice then revokes the text
 * through the message's action sheet, and bob's store loses it after his next receive. Each user's
 * service is destroyed before the other receives.
 */
package org.rennenix.mixun.ui.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.ui.contacts.ContactsPickActivity;
import org.rennenix.mixun.service.MiXunService;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

/** Alice creates a room, invites her friend bob through the contact picker, bob joins, her text reaches him, and her revoking it too. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {

    /**
     * Gives null when the room has no stored message, so callers compare by calling equals on the
     * literal.
     */
    private static String lastText(String roomId) {
        MessageEntity m = DatabaseManager.getRoomMessageStore().getLatestMessage(roomId);
        return m == null ? null : m.msg;
    }

    /**
     * Assumes at least one item; the wait below checks the count first and relies on short-circuit
     * evaluation.
     */
    private static MessageEntity last(RoomChatActivity chat) {
        return (MessageEntity) chat.messageAdapter.getItem(chat.messageAdapter.getCount() - 1);
    }

    @Test
    public void createInviteAndChat() throws Exception {
        ServerUser bob = ServerUser.create("bob", "abc456");
        ServerUser alice = ServerUser.create("alice", "abc123");
        alice.befriendWithContacts(bob);

        AddRoomActivity add = Screens.start(AddRoomActivity.class, Screens.fromDrawer(R.id.tv_add_room));
        add.roomNameInput.setText("tea");
        add.createButton.performClick();
        Screens.waitFor("the room is created", () -> add.getString(R.string.room_create_invite_member).contentEquals(add.createButton.getText()));
        String roomId = add.roomId;
        // The local store holds the room and its name right after creation.
        assertEquals("tea", DatabaseManager.getRoomStore().getRoom(roomId).roomName);

        add.createButton.performClick();
        ContactsPickActivity pick = Screens.start(ContactsPickActivity.class, Screens.next(add));
        ListView contacts = (ListView) pick.findViewById(R.id.lv_contacts_pick);
        Screens.waitFor("bob is listed", () -> contacts.getAdapter().getCount() == 1);
        // Builds the first contact's row and clicks it to select bob before pressing done.
        contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.rl_parent).performClick();
        shadowOf(pick).clickMenuItem(R.id.option_menu_done);
        // The picker's result intent is delivered to the create screen along with the intent it
        // was started for, as Android does on return.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        Screens.waitFor("bob is invited", () -> add.getString(R.string.room_create_start_chat).contentEquals(add.createButton.getText()));

        bob.receive();
        Screens.waitFor("bob joined", () -> DatabaseManager.getRoomStore().getRoom(roomId) != null
                && "tea".equals(DatabaseManager.getRoomStore().getRoom(roomId).roomName));
        alice.receive();
        ServiceController<MiXunService> service = alice.online();
        // The third click on the same button starts the chat from the application context.
        add.createButton.performClick();
        RoomChatActivity chat = Screens.start(RoomChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        chat.chatPanel.setContentText("hello room");
        chat.findViewById(R.id.btn_chat_send).performClick();
        Screens.waitFor("the text is shown and sent", () -> chat.messageAdapter.getCount() > 0
                && "hello room".equals(last(chat).msg) && last(chat).status == 200003);
        service.destroy();
        bob.receive();
        Screens.waitFor("bob has the text", () -> "hello room".equals(lastText(roomId)));

        service = alice.online(); // alice takes the text back: long press, revoke, confirm
        // Builds the last message's row and long-presses its frame to bring up the action sheet.
        chat.messageAdapter.getView(chat.messageAdapter.getCount() - 1, null, chat.listView).findViewById(R.id.fl_frame_view).performLongClick();
        RoomMembers.sheet(R.id.action_menu_revoke_message);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Passes once the latest stored message is no longer the text, whatever replaces it.
        Screens.waitFor("revoked", () -> !"hello room".equals(lastText(roomId)));
        service.destroy();
        bob.receive();
        Screens.waitFor("revoked for bob too", () -> !"hello room".equals(lastText(roomId)));
    }
}
