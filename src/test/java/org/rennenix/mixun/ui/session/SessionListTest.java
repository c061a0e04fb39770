/*
 * One test seeds two texts from alice to bob and then checks bob's sessions tab. The tab must list
 * the conversation with alice and a badge of 2, and clicking the row must start
 * SessionChatActivity with the peerid extra. The badge must clear while that chat is open.
 * Deleting through the long-press sheet must remove both the row and its messages. Robolectric
 * only records the started intent, so the chat activity is built by hand from it.
 */
package org.rennenix.mixun.ui.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.rennenix.mixun.ui.session.Chat.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Conversation;
import org.rennenix.mixun.service.MiXunService;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.ui.room.RoomMembers;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The sessions tab lists conversations with unread badges, opens them and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class SessionListTest {

    @Test
    public void conversationsWithUnreadBadgesOpenAndDelete() throws Exception {
        ServerUser alice = ServerUser.create("alice", "abc123");
        ServerUser bob = ServerUser.create("bob", "abc456");
        alice.befriendWithContacts(bob);
        ServiceController<MiXunService> service = alice.online();
        ActivityController<SessionChatActivity> c = open(bob);
        send(c.get(), "one");
        send(c.get(), "two");
        // Both texts must be stored with status 200002 before alice's service is destroyed.
        // Otherwise bob.receive() could miss one and the badge would not read 2.
        Screens.waitFor("sent", () -> page(bob.peerId, 0, 2).size() == 2 && page(bob.peerId, 0, 2).stream().allMatch(m -> m.status == 200002));
        c.pause().stop().destroy();
        service.destroy();
        // The texts reach bob's store before MainActivity is built, so the tab has a conversation
        // to list on its first load.
        bob.receive();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SessionFragment tab = (SessionFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SessionFragment).findFirst().get();
        Screens.waitFor("alice's conversation is listed", () -> tab.listView.getCount() == 1);
        // A null convertView makes the adapter build a fresh row, so the row reflects the
        // adapter's current data. The same holds at 138 after the read.
        View row = tab.listView.getAdapter().getView(0, null, tab.listView);
        assertEquals("alice", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("two unread", "2", ((TextView) row.findViewById(R.id.tv_unread_count)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_unread_count).getVisibility());

        tab.listView.performItemClick(row, 0, 0);
        // getNextStartedActivity returns and removes the intent the click recorded.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(alice.peerId, opened.getStringExtra("peerid"));
        ActivityController<SessionChatActivity> chat = Robolectric.buildActivity(SessionChatActivity.class, opened).setup();
        // The Conversation is read back from the list and polled until its unreadCount is 0 while
        // the chat is still open.
        Screens.waitFor("read", () -> ((Conversation) tab.listView.getItemAtPosition(0)).unreadCount == 0);
        chat.pause().stop().destroy();
        row = tab.listView.getAdapter().getView(0, null, tab.listView);
        assertFalse("no badge once read", row.findViewById(R.id.tv_unread_count).getVisibility() == View.VISIBLE);

        // The long-click listener is called directly with row position 0, so the same conversation
        // is targeted for deletion.
        tab.listView.getOnItemLongClickListener().onItemLongClick(tab.listView, row, 0, 0);
        // RoomMembers.sheet is given the id of the delete action to choose.
        RoomMembers.sheet(R.id.action_menu_session_delete);
        Screens.waitFor("the conversation is gone", () -> tab.listView.getCount() == 0);
        // Page 0 with a size of 10 would show any of the two texts if they had survived.
        assertTrue("its messages are deleted", page(alice.peerId, 0, 10).isEmpty());
    }
}
