/*
 * Drives two users on the server through voice and text messaging and reads the results straight
 * from the databases. The first test sends a voice with the service online, then delivers bob's
 * inbox twice and checks that the row and its downloaded state survive the duplicate. The second
 * test stores texts to a stranger, a friend and a room, then routes bob's reply and a tampered
 * copy of it into alice's device. The helpers return null or zero until rows appear, so
 * Screens.waitFor can poll them.
 */
package org.rennenix.mixun.connection;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.abstractj.kalium.keys.KeyPair;
import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.api.ApiClient;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.service.MiXunService;
import org.rennenix.mixun.transfer.MessageSender;
import org.rennenix.mixun.ui.Screens;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    private static ChatMessage last(String peerId) {
        return DatabaseManager.getMessageStore().findLatestByPeer(peerId);
    }

    /** Rows of the peer's (or room's) texts saved with the status: read from the database, not the message cache. */
    private static int saved(String peerId, String roomId, int status) {
        // The column is chosen by whether a room is given; peer texts and room texts also come
        // from different stores.
        String where = (roomId == null ? "peerid" : "roomid") + " = ? AND status = ?";
        String[] args = {roomId == null ? peerId : roomId, String.valueOf(status)};
        // The try-with-resources closes the cursor once its row count has been read.
        try (Cursor c = roomId == null ? DatabaseManager.getMessageStore().queryDistinct(false, null, where, args, null)
                : DatabaseManager.getRoomMessageStore().queryRows(false, null, where, args, null)) {
            return c.getCount();
        }
    }

    /** The peer's voice rows, read from the database. */
    private static List<ChatMessage> voices(String peerId) {
        List<ChatMessage> rows = new ArrayList<>();
        // Only the first page of 20 rows is scanned; 100002 is the type the voice test passes to
        // sendVoiceMessage.
        for (Object m : DatabaseManager.getMessageStore().listPage(peerId, 0, 20)) {
            if (((ChatMessage) m).msgType == 100002) {
                rows.add((ChatMessage) m);
            }
        }
        return rows;
    }

    private static ExtraRecord voice(String peerId) {
        List<ChatMessage> rows = voices(peerId);
        // Returns null until a voice row exists; otherwise it returns the file record found
        // through the first voice row's extraId.
        return rows.isEmpty() ? null : DatabaseManager.getFileExtraStore().findByFileId(rows.get(0).extraId);
    }

    @Test
    public void aVoiceDeliveredTwiceKeepsOneChatRowAndItsDownloadedRecord() throws Exception {
        ServerUser alice = ServerUser.create("alice", "abc123");
        ServerUser bob = ServerUser.create("bob", "abc456");
        alice.befriendWithContacts(bob);
        // befriendWithContacts leaves alice logged in, so her service is the one started here.
        ServiceController<MiXunService> service = alice.online();
        // server() has marked external storage as mounted, so the recording can be written there.
        File recording = new File(Environment.getExternalStorageDirectory(), "hello.amr");
        Files.write(recording.toPath(), "a recorded voice".getBytes());
        MessageSender.sendVoiceMessage(bob.peerId, 100002, recording.getPath(), false);
        // The sender's record must reach state 300005, which the test treats as sent.
        Screens.waitFor("the voice is sent", () -> voice(bob.peerId) != null && voice(bob.peerId).state == 300005);
        // The service is destroyed before the switch to bob, so alice's background sending stops
        // first.
        service.destroy();

        bob.login();
        JSONArray list = AppController.getServiceManager().getInbox().getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            MessageUtils.dispatch(list.getJSONObject(i));
        }
        // 300011 is the state the test treats as downloaded.
        Screens.waitFor("the voice downloads", () -> voice(alice.peerId) != null && voice(alice.peerId).state == 300011);
        for (int i = 0; i < list.length(); i++) { // the server hands the same messages out again
            MessageUtils.dispatch(list.getJSONObject(i));
        }
        // Waits for the jobs started by the second delivery to finish before counting, so a late
        // duplicate would be counted.
        Screens.tasksDone();
        assertEquals("one chat row for the voice", 1, voices(alice.peerId).size());
        assertEquals("the record keeps its downloaded state", 300011, voice(alice.peerId).state);
    }

    @Test
    public void textsToAFriendAndARoomAreSentAndStoredAndAnIncomingTextIsRoutedAndSaved() throws Exception {
        ServerUser alice = ServerUser.create("alice", "abc123");
        ServerUser bob = ServerUser.create("bob", "abc456");
        // bob was created last, so alice must be made the device's user again.
        alice.login();
        MessageSender.submitTextMessage(bob.peerId, "too early");
        // A text to someone who is not a friend is still stored, with the denied status 200006.
        Screens.waitFor("a text to a stranger is stored as denied", () -> saved(bob.peerId, null, 200006) == 1);

        alice.befriend(bob);
        MessageSender.submitTextMessage(bob.peerId, "hello bob");
        // bob never went online, so the text is stored with 200002, the status the test names for
        // an offline peer.
        Screens.waitFor("the text to bob is stored as sent to an offline peer", () -> saved(bob.peerId, null, 200002) == 1);
        assertEquals("hello bob", last(bob.peerId).msg);
        assertEquals("out", last(bob.peerId).direction);
        // A string of 1500 'x' characters, built by replacing the NUL chars of a new char array,
        // must be stored as two more rows, which makes 3 in all.
        MessageSender.submitTextMessage(bob.peerId, new String(new char[1500]).replace('\0', 'x'));
        Screens.waitFor("a long text goes in two pieces", () -> saved(bob.peerId, null, 200002) == 3);

        // a room made as AddRoomActivity's CreateRoomTask makes one (its key-escrow secret, in the app the
        // licence key, which nothing here holds, is the test's own), then a text to it
        ApiClient api = AppController.getServiceManager();
        String password = "test secret";
        // The room's key pair comes back sealed with the password, and the same password opens it
        // through decryptKeyPair.
        JSONObject room = api.createNormalRoom("team", password);
        String roomId = room.getString("room.id");
        KeyPair keys = api.decryptKeyPair(room.getString("room.nonce"), password,
                room.getString("room.public"), room.getString("room.private"));
        // The room is stored locally with its keys in Base64, as the sync manager expects, before
        // a text can be sent to it.
        AppController.getSyncManager().createRoom(roomId, room.getString("room.owner"), "team", "",
                room.getString("room.createtime"), 300000, 1, "", false, false, new String(Base64.encodeBase64(keys.getPrivateKey().toBytes())), new String(Base64.encodeBase64(keys.getPublicKey().toBytes())),
                room.getString("room.nonce"));
        MessageSender.sendPendingMessage(roomId, "hello team");
        Screens.waitFor("the room text is stored as sent", () -> saved(null, roomId, 200003) == 1);
        assertEquals("hello team", DatabaseManager.getRoomMessageStore().getLatestMessage(roomId).msg);

        // bob answers; alice's device takes it from the inbox and routes it as OfflineMessageTask does
        bob.login();
        MessageSender.submitTextMessage(alice.peerId, "hello alice");
        // Seen from bob's device, saved counts bob's own outgoing text to alice.
        Screens.waitFor("bob's text is sent", () -> saved(alice.peerId, null, 200002) == 1);
        alice.login();
        JSONArray list = AppController.getServiceManager().getInbox().getJSONArray("list");
        // A copy of the last inbox entry is altered by swapping characters, so it no longer
        // decrypts; it is appended after the real entries.
        JSONObject tampered = new JSONObject(list.getJSONObject(list.length() - 1).toString());
        tampered.put("server.msg", tampered.getString("server.msg").replace('a', 'b').replace('1', '2'));
        list.put(tampered);
        for (int i = 0; i < list.length(); i++) { // as OfflineMessageTask takes the inbox
            MessageUtils.dispatch(list.getJSONObject(i));
        }
        // Only the altered copy may fail; the real entries must all open.
        assertEquals("a message that does not open is counted", 1, MessageUtils.decryptFailures);
        // The inbox also hands alice her own room text, and it must not be stored a second time.
        assertEquals("alice's own room text, handed back, is not stored twice", 1, DatabaseManager.getRoomMessageStore().countByRoom(roomId));
        ChatMessage in = last(bob.peerId);
        assertEquals("hello alice", in.msg);
        assertEquals("in", in.direction);
        // bob's text arrives with status 200005 and is marked unread.
        assertEquals(200005, in.status);
        assertEquals(true, in.unread);
    }
}
