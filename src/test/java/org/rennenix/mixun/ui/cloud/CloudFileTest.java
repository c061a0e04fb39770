/*
 * Drives the cloud-file screen end to end against a server user: files are uploaded, listed,
 * downloaded, opened, forwarded to a contact or a room, renamed, deleted one by one and in a
 * batch, and paused and resumed. Each file is written under external storage's Download folder and
 * handed to the screen as the file browser's result. Most steps find a list row by its file name,
 * then wait through Screens.waitFor until the row's action label reads a given string resource.
 * The pause test holds the upload worker through the Transfer subscriber on the message bus. Rows
 * exist only after the list is measured and laid out, which rows and row do before every lookup.
 */
package org.rennenix.mixun.ui.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.ui.filebrowser.FileBrowserActivity;
import org.rennenix.mixun.ui.room.RoomChatActivity;
import org.rennenix.mixun.ui.room.RoomMembers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The cloud drive behind the licence (ServerUser stores what a passed check leaves).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFileTest {

    @Test
    public void uploadListDownloadAndOpen() throws Exception {
        ServerUser.create("carol", "abc789");
        byte[] bytes = "uploaded bytes".getBytes(StandardCharsets.UTF_8);
        CloudFileActivity cloud = upload("upload.txt", bytes);

        // Pulling to refresh merges the server's list, and one row afterwards means the upload is
        // listed once.
        refresh(cloud);
        assertEquals(1, rows(cloud.listView));

        // With the local copy gone and the adapter redrawn, the row has to offer download again,
        // which downloadAndOpen waits for before clicking.
        new File(Environment.getExternalStorageDirectory(), "Download/upload.txt").delete();
        cloud.adapter.notifyDataSetChanged();
        downloadAndOpen(cloud, "upload.txt", bytes);
    }

    @Test
    public void forwardedToAContactWhoDownloadsTheSameBytes() throws Exception {
        ServerUser alice = ServerUser.create("alice", "abc123");
        ServerUser bob = ServerUser.create("bob", "abc456");
        alice.befriendWithContacts(bob);
        byte[] bytes = "forwarded bytes".getBytes(StandardCharsets.UTF_8);
        CloudFileActivity cloud = upload("sent.txt", bytes);

        sheet(cloud, "sent.txt", R.id.action_menu_cloudfile_forward);
        CloudFileForwardActivity forward = Screens.start(CloudFileForwardActivity.class, Screens.next(cloud));
        ListView receivers = forward.findViewById(R.id.lv_contacts_receiver_pick);
        Screens.waitFor("bob offered", () -> rows(receivers) == 1);
        // Ticks the only receiver row, then Done asks for confirmation; button -1 is
        // AlertDialog.BUTTON_POSITIVE.
        receivers.getChildAt(0).findViewById(R.id.rl_parent).performClick();
        shadowOf(forward).clickMenuItem(R.id.option_menu_done);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        Screens.waitFor("forwarded", forward::isFinishing);

        // Bob fetches what was sent to him, then opens his own cloud list from the drawer and must
        // download the same bytes.
        bob.receive();
        downloadAndOpen(Screens.start(CloudFileActivity.class, Screens.fromDrawer(R.id.tv_cloud_file)), "sent.txt", bytes);
    }

    @Test
    public void forwardedToARoomWhoseMemberDownloadsTheSameBytes() throws Exception {
        RoomMembers team = new RoomMembers(false);
        byte[] bytes = "room bytes".getBytes(StandardCharsets.UTF_8);
        CloudFileActivity cloud = upload("team.txt", bytes);
        // The row's action view carries the FileRecord as its tag; that fileId later finds the
        // room message and the stored size.
        String fileId = ((FileRecord) row(cloud.listView, "team.txt").findViewById(R.id.tv_action).getTag()).fileId;
        sheet(cloud, "team.txt", R.id.action_menu_cloudfile_forward_room);
        CloudFileForwardRoomActivity forward = Screens.start(CloudFileForwardRoomActivity.class, Screens.next(cloud));
        ListView rooms = forward.findViewById(R.id.lv_contacts_pick);
        Screens.waitFor("the room offered", () -> rows(rooms) == 1);
        rooms.getChildAt(0).findViewById(R.id.rl_parent).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        Screens.waitFor("forwarded", forward::isFinishing);

        // The expected toast text, a room message in the team's room whose extra is this file, and
        // a full size of 10, the UTF-8 length of the string room bytes, together show the forward
        // was recorded.
        assertEquals("转发成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(team.roomId, DatabaseManager.getRoomMessageStore().findByExtra(fileId).roomId);
        assertEquals(10, DatabaseManager.getFileExtraStore().findByFileId(fileId).fullSize);

        // Removing the local copy makes the member's cloud list offer download instead of open.
        new File(Environment.getExternalStorageDirectory(), "Download/team.txt").delete();
        team.member.receive();
        RoomChatActivity.start(team.roomId, null); // the member opens the file from the room chat's message
        RoomChatActivity chat = Screens.start(RoomChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The chat's list is reached by reflection; its last adapter row holds the forwarded file,
        // whose status view opens the cloud screen.
        ListView messages = ReflectionHelpers.getField(chat, "listView");
        messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages).findViewById(R.id.tv_file_status).performClick();
        downloadAndOpen(Screens.start(CloudFileActivity.class, Screens.next(chat)), "team.txt", bytes);
    }

    @Test
    public void renamedDeletedAndBatchDeletedOnTheServerToo() throws Exception {
        ServerUser.create("dave", "abc321");
        CloudFileActivity cloud = upload("old.txt", new byte[] {1});
        sheet(cloud, "old.txt", R.id.atcion_menu_cloudfile_rename);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("new.txt");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Screens.waitFor("renamed", () -> row(cloud.listView, "new.txt") != null);
        // Each upload starts a fresh cloud screen; the last one is kept and refreshed so the names
        // shown come from the server.
        upload("two.txt", new byte[] {2});
        CloudFileActivity list = upload("three.txt", new byte[] {3});
        refresh(list);
        assertNotNull("the new name comes back from the server", row(list.listView, "new.txt"));

        sheet(list, "new.txt", R.id.action_menu_cloudfile_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Deleting new.txt leaves two.txt and three.txt.
        Screens.waitFor("deleted", () -> rows(list.listView) == 2);
        // The options-menu delete starts multiple choice; the two tapped rows are selected, and
        // the action-mode bar's delete, once confirmed, removes both.
        shadowOf(list).clickMenuItem(R.id.option_menu_delete);
        row(list.listView, "two.txt").findViewById(R.id.ll_cloud_parent).performClick();
        row(list.listView, "three.txt").findViewById(R.id.ll_cloud_parent).performClick();
        list.findViewById(R.id.action_mode_bar).findViewById(R.id.option_menu_delete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();
        Screens.waitFor("batch deleted", () -> rows(list.listView) == 0);
        // A refresh after the batch delete shows the server holds none either.
        refresh(list);
        assertEquals(0, rows(list.listView));
    }

    @Test
    public void uploadPausedAndResumed() throws Exception {
        ServerUser.create("erin", "abc654");
        Transfer running = new Transfer();
        MessageBus.register2(running);
        // 3 << 16 is 3 × 65536 = 196608 bytes.
        CloudFileActivity cloud = pick("big.bin", new byte[3 << 16]); // three of the storage's 64 KB blocks
        // Waits up to 30 s for the first progress event, which leaves the worker blocked inside
        // Transfer.onEvent.
        assertTrue("uploading", running.reported.await(30, TimeUnit.SECONDS));
        // The pause click waits until the label reads pause and MessageSender holds a task handler
        // for the file id.
        Screens.waitFor("the pause is offered", () -> action(cloud, "big.bin", R.string.cloudfile_action_pause)
                && MessageSender.getTaskHandler(running.file.fileId) != null);
        row(cloud.listView, "big.bin").findViewById(R.id.tv_action).performClick();
        // Releasing the latch lets the held worker go on after the pause click; unregistering
        // keeps later events away from Transfer.
        running.go.countDown();
        MessageBus.unregister2(running);
        Screens.waitFor("paused", () -> action(cloud, "big.bin", R.string.cloudfile_action_continue));
        // The server's cloud total reads 0 while the upload is paused and 1 after the resumed
        // upload ends.
        assertEquals("0", AppController.getServiceManager().getFileTotal("cloud").getString("total"));

        row(cloud.listView, "big.bin").findViewById(R.id.tv_action).performClick();
        Screens.waitFor("resumed and uploaded", () -> action(cloud, "big.bin", R.string.cloudfile_action_open));
        assertEquals("1", AppController.getServiceManager().getFileTotal("cloud").getString("total"));
    }

    /** Holds the upload's worker at its first progress report (as a slow network would) until told to go on. */
    public static class Transfer {
        /**
         * Counted down once, by the first matching event, so the test knows the worker is held.
         */
        final CountDownLatch reported = new CountDownLatch(1);
        /**
         * Counted down by the test. The held worker waits on it for at most 30 s, so a failing
         * test does not leave it blocked for good.
         */
        final CountDownLatch go = new CountDownLatch(1);
        /**
         * Written on the worker thread and read on the test thread, hence volatile.
         */
        volatile FileRecord file;

        /**
         * Runs on the thread that posts the bus message, so awaiting go stalls that upload. The
         * getCount check lets only the first FileRecord event with status 300003 block; later
         * events pass straight through.
         */
        public void onEvent(BusMessage message) throws InterruptedException {
            if (message.getPayload() instanceof FileRecord && ((FileRecord) message.getPayload()).status == 300003
                    && reported.getCount() > 0) {
                file = (FileRecord) message.getPayload();
                reported.countDown();
                go.await(30, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Sets the spinner, then calls SwipeRefreshLayout's private mListener directly because no pull
     * gesture is played. The refresh counts as done once the screen clears the refreshing flag.
     */
    private static void refresh(CloudFileActivity cloud) throws Exception {
        cloud.refreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(cloud.refreshLayout, "mListener")).onRefresh();
        Screens.waitFor("the server's list is merged", () -> !cloud.refreshLayout.isRefreshing());
    }

    /** Picks a local file for the cloud as the file browser returns it; the list shows it once uploaded. */
    private static CloudFileActivity upload(String name, byte[] bytes) throws Exception {
        CloudFileActivity cloud = pick(name, bytes);
        Screens.waitFor("uploaded", () -> action(cloud, name, R.string.cloudfile_action_open));
        return cloud;
    }

    /**
     * Writes the bytes to Download/<name> under external storage and opens the cloud screen from
     * the drawer. It checks that the add menu starts the file browser, then returns the file's
     * path as that browser's result under the filename extra; it does not wait for the upload.
     */
    private static CloudFileActivity pick(String name, byte[] bytes) throws Exception {
        File local = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), bytes);
        CloudFileActivity cloud = Screens.start(CloudFileActivity.class, Screens.fromDrawer(R.id.tv_cloud_file));
        shadowOf(cloud).clickMenuItem(R.id.option_menu_add);
        Intent browse = Screens.next(cloud);
        assertEquals(FileBrowserActivity.class.getName(), browse.getComponent().getClassName());
        shadowOf(cloud).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("filename", local.getPath()));
        return cloud;
    }

    /**
     * The same action view first downloads. Once its label reads open, a second click starts an
     * ACTION_VIEW intent whose data path must hold exactly the expected bytes.
     */
    private static void downloadAndOpen(CloudFileActivity cloud, String name, byte[] bytes) throws Exception {
        Screens.waitFor("offered for download", () -> action(cloud, name, R.string.cloudfile_action_download));
        row(cloud.listView, name).findViewById(R.id.tv_action).performClick();
        Screens.waitFor("downloaded", () -> action(cloud, name, R.string.cloudfile_action_open));
        row(cloud.listView, name).findViewById(R.id.tv_action).performClick();
        Intent open = shadowOf(cloud).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertArrayEquals(bytes, Files.readAllBytes(new File(open.getData().getPath()).toPath()));
    }

    /**
     * Returns false while no row has the name, so the waits keep polling until the row appears.
     */
    private static boolean action(CloudFileActivity cloud, String name, int text) {
        View row = row(cloud.listView, name);
        return row != null && cloud.getString(text).equals(((TextView) row.findViewById(R.id.tv_action)).getText().toString());
    }

    /** Long-presses the file's row and picks the entry from the action sheet. */
    private static void sheet(CloudFileActivity cloud, String name, int entry) throws Exception {
        row(cloud.listView, name).findViewById(R.id.ll_cloud_parent).performLongClick();
        RoomMembers.sheet(entry);
    }

    /**
     * Measuring and laying the list out at 480×800 makes it create its child views. The count
     * covers only the rows that fit in that area, not the adapter's count.
     */
    private static int rows(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list.getChildCount();
    }

    /**
     * Returns the first laid-out row whose file name matches, or null.
     */
    private static View row(ListView list, String name) {
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_file_name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
