/*
 * Drives the room file screen end to end in Robolectric: the owner uploads two files through the
 * toolbar menu and the file browser's result, the member downloads and opens one, and the owner
 * deletes one from a row's action sheet and the rest in batch mode. Rows are found by laying out
 * the list and matching the file name. A row's state is read from the text on its action button.
 * The end checks both the server's file list and the directory named by the mixun.oss.dir
 * property, so deletion must reach storage as well as the screen.
 */
package org.rennenix.mixun.ui.room;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.ui.filebrowser.FileBrowserActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RoomFileTest {

    /** The owner uploads two files, the member downloads one intact, the owner deletes one, then the other in a batch. */
    @Test
    public void uploadDownloadDelete() throws Exception {
        RoomMembers room = new RoomMembers(false);
        byte[] bytes = "room bytes".getBytes(StandardCharsets.UTF_8);
        // Opened as manager, which gives the owner's screen the toolbar menu that upload relies
        // on.
        RoomFileListActivity own = open(room.roomId, true);
        upload(own, "plan.txt", bytes);
        upload(own, "notes.txt", "more".getBytes(StandardCharsets.UTF_8));

        room.member.login();
        // After logging in as the member, the screen is opened without manager rights.
        RoomFileListActivity seen = open(room.roomId, false);
        Screens.waitFor("the member sees both files", () -> row(seen, "plan.txt") != null && row(seen, "notes.txt") != null);
        action(seen, "plan.txt", R.string.cloudfile_action_download).performClick();
        Screens.waitFor("downloaded", () -> action(seen, "plan.txt", R.string.cloudfile_action_open) != null);
        action(seen, "plan.txt", R.string.cloudfile_action_open).performClick();
        // Opening a downloaded file starts a view intent whose data path is the local copy;
        // reading that copy back and comparing it with the uploaded bytes proves the content
        // survived the round trip.
        Intent view = shadowOf(seen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertArrayEquals(bytes, Files.readAllBytes(new File(view.getData().getPath()).toPath()));

        room.owner.login();
        RoomFileListActivity list = open(room.roomId, true);
        // A fresh screen for the owner, polled until both uploads are loaded into cloudFiles.
        Screens.waitFor("the owner's list", () -> list.cloudFiles.size() == 2);
        row(list, "plan.txt").findViewById(R.id.ll_cloud_parent).performLongClick();
        RoomMembers.sheet(R.id.action_menu_cloudfile_delete);
        assertEquals(list.getString(R.string.cloudfile_delete_success),
                Screens.toastAfter(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm)));
        Screens.waitFor("the file leaves the list", () -> list.cloudFiles.size() == 1);

        // The toolbar menu's delete entry switches the list into selection mode, where tv_action
        // first selects and then deletes.
        list.findViewById(R.id.iv_toolbar_right).performClick();
        ((View) ReflectionHelpers.getField(list, "popupView")).findViewById(R.id.tv_delete_file).performClick();
        list.findViewById(R.id.tv_action).performClick(); // select all
        list.findViewById(R.id.tv_action).performClick(); // delete the selected
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor("the batch is deleted", () -> list.cloudFiles.isEmpty());
        // Asks the server directly, so the check does not rest on the screen's own list.
        assertEquals(0, AppController.getServiceManager().getRoomFileList(room.roomId, "cloud", "0", "20", 300000)
                .getJSONArray("list").length());
        // Files.walk keeps directories open until the stream is closed, hence the
        // try-with-resources; only regular files are counted, so empty folders left behind still
        // pass.
        try (java.util.stream.Stream<java.nio.file.Path> objects = Files.walk(new File(System.getProperty("mixun.oss.dir")).toPath())) {
            assertEquals("the stored objects are gone", 0, objects.filter(Files::isRegularFile).count());
        }
    }

    private static RoomFileListActivity open(String roomId, boolean manager) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RoomFileListActivity.class)
                .putExtra("roomid", roomId).putExtra("ismanager", manager);
        return Screens.start(RoomFileListActivity.class, intent);
    }

    /** Adds a file from the toolbar's menu as picked in the file browser, and waits until it is uploaded. */
    private static void upload(RoomFileListActivity list, String name, byte[] bytes) throws Exception {
        // The file must really exist on external storage, because the browser's result only
        // carries its path.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        list.findViewById(R.id.iv_toolbar_right).performClick();
        ((View) ReflectionHelpers.getField(list, "popupView")).findViewById(R.id.tv_add_file).performClick();
        Intent browse = Screens.next(list);
        assertEquals(FileBrowserActivity.class.getName(), browse.getComponent().getClassName());
        // Returns to the list as the file browser would, with the file's path in the filename
        // extra.
        shadowOf(list).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("filename", file.getPath()));
        // The row's button reads the open text once the list holds the file as available.
        Screens.waitFor(name + " is uploaded", () -> action(list, name, R.string.cloudfile_action_open) != null);
    }

    private static View row(RoomFileListActivity list, String name) {
        // Robolectric does not lay out views by itself; measuring and laying out at 480x800 makes
        // the ListView create its child rows, without which getChildCount stays 0.
        list.listView.measure(0, 0);
        list.listView.layout(0, 0, 480, 800);
        // Only rows created by this layout are scanned, so a file beyond the laid-out area returns
        // null just like a missing one.
        for (int i = 0; i < list.listView.getChildCount(); i++) {
            View row = list.listView.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_file_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The file's action button when it reads the given text. */
    private static View action(RoomFileListActivity list, String name, int text) {
        View row = row(list, name);
        // Gives null both when the row is absent and when its button shows another text, so waits
        // can poll on it.
        TextView button = row == null ? null : row.findViewById(R.id.tv_action);
        return button != null && button.getText().toString().equals(list.getString(text)) ? button : null;
    }
}
