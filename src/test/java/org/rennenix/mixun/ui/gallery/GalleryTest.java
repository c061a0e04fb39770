/*
 * Checks the gallery screen on images stored as received files. Each image is an 8×8 PNG of one
 * colour, saved through FileCipher as a thumbnail and a full file, with an extra record dated now.
 * The first test shows both thumbnails under today's date heading and opens the preview. It then
 * uses long-press selection to delete one image and to export and share the other. The second test
 * forwards a picture to a room and checks that the posted copy carries the local user's id. The
 * thumbs walk finds the grid's image views, and check ticks the box beside the view for a given
 * record.
 */
package org.rennenix.mixun.ui.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.abstractj.kalium.encoders.Encoder;
import org.abstractj.kalium.keys.KeyPair;
import org.apache.commons.codec.binary.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.LocalUser;
import org.rennenix.mixun.R;
import org.rennenix.mixun.api.Preferences;
import org.rennenix.mixun.api.StoragePaths;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.transfer.FileCipher;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.ui.share.ShareActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void receivedImagesShowAndAreDeletedExportedAndShared() throws Exception {
        LocalUser.create("10001", "pass1234");
        ExtraRecord gone = receiveImage("img-1", 0xffff0000);
        ExtraRecord kept = receiveImage("img-2", 0xff0000ff);

        GalleryActivity gallery = Screens.start(GalleryActivity.class, Screens.fromDrawer(R.id.tv_gallery));
        ViewGroup grid = gallery.findViewById(R.id.gv_gallery);
        // Counts only thumbnails whose bitmap has loaded.
        Screens.waitFor("both thumbnails show", () -> thumbs(grid, true).size() == 2);
        TextView header = ((StickyGridHeadersGridView) grid).getHeaderAt(0).findViewById(R.id.tv_header);
        // The first header is today's date in the screen's format, because receiveImage dates its
        // records with the current time.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), header.getText().toString());

        thumbs(grid, false).get(0).performClick();
        ImagePreviewActivity2 preview = Screens.start(ImagePreviewActivity2.class, Screens.next(gallery));
        Screens.waitFor("the picture shows", () -> thumbs(preview.viewPager, true).size() > 0);

        // A long press starts selection, and settling lets the check boxes appear before check
        // ticks one.
        thumbs(grid, false).get(0).performLongClick();
        Screens.settle();
        check(grid, gone);
        gallery.findViewById(R.id.ib_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Deleting removes the thumbnail file, while the other image's files stay.
        Screens.waitFor("the image is deleted", () -> !new File(gone.getThumbPath()).exists());
        Screens.waitFor("one image left", () -> thumbs(grid, false).size() == 1);
        assertTrue(new File(kept.getThumbPath()).exists());

        check(grid, kept);
        gallery.findViewById(R.id.ib_export).performClick();
        // The export goes to the images folder, named by the file hash plus .jpg, and holds
        // exactly the generated PNG's bytes.
        File exported = new File(StoragePaths.imagesDir + kept.fileHash + ".jpg");
        byte[] picture = png(0xff0000ff);
        Screens.waitFor("the image is exported", () -> exported.length() == picture.length);
        assertArrayEquals(picture, Files.readAllBytes(exported.toPath()));

        // With one image chosen, the action button starts ShareActivity with that file's id.
        gallery.findViewById(R.id.ib_action).performClick();
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(kept.fileId, share.getStringExtra("fileid"));
    }

    @Test
    public void aPictureForwardedToARoomIsSentAsTheUsersOwn() throws Exception {
        LocalUser.create("10011", "pass1234");
        ExtraRecord picture = receiveImage("img-3", 0xff00ff00);
        RoomEntity room = new RoomEntity();
        room.roomId = "room-1";
        room.roomName = "team";
        room.roomType = 300000;
        // The room gets a fresh key pair's private key, Base64-encoded.
        room.privateKey = new String(Base64.encodeBase64(new KeyPair().getPrivateKey().toBytes()));
        DatabaseManager.getRoomStore().saveAndNotify(room);

        GalleryActivity gallery = Screens.start(GalleryActivity.class, Screens.fromDrawer(R.id.tv_gallery));
        ViewGroup grid = gallery.findViewById(R.id.gv_gallery);
        Screens.waitFor("the thumbnail shows", () -> thumbs(grid, true).size() == 1);
        thumbs(grid, false).get(0).performLongClick();
        Screens.settle();
        check(grid, picture);
        gallery.findViewById(R.id.ib_action).performClick();
        // The action starts a room picker for a result; answering with room-1 in the roomid list
        // posts the picture there.
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("roomid", new ArrayList<>(Collections.singletonList("room-1"))));
        Screens.waitFor("the copy is posted to the room", () -> DatabaseManager.getRoomMessageStore().getMessagesPage("room-1", 0, 10).size() == 1);
        // Once pending tasks finish, the message's peer id must be the local user's 10011, not the
        // 10002 of the received record.
        Screens.tasksDone();
        MessageEntity sent = (MessageEntity) DatabaseManager.getRoomMessageStore().getMessagesPage("room-1", 0, 10).get(0);
        assertEquals("10011", sent.peerId);
    }

    /** A picture as FileMessageHandler records it and the download stores it (encrypted with the file key). */
    private static ExtraRecord receiveImage(String fileId, int color) throws Exception {
        ExtraRecord record = new ExtraRecord();
        record.fileId = fileId;
        record.fileName = fileId + ".png";
        record.fileType = "image";
        record.peerId = record.extraId = "10002";
        record.fileNonce = Encoder.HEX.encode(new byte[24]);
        record.fileKey = Encoder.HEX.encode(new byte[32]);
        record.encryptFilePath = Preferences.createTodayImageDir();
        byte[] png = png(color);
        // Called twice on the same bytes, with the flag true for the thumbnail and false for the
        // full file; each call returns the hash that the record stores.
        record.thumbHash = FileCipher.decryptAndSave(new ByteArrayInputStream(png), record.fileNonce, record.fileKey, record.encryptFilePath, true);
        record.fileHash = FileCipher.decryptAndSave(new ByteArrayInputStream(png), record.fileNonce, record.fileKey, record.encryptFilePath, false);
        record.state = 300011;
        // The current time dates the record, which places it under today's gallery heading.
        record.date = String.valueOf(System.currentTimeMillis());
        DatabaseManager.getFileExtraStore().saveAndNotify(record);
        return record;
    }

    private static byte[] png(int color) {
        // An 8×8 ARGB bitmap filled with one colour and compressed to PNG. The export check builds
        // the bytes again from the same colour and compares them.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void check(ViewGroup grid, ExtraRecord record) {
        for (ImageView thumb : thumbs(grid, false)) {
            // The check box sits in the thumbnail's parent. The record is matched through the
            // GalleryImage tag, and its box must already be visible before it is clicked.
            View box = ((View) thumb.getParent()).findViewById(R.id.cb_choose);
            if (record.fileId.equals(((GalleryImage) thumb.getTag()).getFileId())) {
                assertEquals(View.VISIBLE, box.getVisibility());
                box.performClick();
                return;
            }
        }
        fail("no grid item for " + record.fileId);
    }

    /**
     * Walks depth first from the view itself, collecting ImageViews. With shown true, only views
     * holding a BitmapDrawable are collected.
     */
    private static List<ImageView> thumbs(View view, boolean shown) {
        List<ImageView> found = new ArrayList<>();
        if (view instanceof ImageView && (!shown || ((ImageView) view).getDrawable() instanceof BitmapDrawable)) {
            found.add((ImageView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(thumbs(((ViewGroup) view).getChildAt(i), shown));
        }
        return found;
    }
}
