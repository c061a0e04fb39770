/*
 * Sends a gallery picture through the image preview, a held voice recording and a file in a room
 * chat as the owner. It waits until their attachments reach the states checked and the room's
 * cloud file list holds one entry. The member then receives them, the picture and voice reach
 * their own states and the file keeps its name. The member answers with a mention made by
 * long-pressing the owner's avatar, and the text is checked in the chat and on both rooms tabs. A
 * second test sends a camera photo. extra and inState read the stores of whichever user is
 * current.
 */
package org.rennenix.mixun.ui.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.service.MiXunService;
import org.rennenix.mixun.ui.ImagePreviewActivity;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.util.BitmapUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * A picture from the gallery, a voice and a file sent in the room chat reach the member, whose thumbnail and voice
 * download; the member's answer mentions the owner (a long press on the owner's avatar), shown by name, and on the
 * rooms tab by name or, for the owner, by id. A camera photo is previewed and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomChatMediaTest {

    /** The attachment of the room's first message of msgType. */
    private static ExtraRecord extra(String roomId, int msgType) {
        // Only the first page of up to 50 messages is searched; the first message of the type
        // gives its extra field as the file id for the attachment lookup, and null comes back if
        // none matches.
        for (Object o : DatabaseManager.getRoomMessageStore().getMessagesPage(roomId, 0, 50)) {
            MessageEntity m = (MessageEntity) o;
            if (m.msgType == msgType) {
                return DatabaseManager.getFileExtraStore().findByFileId(m.extra);
            }
        }
        return null;
    }

    private static boolean inState(String roomId, int msgType, int state) {
        ExtraRecord e = extra(roomId, msgType);
        // A missing attachment reads as false rather than failing, so waitFor keeps polling until
        // the record appears.
        return e != null && e.state == state;
    }

    @Test
    public void pictureVoiceFileAndMention() throws Exception {
        RoomMembers room = new RoomMembers(false);
        ServiceController<MiXunService> service = room.owner.online();
        RoomChatActivity.start(room.roomId, null);
        RoomChatActivity chat = Screens.start(RoomChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        File dir = Environment.getExternalStorageDirectory();
        File picture = new File(dir, "pic.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 64 by 48 PNG is written to external storage so the gallery result can point
            // at a real file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.onActivityResult(1003, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture))); // the gallery's pick
        Intent previewIntent = Screens.next(chat);
        ImagePreviewActivity preview = Screens.start(ImagePreviewActivity.class, previewIntent);
        preview.findViewById(R.id.tv_checksend).performClick();
        // The preview's send result is handed back to the chat under the same intent that started
        // the preview.
        shadowOf(chat).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // Voice mode is switched on, then the record button is pressed, held for 1.5 seconds of
        // real time and released; the recording's length comes from that pause.
        chat.findViewById(R.id.btn_chat_mode_voice).performClick();
        View talk = chat.findViewById(R.id.btn_chat_voice_record);
        talk.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(1500);
        talk.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        File doc = new File(dir, "plan.txt");
        Files.write(doc.toPath(), "the plan".getBytes());
        chat.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("filename", doc.getPath())); // the file browser's pick
        // The three message types must all reach the same attachment state, and the cloud file
        // list must hold exactly one entry, so only the document goes into the room's files.
        Screens.waitFor("all sent, the file into the room's files", () -> inState(room.roomId, 100004, 300005)
                && inState(room.roomId, 100002, 300005) && inState(room.roomId, 100001, 300005)
                && AppController.getServiceManager().getRoomFileList(room.roomId, "cloud", "0", "20", 300000).optJSONArray("list").length() == 1);
        // Pending tasks finish before the service is destroyed and again after it, so nothing from
        // the owner's session runs on into the member's.
        Screens.tasksDone();
        service.destroy();
        Screens.tasksDone();
        ServerUser.server().dropPush(room.owner.peerId); // the server sees the owner's connection gone

        room.member.receive();
        Screens.waitFor("the member's thumbnail and voice download", () -> inState(room.roomId, 100004, 300015)
                && inState(room.roomId, 100002, 300011));
        // The file is not downloaded here; the test checks only that its record keeps the sent
        // name.
        assertEquals("plan.txt", extra(room.roomId, 100001).fileName);

        service = room.member.online();
        RoomChatActivity.start(room.roomId, null);
        ActivityController<RoomChatActivity> open = Robolectric.buildActivity(RoomChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        RoomChatActivity got = open.get();
        Screens.settle();
        // Row 0 is the owner's first message; a long press on its left avatar inserts the mention,
        // and "look" is appended after it.
        got.messageAdapter.getView(0, null, got.listView).findViewById(R.id.iv_left_icon).performLongClick();
        got.chatPanel.getContent().append("look");
        got.findViewById(R.id.btn_chat_send).performClick();
        Screens.waitFor("the answer is sent", () -> DatabaseManager.getRoomMessageStore().getLatestMessage(room.roomId).status == 200003);
        Screens.waitFor("the answer shows the owner's name", () -> {
            TextView last = got.messageAdapter.getView(got.messageAdapter.getCount() - 1, null, got.listView).findViewById(R.id.tv_talk_content);
            return last != null && "@owner look".equals(last.getText().toString());
        });
        // On the member's side the owner is a stored contact without a remark, so the tab shows
        // the owner's name.
        assertEquals("@owner look", preview(RoomListTest.tab())); // a stored contact without a remark, by name
        open.pause().stop().destroy(); // the room's messages count as unread again
        Screens.tasksDone();
        service.destroy();
        room.owner.receive();
        // The same message stored on the owner's side carries the owner's peer id after the @.
        Screens.waitFor("the answer arrives", () -> ("@" + room.owner.peerId + " look").equals(DatabaseManager.getRoomMessageStore().getLatestMessage(room.roomId).msg));
        RoomListFragment tab = RoomListTest.tab();
        assertEquals("@" + room.owner.peerId + " look", preview(tab)); // the reader is no contact: by id
        // The owner's rooms tab row also marks the room with the R.id.tv_at view.
        assertEquals(View.VISIBLE, tab.adapter.getView(0, null, null).findViewById(R.id.tv_at).getVisibility());
    }

    /** The first row's last-message line on the rooms tab. */
    private static String preview(RoomListFragment tab) throws Exception {
        // Waits until exactly one room is listed, then reads that row's preview text.
        Screens.waitFor("the room is listed", () -> tab.adapter.getCount() == 1);
        return ((TextView) tab.adapter.getView(0, null, null).findViewById(R.id.tv_preview)).getText().toString();
    }

    @Test
    public void cameraPhoto() throws Exception {
        RoomMembers room = new RoomMembers(false);
        ServiceController<MiXunService> service = room.owner.online();
        // Builds the chat from an explicit intent with the "roomid" extra instead of going through
        // RoomChatActivity.start.
        RoomChatActivity chat = Screens.start(RoomChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RoomChatActivity.class).putExtra("roomid", room.roomId));
        // The camera result intent is empty, so the JPEG written to BitmapUtils.getTempPhotoPath()
        // is the only image the test gives the chat.
        try (FileOutputStream out = new FileOutputStream(BitmapUtils.getTempPhotoPath())) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        chat.onActivityResult(1004, Activity.RESULT_OK, new Intent()); // the camera's shot
        Intent previewIntent = Screens.next(chat);
        ImagePreviewActivity preview = Screens.start(ImagePreviewActivity.class, previewIntent);
        preview.findViewById(R.id.tv_checksend).performClick();
        shadowOf(chat).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        Screens.waitFor("the photo is sent", () -> inState(room.roomId, 100004, 300005));
        Screens.tasksDone();
        service.destroy();
    }
}
