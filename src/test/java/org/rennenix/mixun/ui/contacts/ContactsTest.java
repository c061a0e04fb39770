/*
 * Runs the contacts feature through two server users and the local store. A friend request is sent
 * from search and accepted from the new-friends screen, and the answer reaches the requester.
 * Contacts are recovered from the server, a remark is set and a contact is deleted, and the file
 * also covers search edge cases and the A–Z order of the contacts tab. Users switch by login, and
 * each switch reopens the main screen through openContacts, which also creates the push service
 * that screen starts. The tab is read through names, so expected contents are compared as one
 * string.
 */
package org.rennenix.mixun.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.service.MiXunService;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.ui.MyInfoActivity;
import org.rennenix.mixun.ui.Screens;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Test
    public void friendRequestIsAcceptedAndBothSeeEachOther() throws Exception {
        ServerUser bob = ServerUser.create("bob", "abc456");
        ServerUser alice = ServerUser.create("alice", "abc123");

        // alice looks bob up by his id from the drawer and sends him a friend request
        SearchContactActivity search = Screens.start(SearchContactActivity.class, Screens.fromDrawer(R.id.tv_add_contact));
        ((EditText) search.findViewById(R.id.et_peerid)).setText(bob.peerId);
        search.findViewById(R.id.tv_action).performClick();
        ContactDetailActivity detail = Screens.start(ContactDetailActivity.class, Screens.next(search));
        assertEquals("bob", ((TextView) detail.findViewById(R.id.tv_contact_name)).getText().toString());
        // A stranger's detail card hides the delete button.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_delete_contact).getVisibility());
        detail.findViewById(R.id.btn_add_friend).performClick();
        VerifyContactActivity verify = Screens.start(VerifyContactActivity.class, Screens.next(detail));
        ((EditText) verify.findViewById(R.id.et_contact_verify)).setText("hi bob");
        verify.findViewById(R.id.tv_action).performClick();
        // Sending the request finishes the verify screen.
        Screens.waitFor("the request is sent", verify::isFinishing);

        // bob opens his new friends from the contacts tab; alice's request comes in from his inbox
        bob.login();
        ContactsFragment bobs = openContacts();
        // Position 0 is the list's new-friends entry, which opens the request inbox.
        bobs.listView.performItemClick(null, 0, 0);
        NewFriendActivity requests = Screens.start(NewFriendActivity.class, Screens.next(bobs.getActivity()));
        Screens.waitFor("alice's request is listed", () -> requests.listView.getChildCount() == 1);
        assertEquals("hi bob", ((TextView) requests.listView.getChildAt(0).findViewById(R.id.tv_requestMsg)).getText().toString());
        // The unread badge shows both in the tab and on the main screen.
        assertTrue("the new-friend badge shows", bobs.unreadRequestView.getVisibility() == View.VISIBLE
                && bobs.mainActivity.findViewById(R.id.iv_new_friend).getVisibility() == View.VISIBLE);
        TextView accept = requests.listView.getChildAt(0).findViewById(R.id.tv_requestButton);
        accept.performClick();
        // Accepting turns the button's text into the expected added label.
        Screens.waitFor("the request is accepted", () -> "已添加".contentEquals(accept.getText()));
        Screens.waitFor("alice is in bob's contacts", () -> names(bobs).equals("[A alice]"));
        ListView list = requests.listView;
        // The long-click listener is called directly; confirming the dialog removes both the row
        // and the stored request.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor("the request record is deleted", () -> list.getChildCount() == 0 && DatabaseManager.getNewFriendStore().getAll().isEmpty());

        // alice's inbox brings the answer: bob joins her contacts
        alice.login();
        ContactsFragment alices = openContacts();
        // Alice's login brings bob's acceptance in, so he appears under B.
        Screens.waitFor("bob is in alice's contacts", () -> names(alices).equals("[B bob]"));
        View bar = alices.getView().findViewById(R.id.sidrbar);
        // Touches the side bar at 1.5/27 of its height, the middle of the second of 27 equal
        // bands, which the test expects to be B; the bar answers with a toast.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 1.5f / 27, 0));
        assertEquals("the side bar finds B", "B", ShadowToast.getTextOfLatestToast());

        // pulling the tab down takes the contacts back from the server (the spinner's animation, which ends
        // in the layout's refresh listener, doesn't run here: the listener is called)
        DatabaseManager.getContactStore().deleteAll();
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        alices.refreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(alices.refreshLayout)).onRefresh();
        Screens.waitFor("the contacts are restored", () -> !alices.refreshLayout.isRefreshing());
        assertEquals(alices.getString(R.string.contacts_recovery_success), ShadowToast.getTextOfLatestToast());
        assertTrue(DatabaseManager.getContactStore().getByPeerId(bob.peerId).isFriend);

        // bob's profile from the tab: a remark for him, then he is deleted
        alices.listView.performItemClick(null, 1, 0);
        ActivityController<ContactDetailActivity> profile =
                Robolectric.buildActivity(ContactDetailActivity.class, Screens.next(alices.getActivity())).setup();
        View delete = profile.get().findViewById(R.id.btn_delete_contact);
        Screens.waitFor("bob's profile offers the friend's actions", () -> delete.getVisibility() == View.VISIBLE);
        profile.get().findViewById(R.id.ll_edit).performClick();
        EditContactActivity edit = Screens.start(EditContactActivity.class, Screens.next(profile.get()));
        ((EditText) edit.findViewById(R.id.et_contact_remark)).setText(" Bobby ");
        // The remark is saved trimmed: the input with spaces around Bobby comes back as Bobby,
        // both on the profile and in the tab.
        edit.findViewById(R.id.tv_action).performClick();
        Screens.waitFor("the remark is saved", edit::isFinishing);
        // Pausing and resuming the profile makes it show the new remark.
        profile.pause().resume();
        assertEquals("Bobby", ((TextView) profile.get().findViewById(R.id.tv_contact_name)).getText().toString());
        Screens.waitFor("the tab shows the remark", () -> names(alices).equals("[B Bobby]"));
        // In this confirm dialog the negative button goes on with the deletion. The profile then
        // finishes and the stored contact is gone.
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.waitFor("bob leaves alice's contacts", () -> names(alices).equals("[]"));
        assertTrue(profile.get().isFinishing());
        assertEquals(null, DatabaseManager.getContactStore().getByPeerId(bob.peerId));
    }

    @Test
    public void searchShowsNotFoundForAnUnknownIdAndTheOwnCardForOnesOwn() throws Exception {
        ServerUser carol = ServerUser.create("carol", "abc789");
        SearchContactActivity search = Screens.start(SearchContactActivity.class, Screens.fromDrawer(R.id.tv_add_contact));
        EditText id = search.findViewById(R.id.et_peerid);
        // An id that no user has shows the no-result panel and starts no screen.
        id.setText("99999999");
        search.findViewById(R.id.tv_action).performClick();
        Screens.waitFor("nobody is found", () -> search.findViewById(R.id.rl_no_result).getVisibility() == View.VISIBLE);
        assertEquals(null, shadowOf(search).getNextStartedActivity());
        // Searching one's own id opens one's own info screen, not a contact card.
        id.setText(carol.peerId);
        search.findViewById(R.id.tv_action).performClick();
        assertEquals(MyInfoActivity.class.getName(), Screens.next(search).getComponent().getClassName());
    }

    /** The A–Z list sorts names whatever their case. */
    @Test
    public void namesSortWhateverTheirCase() throws Exception {
        ServerUser.create("dave", "abc000");
        // The peer ids come from the name lengths, 5 and 3, so they differ. Plain String order
        // would put Carol first, because uppercase letters sort before lowercase ones, but the tab
        // is expected to list bob first.
        for (String name : new String[] {"Carol", "bob"}) {
            Contact contact = new Contact();
            contact.peerId = String.valueOf(name.length());
            contact.userName = name;
            contact.isFriend = true;
            DatabaseManager.getContactStore().saveAndNotify(contact);
        }
        ContactsFragment contacts = openContacts();
        Screens.waitFor("bob before Carol", () -> names(contacts).equals("[B bob, C Carol]"));
    }

    /** Names under one letter are sorted by name, not kept in the order they were stored. */
    @Test
    public void namesUnderOneLetterSortByName() throws Exception {
        ServerUser.create("dave", "abc000");
        // Stored as Cindy, then carol. Compared without case, a comes before i, so carol is listed
        // first and only it carries the C heading.
        String[] names = {"Cindy", "carol"};
        for (int i = 0; i < names.length; i++) {
            Contact contact = new Contact();
            contact.peerId = "4000" + i;
            contact.userName = names[i];
            contact.isFriend = true;
            DatabaseManager.getContactStore().saveAndNotify(contact);
        }
        ContactsFragment contacts = openContacts();
        Screens.waitFor("carol before Cindy", () -> names(contacts).equals("[C carol, Cindy]"));
    }

    /** The main screen as it opens after login, with the push service it starts, and its contacts tab. */
    private static ContactsFragment openContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears earlier started services so that the next one is the service the main screen
        // starts.
        shadowOf(app).clearStartedServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(MiXunService.class, service).create(); // it takes the inbox as at start
        main.findViewById(R.id.tab_contact).performClick();
        Screens.settle();
        ViewPager pager = main.findViewById(R.id.vp_main);
        // The contacts tab is the pager's third page, index 2.
        assertEquals(2, pager.getCurrentItem());
        return (ContactsFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2);
    }

    /** The names the contacts tab lists (with the letter heading a group), between its header and footer. */
    private static String names(ContactsFragment contacts) {
        ListView list = contacts.listView;
        StringBuilder names = new StringBuilder("[");
        // Index 0 and the last index are the header and footer. With four adapter items, only 1
        // and 2 are read; a row gets its letter prefix only where its tag view is visible.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView tag = row.findViewById(R.id.tv_lv_item_tag);
            names.append(i > 1 ? ", " : "").append(tag.getVisibility() == View.VISIBLE ? tag.getText() + " " : "")
                    .append(((TextView) row.findViewById(R.id.tv_name)).getText());
        }
        return names.append("]").toString();
    }
}
