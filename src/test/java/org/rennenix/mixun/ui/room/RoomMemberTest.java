/*
 * Tests a normal room's member list, opened from the chat's room info. The owner sorts by peer id,
 * makes the member a manager and hands the room over. The member, now owner, then kicks the former
 * owner. The member's side learns of the handover through receive, and the kicked user loses the
 * room only once their service is online again. Screens.tasksDone runs before each service is
 * destroyed, so the screens' background work ends first.
 */
package org.rennenix.mixun.ui.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.service.MiXunService;
import org.rennenix.mixun.ui.Screens;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** A normal room's members: sort, make a manager, hand the room over, kick. */
@RunWith(RobolectricTestRunner.class)
public class RoomMemberTest {

    /**
     * Launched through the static start, so the intent is read from the application's shadow.
     */
    private static RoomChatActivity chat(String roomId) throws Exception {
        RoomChatActivity.start(roomId, null);
        return Screens.start(RoomChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The member list as opened from the chat's room info. */
    private static <T extends android.app.Activity> T members(RoomChatActivity chat, Class<T> screen) throws Exception {
        shadowOf(chat).clickMenuItem(R.id.option_menu_room_info);
        NRoomInfoActivity info = Screens.start(NRoomInfoActivity.class, Screens.next(chat));
        info.findViewById(R.id.rl_member_list).performClick();
        return Screens.start(screen, Screens.next(info));
    }

    /** Long-presses the member's row and picks the entry from the sheet. */
    private static void act(NormalRoomMemberActivity list, String peerId, int entry) throws Exception {
        ListView view = (ListView) list.findViewById(R.id.lv_room_member);
        // Scans the adapter rather than the visible rows, and long-presses each position whose
        // contact has the given peer id.
        for (int i = 0; i < list.adapter.getCount(); i++) {
            if (peerId.equals(((Contact) list.adapter.getItem(i)).peerId)) {
                // A null row view is passed, so the listener works from the position alone.
                view.getOnItemLongClickListener().onItemLongClick(view, null, i, i);
            }
        }
        RoomMembers.sheet(entry);
    }

    /** A phone doesn't switch users under running screens: their tasks (on the app's pool) read the databases the switch closes. */
    private static void confirm() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.settle();
    }

    @Test
    public void normalRoomSortManagerOwnerKick() throws Exception {
        RoomMembers room = new RoomMembers(false);
        ServiceController<MiXunService> service = room.owner.online();
        NormalRoomMemberActivity list = members(chat(room.roomId), NormalRoomMemberActivity.class);
        Screens.waitFor("both members listed", () -> list.members.size() == 2);
        shadowOf(list).clickMenuItem(R.id.option_menu_sort);
        RoomMembers.sheet(R.id.action_menu_sort_by_peerid);
        // The owner is created first in RoomMembers, so sorting by id puts it at the top.
        assertEquals("sorted by id: the owner registered first", room.owner.peerId, ((Contact) list.adapter.getItem(0)).peerId);
        act(list, room.member.peerId, R.id.action_menu_contact_mark);
        // isManager is polled until the mark has taken effect on the screen.
        Screens.waitFor("the member manages", () -> list.isManager(room.member.peerId));
        act(list, room.member.peerId, R.id.action_menu_contact_owner_transfer);
        confirm();
        // Ownership is read from the local room store.
        Screens.waitFor("the member owns the room", () -> room.member.peerId.equals(DatabaseManager.getRoomStore().getOwnerId(room.roomId)));
        // The screens' pending tasks must finish before the service is destroyed and the member
        // takes over.
        Screens.tasksDone();
        service.destroy();

        room.member.receive();
        Screens.waitFor("the new owner knows", () -> room.member.peerId.equals(DatabaseManager.getRoomStore().getOwnerId(room.roomId)));
        service = room.member.online();
        NormalRoomMemberActivity own = members(chat(room.roomId), NormalRoomMemberActivity.class);
        Screens.waitFor("both members listed", () -> own.members.size() == 2);
        act(own, room.owner.peerId, R.id.action_menu_contact_kick);
        confirm();
        // One member remains: the new owner.
        Screens.waitFor("the old owner is out", () -> own.members.size() == 1);
        Screens.tasksDone();
        service.destroy();
        service = room.owner.online(); // the news comes when the old owner is online again
        Screens.waitFor("kicked out", () -> !DatabaseManager.getRoomStore().hasRoom(room.roomId));
        service.destroy();
    }
}
