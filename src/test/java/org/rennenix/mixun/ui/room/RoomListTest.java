/*
 * Exercises the rooms tab on MainActivity with the owner and member from RoomMembers. The owner
 * clears the room's records through the long-press sheet. The member receives the text, loses the
 * room locally, gets it back by firing pull-to-refresh, and then exits. Finally the owner's exit
 * removes the room from both the tab and the store. tab builds a new MainActivity for each user,
 * and act drives the long-press, the sheet and the confirm dialog in that order.
 */
package org.rennenix.mixun.ui.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.service.MiXunService;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.ui.Screens;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The rooms tab lists the rooms, recovers them from the server, clears records, exits and dismisses. */
@RunWith(RobolectricTestRunner.class)
public class RoomListTest {

    /**
     * Builds and fully starts a new MainActivity, settles so its fragments attach, and returns the
     * first RoomListFragment; it throws an AssertionError if none is attached.
     */
    static RoomListFragment tab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RoomListFragment) {
                return (RoomListFragment) f;
            }
        }
        throw new AssertionError("no rooms tab");
    }

    /** Long-presses the first room, picks the entry from the sheet and confirms. */
    private static void act(RoomListFragment tab, int entry) throws Exception {
        ListView list = (ListView) tab.getView().findViewById(R.id.lv_room);
        // The listener is called directly with a null view and position 0, so the first room is
        // always the target.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        RoomMembers.sheet(entry);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.settle();
    }

    @Test
    public void listRecoverClearExitDismiss() throws Exception {
        RoomMembers room = new RoomMembers(false);
        ServiceController<MiXunService> service = room.owner.online();
        MessageSender.sendPendingMessage(room.roomId, "hi all");
        // The tab is opened only after the latest message's status reaches 200003.
        Screens.waitFor("the text is sent", () -> DatabaseManager.getRoomMessageStore().getLatestMessage(room.roomId) != null && DatabaseManager.getRoomMessageStore().getLatestMessage(room.roomId).status == 200003);
        RoomListFragment owner = tab();
        Screens.waitFor("the room is listed", () -> owner.adapter.getCount() == 1);
        act(owner, R.id.action_menu_room_clear_record);
        assertNull("records cleared", DatabaseManager.getRoomMessageStore().getLatestMessage(room.roomId));
        // The owner's service is destroyed before the member takes over.
        service.destroy();

        room.member.receive();
        Screens.waitFor("hi all", () -> DatabaseManager.getRoomMessageStore().getLatestMessage(room.roomId) != null
                && "hi all".equals(DatabaseManager.getRoomMessageStore().getLatestMessage(room.roomId).msg));
        DatabaseManager.getRoomStore().deleteRoom(room.roomId); // the member's phone lost its rooms
        service = room.member.online();
        RoomListFragment member = tab();
        // Starting from an empty list shows that the recovery comes from the server and not from
        // the local store.
        Screens.waitFor("nothing listed", () -> member.adapter.getCount() == 0);
        // SwipeRefreshLayout keeps its listener in a private field; reading it by reflection fires
        // onRefresh without a swipe gesture.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(member.refreshLayout)).onRefresh();
        Screens.waitFor("the room is recovered", () -> member.adapter.getCount() == 1);
        // team is the name RoomMembers gives the room when it creates it.
        assertEquals("team", DatabaseManager.getRoomStore().getRoomName(room.roomId));
        // For the member this entry leaves the room; below, the same entry dismisses the room for
        // the owner.
        act(member, R.id.action_menu_room_exit);
        Screens.waitFor("the member left", () -> member.adapter.getCount() == 0);
        assertFalse(DatabaseManager.getRoomStore().hasRoom(room.roomId));
        service.destroy();

        service = room.owner.online();
        RoomListFragment again = tab();
        Screens.waitFor("the room is listed", () -> again.adapter.getCount() == 1);
        act(again, R.id.action_menu_room_exit);
        Screens.waitFor("the room is dismissed", () -> again.adapter.getCount() == 0);
        assertFalse(DatabaseManager.getRoomStore().hasRoom(room.roomId));
        service.destroy();
    }
}
