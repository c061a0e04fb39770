/*
 * Saves records through DatabaseManager's stores for a freshly created local user. Each save must
 * post a BusMessage carrying the very object stored, and a subscriber registered the way screens
 * register collects these messages. The profile is then reloaded, which drops caches, and the rows
 * are read back from the databases. The third test checks that a later page of room files holds
 * only its own row. Each test uses its own user name, and @After unregisters the subscriber and
 * deletes the profile because stored state stays for the next test.
 */
package org.rennenix.mixun.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.LocalUser;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.Comment;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.Conversation;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.data.model.FeedEntity;
import org.rennenix.mixun.data.model.FileEntity;
import org.rennenix.mixun.data.model.FileRecord;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.PollEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.MessageBus;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    /** Registered on the bus the way the screens register (MessageBus.register2 + onEventMainThread). */
    public static class Screen {
        /**
         * Events are kept in the order they are delivered, so payload finds the earliest match.
         */
        final List<BusMessage> seen = new ArrayList<BusMessage>();

        public void onEventMainThread(BusMessage m) {
            seen.add(m);
        }

        /**
         * Returns the payload of the first event with this channel and type; a later event with
         * the same pair is never seen.
         */
        Object payload(int channel, int type) {
            for (BusMessage m : seen) {
                if (m.getChannel() == channel && m.getType() == type) return m.getPayload();
            }
            // Failing with the pair named shows which announcement was missing.
            throw new AssertionError("no event of type " + type + " on channel " + channel);
        }
    }

    private final Screen screen = new Screen();
    private String user;

    private void logIn(String name) {
        // The name is kept for @After, which deletes that user's stored profile.
        user = name;
        LocalUser.create(name, "secret99");
        MessageBus.register2(screen);
    }

    /**
     * JUnit runs this after each test, even a failing one, so the next test starts without this
     * subscriber.
     */
    @After
    public void leave() {
        MessageBus.unregister2(screen);
        LocalUser.leave(user);
    }

    @Test
    public void contactsChatMessagesConversationsAndFilesAreStoredAndAnnounced() {
        logIn("dana04");
        // Of the two contacts saved, only bob's, created with true as the last argument, is later
        // returned as a friend.
        Contact bob = new Contact("bob02", "Bob", "", "", "", "1", true);
        DatabaseManager.getContactStore().saveAndNotify(bob);
        DatabaseManager.getContactStore().saveAndNotify(new Contact("carol03", "Carol", "", "", "", "1", false));
        // An incoming message marked unread, which after the reload must make bob's conversation
        // show one unread message.
        ChatMessage hi = new ChatMessage("bob02", "hi there", "m1", "", "in", 0, "1000", true, 100000);
        DatabaseManager.getMessageStore().saveAndNotify(hi);
        FileRecord cloud = new FileRecord();
        cloud.fileId = "f1"; cloud.fileName = "plan.pdf"; cloud.fileType = "file"; cloud.comeTime = "1000";
        cloud.peerId = user; cloud.status = 300006;
        DatabaseManager.getCloudFileStore().saveAndNotify(cloud);
        ExtraRecord image = new ExtraRecord();
        image.fileId = "x1"; image.extraId = "bob02"; image.peerId = "bob02"; image.fileName = "p.jpg";
        image.fileType = "image"; image.date = "1000"; image.fileHash = "h1";
        DatabaseManager.getFileExtraStore().saveAndNotify(image);

        // assertSame requires the bus to carry the object that was stored, not a copy of it.
        assertSame(bob, screen.payload(12, 1));
        assertSame(hi, screen.payload(17, 1));
        // Saving the message also announces a Conversation for bob02 on channel 13, type 2.
        assertEquals("bob02", ((Conversation) screen.payload(13, 2)).peerId);
        assertSame(cloud, screen.payload(30, 1));
        assertSame(image, screen.payload(19, 1));

        // Reloading drops the cached objects, so every read below comes from the databases.
        LocalUser.reload(user);
        List friends = DatabaseManager.getContactStore().getFriends();
        assertEquals(1, friends.size());
        assertEquals("Bob", ((Contact) friends.get(0)).userName);
        List messages = DatabaseManager.getMessageStore().listPage("bob02", 0, 20);
        assertEquals(1, messages.size());
        ChatMessage read = (ChatMessage) messages.get(0);
        assertEquals("m1", read.msgId);
        assertTrue(read.unread);
        List sessions = DatabaseManager.getSessionStore().listSessions();
        assertEquals(1, sessions.size());
        // The conversation takes its recent text and its unread count of 1 from the single
        // incoming message.
        assertEquals("hi there", ((Conversation) sessions.get(0)).recentMsg);
        assertEquals(1, ((Conversation) sessions.get(0)).unreadCount);
        List files = DatabaseManager.getCloudFileStore().listPending();
        assertEquals(1, files.size());
        assertEquals("plan.pdf", ((FileRecord) files.get(0)).fileName);
        assertEquals("p.jpg", DatabaseManager.getFileExtraStore().findByFileId("x1").fileName);
        // The one extra record saved must be found both by its file id and by this type.
        assertEquals(1, DatabaseManager.getFileExtraStore().listByType(100004).size());
    }

    @Test
    public void roomsRoomMessagesNoticesQuestionsAndAnswersAreStoredAndAnnounced() {
        logIn("erin05");
        RoomEntity room = new RoomEntity();
        room.roomId = "r1"; room.ownerId = user; room.roomName = "Team"; room.roomType = 300000; room.updateTime = "1000";
        DatabaseManager.getRoomStore().saveAndNotify(room);
        MessageEntity said = new MessageEntity();
        said.roomId = "r1"; said.peerId = "bob02"; said.msg = "hello room"; said.direction = "in";
        said.msgTime = "2000"; said.serverMsgId = "s1";
        DatabaseManager.getRoomMessageStore().saveAndNotify(said);
        FeedEntity notice = new FeedEntity("bob02", "r1", "meeting at 5", "n1", "3000", 0, true, 0, 0, "", false);
        DatabaseManager.getNoticeStore().saveAndNotify(notice);
        PollEntity question = new PollEntity();
        question.uuid = "q1"; question.roomId = "r1"; question.peerId = "bob02"; question.content = "why?"; question.time = "4000";
        DatabaseManager.getQuestionStore().saveAndNotify(question);
        Comment answer = new Comment();
        // The answer is linked to its question through qid and to the room through extraId.
        answer.uuid = "a1"; answer.qid = "q1"; answer.extraId = "r1"; answer.peerId = user;
        answer.content = "because"; answer.time = "5000";
        DatabaseManager.getAnswerStore().saveAndNotify(answer);

        assertSame(room, screen.payload(14, 1));
        assertSame(said, screen.payload(18, 1));
        // Saving the room message announces the room again, on type 2 of the room's channel.
        assertSame(room, screen.payload(14, 2));
        assertSame(notice, screen.payload(22, 1));
        assertSame(question, screen.payload(23, 1));
        assertSame(answer, screen.payload(25, 1));

        LocalUser.reload(user);
        List rooms = DatabaseManager.getRoomStore().listRooms();
        assertEquals(1, rooms.size());
        // The room's recent text and unread count follow the incoming room message.
        assertEquals("hello room", ((RoomEntity) rooms.get(0)).recentMsg);
        assertEquals(1, ((RoomEntity) rooms.get(0)).unreadCount);
        List said2 = DatabaseManager.getRoomMessageStore().getMessagesPage("r1", 0, 20);
        assertEquals(1, said2.size());
        assertTrue(((MessageEntity) said2.get(0)).unread);
        List notices = DatabaseManager.getNoticeStore().getByRoomId("r1");
        assertEquals("meeting at 5", ((FeedEntity) notices.get(0)).content);
        List questions = DatabaseManager.getQuestionStore().getByRoomIdPage("r1", 0, 10);
        assertEquals("why?", ((PollEntity) questions.get(0)).content);
        List answers = DatabaseManager.getAnswerStore().listByQuestionPage("q1", 0, 10);
        assertEquals("because", ((Comment) answers.get(0)).content);
    }

    @Test
    public void aLaterPageOfRoomFilesHoldsOnlyItsOwnRows() {
        logIn("fred06");
        // Two files in room r1: the one saved first has time 3000, and the other has time 1000.
        DatabaseManager.getRoomCloudFileStore().saveAndNotify(new FileEntity("r1", user, "f1", "new.txt", "file",
                5, 0, "", "", "3000", "h1", "", "", 300006, false, false, ""));
        DatabaseManager.getRoomCloudFileStore().saveAndNotify(new FileEntity("r1", "bob02", "f2", "old.txt", "file",
                5, 5, "", "", "1000", "h2", "", "", 300003, false, false, ""));

        // Asking for one row after the first must return only old.txt, so the later page neither
        // repeats nor includes new.txt.
        List second = DatabaseManager.getRoomCloudFileStore().getRoomFiles("r1", 1, 1);
        assertEquals(1, second.size());
        assertEquals("old.txt", ((FileEntity) second.get(0)).fileName);
    }
}
