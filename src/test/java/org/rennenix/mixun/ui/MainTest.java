/*
 * Opens the main screen as alice after bob has sent her a friend request. MainActivity is built,
 * and the push service is built from the intent that MainActivity itself started. The test then
 * waits for the loading cover to go and for the new-friend badge to appear. It clicks each tab and
 * checks the pager page, the selection and the fragment type, then checks which screen each drawer
 * entry starts. Last, it opens the action sheet and runs an update check that answers with a
 * toast.
 */
package org.rennenix.mixun.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.rennenix.mixun.ui.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ListView;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.ResultCode;
import org.rennenix.mixun.service.MiXunService;
import org.rennenix.mixun.ui.cloud.CloudFileActivity;
import org.rennenix.mixun.ui.contacts.ContactsFragment;
import org.rennenix.mixun.ui.contacts.SearchContactActivity;
import org.rennenix.mixun.ui.gallery.GalleryActivity;
import org.rennenix.mixun.ui.room.AddRoomActivity;
import org.rennenix.mixun.ui.room.RoomListFragment;
import org.rennenix.mixun.ui.search.SearchBaseActivity;
import org.rennenix.mixun.ui.session.SessionFragment;
import org.rennenix.mixun.ui.setting.SettingActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void tabsDrawerEntriesActionSheetAndBadge() throws Exception {
        ServerUser bob = ServerUser.create("bob", "abc456");
        ServerUser alice = ServerUser.create("alice", "abc123");
        bob.login();
        // A random UUID as the message makes each run's request text unique.
        assertEquals(ResultCode.SUCCESS, AppController.getServiceManager().inviteFriend(alice.peerId, UUID.randomUUID().toString()));
        alice.login();

        // the main screen as it opens after login, with the push service it starts
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the queue here makes the next started service, read below, the one MainActivity
        // starts.
        shadowOf(app).clearStartedServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The service is built from MainActivity's own start intent and given start id 1.
        Robolectric.buildService(MiXunService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // A 1×1 bitmap is enough for a draw pass of the view tree, repeated on each poll.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        waitFor("the rooms load and the cover goes", () -> {
            main.getWindow().getDecorView().draw(canvas);
            return main.findViewById(R.id.ll_loading).getVisibility() == View.GONE;
        });
        // The badge shows once bob's pending request has reached alice.
        waitFor("bob's request shows the new-friend badge", () -> main.findViewById(R.id.iv_new_friend).getVisibility() == View.VISIBLE);

        int[] tabs = {R.id.tab_chat, R.id.tab_room, R.id.tab_contact};
        Class<?>[] pages = {SessionFragment.class, RoomListFragment.class, ContactsFragment.class};
        // Clicking from the last tab down (2, 1, 0) moves the pager on every click, because it
        // starts on item 0.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(i, main.viewPager.getCurrentItem());
            // (i + 1) % 3 is the neighbour that must be unselected: for i = 2 it is tab 0.
            assertTrue(main.findViewById(tabs[i]).isSelected() && !main.findViewById(tabs[(i + 1) % 3]).isSelected());
            // getItem builds the fragment for position i, which must be of the listed class.
            assertTrue(pages[i].isInstance(((FragmentPagerAdapter) main.viewPager.getAdapter()).getItem(i)));
        }

        // Each pair is a drawer view id and the screen it must start; the id is boxed as an
        // Integer.
        Object[][] entries = {{R.id.iv_icon, MyInfoActivity.class}, {R.id.tv_add_contact, SearchContactActivity.class},
                {R.id.tv_add_room, AddRoomActivity.class}, {R.id.tv_cloud_file, CloudFileActivity.class},
                {R.id.tv_gallery, GalleryActivity.class}, {R.id.tv_toolbox_dog, SearchBaseActivity.class},
                {R.id.tv_setting, SettingActivity.class}, {R.id.tv_about, AboutActivity.class}};
        for (Object[] entry : entries) {
            // All entries are tapped on the same main screen; fromDrawer waits for the drawer to
            // close and then takes the started intent.
            assertEquals(((Class<?>) entry[1]).getName(), Screens.fromDrawer(main, (Integer) entry[0]).getComponent().getClassName());
        }

        // the action sheet: check for an update (the market offers this very version)
        shadowOf(main).clickMenuItem(R.id.option_menu_more);
        // The sheet is the latest dialog shown, and its menu_items list holds the options.
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menu_items);
        assertEquals(main.getString(R.string.main_menu_check_update), items.getAdapter().getItem(0));
        // The toast count is taken before the click, so only a toast shown after it ends the wait
        // even if an older one has the same text.
        int shown = ShadowToast.shownToastCount();
        // Position 0 with id 0 and no view selects the first item, the update check.
        items.performItemClick(null, 0, 0);
        waitFor("the check answers", () -> ShadowToast.shownToastCount() > shown);
        assertEquals(main.getString(R.string.is_latest_version_label), ShadowToast.getTextOfLatestToast());
    }
}
