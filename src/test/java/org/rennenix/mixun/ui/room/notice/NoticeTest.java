/*
 * Tests room notices with the owner and member from RoomMembers. The first test publishes a notice
 * as owner and checks the member's chat bubble and list. The member praises it from the detail
 * screen, then the owner pins, unpins and deletes it and confirms the server's total. The second
 * test publishes two notices a second apart, pins the newer one, reopens the list and checks that
 * unpinning puts it back in time order. open waits for the list's adapter, item builds a fresh row
 * view for a position, and menu long-presses the first row to raise the action sheet.
 */
package org.rennenix.mixun.ui.room.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.data.model.FeedEntity;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.ui.room.RoomChatActivity;
import org.rennenix.mixun.ui.room.RoomMembers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /** The owner adds a notice, the member sees and praises it, the owner pins, unpins and deletes it. */
    @Test
    public void addPraisePinDelete() throws Exception {
        RoomMembers room = new RoomMembers(false);
        // Opened with owner rights, which offer the add entry in the menu.
        RoomNoticeListActivity list = open(room.roomId, true);
        shadowOf(list).clickMenuItem(R.id.option_menu_notice_add);
        RoomNoticeAddActivity add = Screens.start(RoomNoticeAddActivity.class, Screens.next(list));
        add.titleEdit.setText("Meeting");
        add.contentEdit.setText("Bring laptops");
        add.publishView.performClick();
        // The add screen finishes once publishing completes.
        Screens.waitFor("the notice is published", add::isFinishing);

        room.member.receive();
        RoomChatActivity.start(room.roomId, null); // the notice's bubble in the member's room chat
        RoomChatActivity chat = Screens.start(RoomChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // listView is private in the chat screen, so it is read reflectively.
        ListView messages = ReflectionHelpers.getField(chat, "listView");
        // The newest message, the notice bubble, is the adapter's last item.
        View bubble = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
        assertEquals("Meeting", ((TextView) bubble.findViewById(R.id.tv_notice_chat_title)).getText().toString());
        bubble.findViewById(R.id.fl_frame_view).performClick();
        // Clicking the bubble's frame starts the detail screen; only the intent's target is
        // checked.
        assertEquals(RoomNoticeDetailActivity.class.getName(), Screens.next(chat).getComponent().getClassName());
        RoomNoticeListActivity seen = open(room.roomId, false);
        Screens.waitFor("the member sees the notice", () -> seen.notices.size() == 1);
        View item = item(seen, 0);
        assertEquals("Meeting", ((TextView) item.findViewById(R.id.tv_notice_preview)).getText().toString());
        item.findViewById(R.id.ll_notice_preview).performClick();
        RoomNoticeDetailActivity detail = Screens.start(RoomNoticeDetailActivity.class, Screens.next(seen));
        TextView votes = detail.findViewById(R.id.tv_vote_num);
        assertEquals("Bring laptops", ((TextView) detail.findViewById(R.id.tv_notice_content)).getText().toString());
        detail.findViewById(R.id.rl_vote).performClick();
        // The detail screen shows the count in parentheses, while the list below shows it bare.
        Screens.waitFor("the praise counts", () -> "(1)".equals(votes.getText().toString()));
        // A new list is opened so the praise comes from a fresh load.
        RoomNoticeListActivity again = open(room.roomId, false);
        Screens.waitFor("the list shows the praise", () -> again.notices.size() == 1 && ((FeedEntity) again.notices.get(0)).praise == 1);
        assertEquals("1", ((TextView) item(again, 0).findViewById(R.id.tv_vote_num)).getText().toString());

        room.owner.login();
        RoomNoticeListActivity own = open(room.roomId, true);
        Screens.waitFor("the owner's list", () -> own.notices.size() == 1);
        menu(own, R.id.action_menu_notice_top);
        Screens.waitFor("the notice is pinned", () -> item(own, 0).findViewById(R.id.ll_notice_top).getVisibility() == View.VISIBLE);
        menu(own, R.id.action_menu_notice_cancel_top);
        Screens.waitFor("the pin is taken off", () -> item(own, 0).findViewById(R.id.ll_notice_top).getVisibility() == View.GONE);
        menu(own, R.id.action_menu_notice_delete);
        // Screens.toastAfter is given the confirm button, and its result must be the success text.
        assertEquals(own.getString(R.string.room_notice_del_success),
                Screens.toastAfter(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm)));
        room.owner.receive(); // the deletion comes back from the server to every member's list
        Screens.waitFor("the notice is deleted", () -> own.notices.isEmpty());
        // The server's notice total must drop to zero as well.
        assertEquals("0", AppController.getServiceManager().getNoticeTotal(room.roomId, 300000).getString("total"));
    }

    /** Taking the pin off the newest notice puts it back above the older one, as the list orders by time. */
    @Test
    public void unpinnedNoticeGoesBackInTimeOrder() throws Exception {
        RoomMembers room = new RoomMembers(false);
        publish(open(room.roomId, true), "Older");
        Thread.sleep(1100); // notice times count whole seconds
        publish(open(room.roomId, true), "Newer");
        RoomNoticeListActivity list = open(room.roomId, true);
        Screens.waitFor("both notices", () -> list.notices.size() == 2);
        menu(list, R.id.action_menu_notice_top); // the newest notice is first
        Screens.waitFor("the notice is pinned", () -> item(list, 0).findViewById(R.id.ll_notice_top).getVisibility() == View.VISIBLE);
        RoomNoticeListActivity pinned = open(room.roomId, true); // the list as loaded with a pinned notice
        // The reloaded list's first entry must have stale set, which the test takes as the pinned
        // notice being loaded first.
        Screens.waitFor("the pinned notice is first", () -> pinned.notices.size() == 2 && ((FeedEntity) pinned.notices.get(0)).stale);
        menu(pinned, R.id.action_menu_notice_cancel_top);
        Screens.waitFor("the pin is taken off", () -> item(pinned, 0).findViewById(R.id.ll_notice_top).getVisibility() == View.GONE);
        // After unpinning, Newer leads because it was published later.
        assertEquals("Newer", ((TextView) item(pinned, 0).findViewById(R.id.tv_notice_preview)).getText().toString());
        assertEquals("Older", ((TextView) item(pinned, 1).findViewById(R.id.tv_notice_preview)).getText().toString());
    }

    /** Adds a notice with the title through the list's add screen. */
    private static void publish(RoomNoticeListActivity list, String title) throws Exception {
        shadowOf(list).clickMenuItem(R.id.option_menu_notice_add);
        RoomNoticeAddActivity add = Screens.start(RoomNoticeAddActivity.class, Screens.next(list));
        add.titleEdit.setText(title);
        add.contentEdit.setText("text");
        add.publishView.performClick();
        Screens.waitFor("the notice is published", add::isFinishing);
    }

    private static RoomNoticeListActivity open(String roomId, boolean owner) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomNoticeListActivity.class)
                .putExtra("roomid", roomId).putExtra("roomowner", owner);
        RoomNoticeListActivity list = Screens.start(RoomNoticeListActivity.class, intent);
        // Waits until the adapter exists and is attached to the view, since item reads through the
        // view's adapter.
        Screens.waitFor("the list is loaded", () -> list.adapter != null && list.listView.getAdapter() != null);
        return list;
    }

    private static View item(RoomNoticeListActivity list, int position) {
        // The view is built on demand by the adapter rather than taken from the screen, so it
        // reflects the adapter's current data without any layout.
        return list.listView.getAdapter().getView(position, null, list.listView);
    }

    /** Long-presses the first notice and picks the entry from the action sheet. */
    private static void menu(RoomNoticeListActivity list, int entry) throws Exception {
        // Always the first row, so menu acts on the notice at the top.
        item(list, 0).findViewById(R.id.ll_notice_preview).performLongClick();
        RoomMembers.sheet(entry);
    }
}
