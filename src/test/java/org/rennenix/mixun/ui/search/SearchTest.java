/*
 * Seeds a local user, friend contacts, a room and incoming messages straight into the
 * DatabaseManager stores. It then searches from MainActivity's search menu and from the drawer's
 * search screen. Result lists are read row by row after laying them out. Header rows, which show
 * ll_wrapper, are told apart from hits by where their text sits: tv_tag for headers, tv_name for
 * hits. The tests check the grouping and order of results, the screen and extras each hit starts,
 * and that the list follows store changes and new queries.
 */
package org.rennenix.mixun.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.LocalUser;
import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.ui.room.RoomChatActivity;
import org.rennenix.mixun.ui.session.SessionChatActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void contactsRoomsAndMessagesAreFoundAndAHitOpensTheChat() throws Exception {
        LocalUser.create("30001", "pass1234");
        contact("30002", "kiwi");
        contact("30003", "lime");
        RoomEntity room = new RoomEntity();
        room.roomId = "room-1";
        room.roomName = "kiwi club";
        DatabaseManager.getRoomStore().saveAndNotify(room);
        ChatMessage one = message("30002", "a kiwi for you");
        message("30003", "kiwi here");
        message("30003", "more kiwi");
        // Sender 30009 has no saved contact, so later its hit shows the peer id instead of a name.
        message("30009", "plum from a stranger");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.option_menu_search);
        SearchActivity search = Screens.start(SearchActivity.class, Screens.next(main));
        search.searchInput.setText("kiwi");
        ListView list = search.findViewById(R.id.lv_search_result);
        // Searching "kiwi" gives seven rows: the contacts header, kiwi, a room header, kiwi club,
        // the record header, and one conversation row each for 30002 and 30003. The two messages
        // from 30003 share a row, and "plum" does not match.
        Screens.waitFor("contact, room and two conversations found", () -> rows(list).size() == 7);
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            // Headers keep their text in tv_tag and hits in tv_name, so names lines up with the
            // rows position by position.
            names.add(((TextView) row.findViewById(row.findViewById(R.id.ll_wrapper).getVisibility() == View.VISIBLE ? R.id.tv_tag : R.id.tv_name)).getText().toString());
        }
        assertEquals(search.getString(R.string.search_tag_contacts), names.get(0));
        assertEquals("kiwi", names.get(1));
        assertEquals("kiwi club", names.get(3));
        assertEquals(search.getString(R.string.search_tag_record), names.get(4));

        // The two conversation rows at positions 5 and 6 are found by name, so the test does not
        // rely on their order. Kiwi's conversation has one hit, and clicking it starts
        // SessionChatActivity directly.
        rows(list).get(5 + names.subList(5, 7).indexOf("kiwi")).findViewById(R.id.rl_wrapper).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SessionChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("30002", chat.getStringExtra("peerid"));
        // The msgid extra is that one message's recordId as a string, which points the chat at the
        // matching message.
        assertEquals(String.valueOf(one.recordId), chat.getStringExtra("msgid"));

        // Lime's conversation has two hits, so clicking it opens SearchListActivity instead of a
        // chat.
        rows(list).get(5 + names.subList(5, 7).indexOf("lime")).findViewById(R.id.rl_wrapper).performClick();
        SearchListActivity hits = Screens.start(SearchListActivity.class, Screens.next(search));
        ListView hitList = hits.findViewById(R.id.lv_search_result);
        // The hit list counts 3 rows for lime's two messages.
        Screens.waitFor("both messages listed", () -> hitList.getAdapter().getCount() == 3);
        // Removing kiwi's only matching message through the store drops that conversation from the
        // search list still behind the hits screen, from 7 rows to 6.
        DatabaseManager.getMessageStore().removeAndNotify(one);
        Screens.waitFor("a deleted message is found no more", () -> rows(list).size() == 6);

        search.searchInput.setText("plum"); // replaced without emptying the box; a stranger's message: the hit shows the peer id
        // Two rows: the record header and the stranger's conversation.
        Screens.waitFor("the stranger's message found", () -> rows(list).size() == 2);
        assertEquals("30009", ((TextView) rows(list).get(1).findViewById(R.id.tv_name)).getText().toString());
        search.searchInput.setText("nothing");
        Screens.waitFor("nothing found", () -> list.getAdapter().getCount() == 0);
        assertEquals(search.getString(R.string.emptyview_no_data), search.emptyView.getText().toString());
        assertTrue(search.emptyView.getVisibility() == View.VISIBLE);
        search.searchInput.setText("");
        // This is checked without waiting, so emptying the box must empty the list right away.
        assertEquals(0, list.getAdapter().getCount());

        // the drawer's search: a room hit opens the room's chat
        SearchBaseActivity base = Screens.start(SearchBaseActivity.class, Screens.fromDrawer(R.id.tv_toolbox_dog));
        base.getSearchInput().setText("club");
        ListView found = base.findViewById(R.id.lv_search_result);
        // "club" matches only the room's name, which gives a header plus the kiwi club row.
        Screens.waitFor("the room is found", () -> rows(found).size() == 2);
        // Clicking the room hit starts RoomChatActivity with the room's id as "roomid".
        rows(found).get(1).findViewById(R.id.rl_wrapper).performClick();
        Intent roomChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RoomChatActivity.class.getName(), roomChat.getComponent().getClassName());
        assertEquals("room-1", roomChat.getStringExtra("roomid"));
        base.getSearchInput().setText("plum"); // replaced without emptying the box
        Screens.waitFor("the message found", () -> rows(found).size() == 2
                && "30009".equals(((TextView) rows(found).get(1).findViewById(R.id.tv_name)).getText().toString()));
    }

    @Test
    public void aNameWithAnUnderscoreFindsTheContactAndTheMessage() throws Exception {
        LocalUser.create("30001", "pass1234");
        contact("30002", "ann_b");
        message("30002", "see ann_b's file");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.option_menu_search);
        SearchActivity search = Screens.start(SearchActivity.class, Screens.next(main));
        search.searchInput.setText("ann_b");
        ListView list = search.findViewById(R.id.lv_search_result);
        // Four rows: the contacts header, ann_b, the record header, and the conversation holding
        // "see ann_b's file".
        Screens.waitFor("the contact and the message found", () -> rows(list).size() == 4);
        assertEquals("ann_b", ((TextView) rows(list).get(1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(search.getString(R.string.search_tag_record),
                ((TextView) rows(list).get(2).findViewById(R.id.tv_tag)).getText().toString());
    }

    /**
     * Saves the peer as a friend contact named name, so searches match it by userName.
     */
    private static void contact(String peerId, String name) {
        Contact contact = new Contact();
        contact.peerId = peerId;
        contact.userName = name;
        contact.isFriend = true;
        DatabaseManager.getContactStore().saveAndNotify(contact);
    }

    /**
     * Stores an incoming message stamped with the current time in milliseconds, as a string. The
     * saved object is returned so the caller can read its recordId or remove it.
     */
    private static ChatMessage message(String peerId, String text) {
        ChatMessage message = new ChatMessage();
        message.peerId = peerId;
        message.msg = text;
        message.direction = "in";
        message.time = String.valueOf(System.currentTimeMillis());
        DatabaseManager.getMessageStore().saveAndNotify(message);
        return message;
    }

    /**
     * Layout uses a height of 4000, so every row of these short results is laid out as a child.
     * getChildAt only reaches laid-out rows.
     */
    private static List<View> rows(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
