/*
 * One test records voice by holding the talk button for 1.5 s and waits for alice's file record to
 * reach state 300005. It then lets bob receive and waits for bob's copy to reach 300011 while
 * still marked unread. Bob plays it by clicking the first row's frame, and the test waits until
 * unread clears. The helper voice returns the file record of the first message of type 100002
 * among a peer's first ten.
 */
package org.rennenix.mixun.ui.session;

import static org.junit.Assert.assertTrue;
import static org.rennenix.mixun.ui.session.Chat.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.ExtraRecord;
import org.rennenix.mixun.service.MiXunService;
import org.rennenix.mixun.ui.Screens;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Hold-to-talk voice recorded (Robolectric's audio source), sent, received and played. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /**
     * Returns null when none of the first ten messages has type 100002, which lets the waits poll
     * until one appears.
     */
    private static ExtraRecord voice(String peerId) {
        for (ChatMessage m : page(peerId, 0, 10)) {
            if (m.msgType == 100002) {
                return DatabaseManager.getFileExtraStore().findByFileId(m.extraId);
            }
        }
        return null;
    }

    private static void touch(View v, int action) {
        // Down time and event time are both now, and the touch lands at (10, 10) inside the view
        // with no meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    @Test
    public void holdToTalkSentReceivedAndPlayed() throws Exception {
        ServerUser alice = ServerUser.create("alice", "abc123");
        ServerUser bob = ServerUser.create("bob", "abc456");
        alice.befriendWithContacts(bob);
        ServiceController<MiXunService> service = alice.online();
        SessionChatActivity chat = open(bob).get();
        chat.findViewById(R.id.btn_chat_mode_voice).performClick();
        View talk = chat.findViewById(R.id.btn_chat_voice_record);
        touch(talk, MotionEvent.ACTION_DOWN);
        // A real-time sleep between down and up sets how long the recording runs.
        Thread.sleep(1500);
        touch(talk, MotionEvent.ACTION_UP);
        Screens.waitFor("the voice is sent", () -> voice(bob.peerId) != null && voice(bob.peerId).state == 300005);
        service.destroy();

        bob.receive();
        Screens.waitFor("the voice downloads", () -> voice(alice.peerId) != null && voice(alice.peerId).state == 300011);
        assertTrue("not heard yet", voice(alice.peerId).unread);
        SessionChatActivity got = open(alice).get();
        ((ViewHolder) got.adapter.getView(0, null, got.messageList).getTag()).frameView.performClick();
        // The record is re-read by fileId on each poll, so the wait sees unread change in the
        // store.
        Screens.waitFor("played to the end", () -> !DatabaseManager.getFileExtraStore().findByFileId(voice(alice.peerId).fileId).unread);
    }
}
