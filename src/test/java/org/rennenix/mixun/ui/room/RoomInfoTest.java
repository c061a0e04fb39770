/*
 * Walks one room's info screen through its actions while the device switches between three users.
 * The owner, with the service online, sends a text, then renames the room, turns notifications
 * off, clears the records and invites the user carol from the member grid. After each user's
 * receive, the test checks that their local stores picked up the rename and the membership. The
 * member then exits, the owner's exit dismisses the room, and carol's store loses it too. Each
 * online service is destroyed before the next user takes over, and info waits for the member task
 * so its database reads end before a switch.
 */
package org.rennenix.mixun.ui.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.service.MiXunService;
import org.rennenix.mixun.ui.Screens;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Room info from the chat's menu: rename, notify switch, clear records, invite, exit and dismiss. */
@RunWith(RobolectricTestRunner.class)
public class RoomInfoTest {

    /** The room's chat as the user opens it, and its info screen from the menu. */
    private static NRoomInfoActivity info(String roomId) throws Exception {
        // The static start launches from the application context, so the intent is taken from the
        // application's shadow and not from an activity.
        RoomChatActivity.start(roomId, null);
        RoomChatActivity chat = Screens.start(RoomChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(chat).clickMenuItem(R.id.option_menu_room_info);
        NRoomInfoActivity info = Screens.start(NRoomInfoActivity.class, Screens.next(chat));
        // its member task reads the databases: let it finish before the device switches users (that closes them)
        Screens.waitFor("the members are shown", () -> !info.maskMembers.isEmpty());
        return info;
    }

    /**
     * Settling after the click lets the confirmed action's work run before the caller checks the
     * stores.
     */
    private static void confirm() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.settle();
    }

    @Test
    public void renameNotifyClearInviteExitDismiss() throws Exception {
        RoomMembers room = new RoomMembers(false);
        ServerUser carol = ServerUser.create("carol", "abc789");
        room.owner.befriend(carol);
        ServiceController<MiXunService> service = room.owner.online();
        // Sent while the owner's service runs; the wait compares the latest stored message's
        // status with 200003.
        org.rennenix.mixun.transfer.MessageSender.sendPendingMessage(room.roomId, "hello");
        Screens.waitFor("the text is sent", () -> DatabaseManager.getRoomMessageStore().getLatestMessage(room.roomId) != null
                && DatabaseManager.getRoomMessageStore().getLatestMessage(room.roomId).status == 200003);

        NRoomInfoActivity info = info(room.roomId);
        info.findViewById(R.id.rl_roominfo_name).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("tea");
        confirm();
        Screens.waitFor("renamed", () -> "tea".equals(DatabaseManager.getRoomStore().getRoomName(room.roomId)));
        ((android.widget.CompoundButton) info.findViewById(R.id.sb_message_tip)).setChecked(false);
        Screens.waitFor("notify off", () -> DatabaseManager.getRoomStore().getTipStatus(room.roomId) == 0);
        info.findViewById(R.id.ll_clear_record).performClick();
        confirm();
        // Checked without waiting, so the settle in confirm must already have run the deletion.
        assertNull("records cleared", DatabaseManager.getRoomMessageStore().getLatestMessage(room.roomId));
        // The room row's recentMsg preview is updated apart from the messages, hence the wait.
        Screens.waitFor("the room's last message cleared", () -> "".equals(DatabaseManager.getRoomStore().getRoom(room.roomId).recentMsg));
        assertEquals("the members counted", info.getString(R.string.roominfo_total_count, "2"), info.totalCountText.getText().toString());
        android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) info.findViewById(R.id.gv_photo_list);
        // The grid's last cell opens the contact picker, whose intent is then taken with
        // Screens.next.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        Intent pick = Screens.next(info);
        // The picker's result lists carol's peerId in the contacts extra.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("contacts", new String[] {carol.peerId}));
        // the invite task's last step: one result line per invitee in the room's messages
        Screens.waitFor("the invite is done", () -> DatabaseManager.getRoomMessageStore().getMessagesPage(room.roomId, 0, 50).stream()
                .anyMatch(m -> "-1".equals(((MessageEntity) m).peerId)));
        service.destroy();

        // For this wait to pass, carol's receive must bring in both the invitation and the room's
        // new name.
        carol.receive();
        Screens.waitFor("carol joined", () -> "tea".equals(DatabaseManager.getRoomStore().getRoomName(room.roomId)));
        room.member.receive();
        Screens.waitFor("the new name reached the member", () -> "tea".equals(DatabaseManager.getRoomStore().getRoomName(room.roomId)));
        Screens.waitFor("hello", () -> DatabaseManager.getRoomMessageStore().getLatestMessage(room.roomId) != null
                && "hello".equals(((MessageEntity) DatabaseManager.getRoomMessageStore().getLatestMessage(room.roomId)).msg));
        service = room.member.online();
        NRoomInfoActivity seen = info(room.roomId);
        // The member's screen counts three, so the invite has reached the server's member list.
        assertEquals("owner, member and carol", seen.getString(R.string.roominfo_total_count, "3"), seen.totalCountText.getText().toString());
        // For a non-owner the exit button leaves the room; for the owner further down the same
        // button dismisses it.
        seen.findViewById(R.id.btn_exit).performClick();
        confirm();
        Screens.waitFor("the member left", () -> !DatabaseManager.getRoomStore().hasRoom(room.roomId));
        service.destroy();

        service = room.owner.online();
        info(room.roomId).findViewById(R.id.btn_exit).performClick();
        confirm();
        Screens.waitFor("the room is dismissed", () -> !DatabaseManager.getRoomStore().hasRoom(room.roomId));
        service.destroy();
        // carol was offline during the dismissal, so her copy goes only after she receives.
        carol.receive();
        Screens.waitFor("carol's copy is gone", () -> !DatabaseManager.getRoomStore().hasRoom(room.roomId));
    }
}
