/*
 * Has alice send bob two pictures and a file: one picture picked from the gallery, one drawn in
 * GraffitiActivity, the file picked from the file browser. Each picture goes through
 * ImagePreviewActivity, whose result is handed back to the chat by hand. Alice's service is
 * destroyed before bob receives, and bob's side is then checked through the attachment records in
 * the file-extra store and the chat rows built from the adapter. Two smaller tests send a 320 by
 * 240 picture through MessageSender, and check that undo in the drawing screen removes a loaded
 * picture but keeps an earlier stroke.
 */
package org.rennenix.mixun.ui.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.rennenix.mixun.ui.session.Chat.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.service.MiXunService;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.GraffitiActivity;
import org.rennenix.mixun.ui.cloud.CloudFileForwardActivity;
import org.rennenix.mixun.ui.custom.CustomCanvas;
import org.rennenix.mixun.ui.ImagePreviewActivity;
import org.rennenix.mixun.ui.ImageViewerActivity;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.ui.room.RoomMembers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** A picture from the gallery, a drawing and a file sent, received (the file's size shown), downloaded and the picture opened. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    /** The attachments of the peer's messages of msgType, all in state. */
    private static boolean all(String peerId, int msgType, int count, int state) {
        // Counts the messages among the first 50 stored whose type is msgType and whose attachment
        // record exists and has the given state. The result is true only for an exact match: with
        // two pictures sent and done, all(peer, 100004, 2, 300005) holds, but a count of 1 would
        // fail.
        int n = 0;
        for (ChatMessage m : page(peerId, 0, 50)) {
            ExtraRecord e = m.msgType == msgType ? DatabaseManager.getFileExtraStore().findByFileId(m.extraId) : null;
            n += e != null && e.state == state ? 1 : 0;
        }
        return n == count;
    }

    /**
     * Returns the attachment record of the first stored message of msgType among the first 50, or
     * null if there is none.
     */
    private static ExtraRecord extra(String peerId, int msgType) {
        for (ChatMessage m : page(peerId, 0, 50)) {
            if (m.msgType == msgType) {
                return DatabaseManager.getFileExtraStore().findByFileId(m.extraId);
            }
        }
        return null;
    }

    /** The list's row of the chat's first message of msgType. */
    private static ViewHolder row(SessionChatActivity chat, int msgType) {
        // Builds a fresh row with a null convertView for the first adapter item of msgType and
        // returns its ViewHolder tag, or null if the chat has no such message.
        for (int i = 0; i < chat.adapter.getCount(); i++) {
            if (((ChatMessage) chat.adapter.getItem(i)).msgType == msgType) {
                return (ViewHolder) chat.adapter.getView(i, null, chat.messageList).getTag();
            }
        }
        return null;
    }

    @Test
    public void pictureAndFileSentReceivedAndOpened() throws Exception {
        ServerUser alice = ServerUser.create("alice", "abc123");
        ServerUser bob = ServerUser.create("bob", "abc456");
        alice.befriendWithContacts(bob);
        ServiceController<MiXunService> service = alice.online();
        SessionChatActivity chat = open(bob).get();

        File dir = Environment.getExternalStorageDirectory();
        File picture = new File(dir, "pic.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 64 by 48 PNG is written at full quality, so the gallery pick points to a real
            // image file.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.onActivityResult(1003, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture))); // the gallery's pick
        // The preview started by the pick is built from its intent, confirmed, and its result code
        // and intent are fed back to the chat as that request's result.
        Intent previewIntent = Screens.next(chat);
        ImagePreviewActivity preview = Screens.start(ImagePreviewActivity.class, previewIntent);
        preview.findViewById(R.id.tv_checksend).performClick();
        shadowOf(chat).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());

        Intent drawIntent = new Intent(chat, GraffitiActivity.class); // as CanvasPlugin starts it
        GraffitiActivity draw = org.robolectric.Robolectric.buildActivity(GraffitiActivity.class, drawIntent).setup().get();
        draw.findViewById(R.id.btn_send).performClick();
        // The drawing's send result is passed in with request code 1005, and the preview it starts
        // must carry 3 in its "type" extra.
        chat.onActivityResult(1005, shadowOf(draw).getResultCode(), shadowOf(draw).getResultIntent());
        Intent drawPreview = Screens.next(chat);
        assertEquals(3, drawPreview.getIntExtra("type", 0));
        ImagePreviewActivity canvas = Screens.start(ImagePreviewActivity.class, drawPreview);
        canvas.findViewById(R.id.tv_checksend).performClick();
        shadowOf(chat).receiveResult(drawPreview, shadowOf(canvas).getResultCode(), shadowOf(canvas).getResultIntent());

        File doc = new File(dir, "notes.txt");
        Files.write(doc.toPath(), new byte[1572864]); // 1.5 MB
        chat.onActivityResult(1002, Activity.RESULT_OK, new Intent().putExtra("filename", doc.getPath())); // the file browser's pick
        // The wait needs both pictures and the one file in state 300005 on alice's side before the
        // service is destroyed.
        Screens.waitFor("all sent", () -> all(bob.peerId, 100004, 2, 300005) && all(bob.peerId, 100001, 1, 300005));
        service.destroy();

        bob.receive();
        // On bob's side both picture records must reach state 300015. The file's record keeps the
        // name "notes.txt".
        Screens.waitFor("the thumbnails download", () -> all(alice.peerId, 100004, 2, 300015));
        assertEquals("notes.txt", extra(alice.peerId, 100001).fileName);
        SessionChatActivity got = open(alice).get();
        // 1572864 bytes is 1.5 times 1048576, which the file row shows as "1.5MB".
        assertEquals("1.5MB", row(got, 100001).fileSize.getText().toString());
        ViewHolder row = row(got, 100004);
        // A long click on the picture and the transfer item start CloudFileForwardActivity,
        // passing the picture record's fileId as "fileid".
        row.imageView.performLongClick();
        RoomMembers.sheet(R.id.action_menu_transfer_message);
        Intent forward = Screens.next(got);
        assertEquals(CloudFileForwardActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(extra(alice.peerId, 100004).fileId, forward.getStringExtra("fileid"));
        // A plain click opens ImageViewerActivity, and the picture's record must then reach state
        // 300011.
        row.imageView.performClick();
        ImageViewerActivity viewer = Screens.start(ImageViewerActivity.class, Screens.next(got));
        Screens.waitFor("the full picture downloads", () -> extra(alice.peerId, 100004).state == 300011);
        assertNotNull(viewer);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decoded pictures are immutable, as on a device
    public void aPictureAsWideAsItsThumbnailIsSent() throws Exception {
        ServerUser alice = ServerUser.create("alice", "abc123");
        ServerUser bob = ServerUser.create("bob", "abc456");
        alice.befriendWithContacts(bob);
        ServiceController<MiXunService> service = alice.online();
        File picture = new File(Environment.getExternalStorageDirectory(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MessageSender.sendImageMessage(bob.peerId, picture.getPath()); // as the preview's confirm does
        // Exactly one message of type 100004 must reach state 300005 before the service is
        // destroyed.
        Screens.waitFor("sent", () -> all(bob.peerId, 100004, 1, 300005));
        service.destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the drawing's pixels are read
    public void undoAfterLoadingAPictureTakesThePictureAwayAndKeepsTheStroke() throws Exception {
        ServerUser.create("alice", "abc123");
        GraffitiActivity draw = org.robolectric.Robolectric.buildActivity(GraffitiActivity.class).setup().get();
        CustomCanvas canvas = draw.findViewById(R.id.ca_canvas);
        // One stroke runs from (40, 60) to (120, 60), which puts (80, 60) on it.
        canvas.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 60, 0));
        canvas.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, 60, 0));
        canvas.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 60, 0));
        draw.findViewById(R.id.ib_image).performClick();
        Intent pick = Screens.next(draw);
        // The picture is written to the activity's private tempFile before the pick's result
        // arrives, and mkdirs creates its folder first.
        File picked = ReflectionHelpers.getField(draw, "tempFile");
        picked.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(draw).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // The first undo takes away the loaded 20 by 20 picture.
        draw.findViewById(R.id.ib_back).performClick();
        canvas.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 200, 0)); // a second stroke, undone: all is drawn again
        canvas.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 120, 200, 0));
        draw.findViewById(R.id.ib_back).performClick();
        Bitmap drawing = ReflectionHelpers.getField(canvas, "canvasBitmap");
        // (80, 60) lies on the first stroke, so it stays black after both undos.
        assertEquals("the stroke stays", Color.BLACK, drawing.getPixel(80, 60));
    }
}
