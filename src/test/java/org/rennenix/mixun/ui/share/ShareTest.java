/*
 * Sends shared content into ShareActivity from outside the app and from inside it, all in one test
 * between the friends alice and bob. Text shared while the app is not running passes from
 * ShareActivity through the splash and main screens to a new ShareActivity, then goes into the
 * existing conversation with bob. While the app runs, the same text goes to a contact picked in a
 * new chat. The internal share action hands back the picked peer ids as its result, two PNG files
 * go to a picked contact, and contacts are checked for pinyin order. Progress is read from the
 * message store, the next started intent or the activity result, and two helpers tick the single
 * contact and count accepted outgoing texts.
 */
package org.rennenix.mixun.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.ui.MainActivity;
import org.rennenix.mixun.ui.Screens;
import org.rennenix.mixun.ui.SplashActivity;
import org.rennenix.mixun.ui.session.SessionChatActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void outsideTextGoesThroughSplashAndMainToAConversationAndToPickedContacts() throws Exception {
        ServerUser alice = ServerUser.create("alice", "abc123");
        ServerUser bob = ServerUser.create("bob", "abc456");
        alice.befriendWithContacts(bob);
        ChatMessage hello = new ChatMessage();
        hello.peerId = bob.peerId;
        hello.msg = "hello";
        hello.time = String.valueOf(System.currentTimeMillis());
        // A stored message with bob gives alice an existing conversation, which the share list is
        // expected to offer as a target below.
        DatabaseManager.getMessageStore().saveAndNotify(hello);

        // the app isn't running: the share is handed on through the splash and the main screen
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words")
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), ShareActivity.class));
        ShareActivity outside = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        SplashActivity splash = Screens.start(SplashActivity.class, Screens.next(outside));
        MainActivity main = Screens.start(MainActivity.class, Screens.next(splash));
        // The service started during start-up is reported to the ActivityManager shadow as
        // running, so the ShareActivity opened next from the main screen finds a running service.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        ShareActivity share = Screens.start(ShareActivity.class, Screens.next(main));
        assertEquals("shared words", share.getIntent().getStringExtra(Intent.EXTRA_TEXT));

        ListView targets = share.findViewById(R.id.lv_share);
        Screens.waitFor("the conversation is offered", () -> targets.getAdapter().getCount() == 2);
        targets.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_confirm).performClick();
        // The count is cumulative over the cases: it is 1 here and 2 after the next case, because
        // both send the same text to bob.
        Screens.waitFor("sent into the conversation", () -> sent(bob.peerId, "shared words") == 1);
        // After sending, the share screen opens the chat with bob, named by the peerid extra, and
        // finishes itself.
        Intent chat = Screens.next(share);
        assertEquals(SessionChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.peerId, chat.getStringExtra("peerid"));
        assertTrue(share.isFinishing());

        // the app runs: a new chat with picked contacts; going back hides the confirm button
        share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        View confirm = share.findViewById(R.id.tv_action);
        share.findViewById(R.id.tv_new_chat).performClick();
        // Visibility is read only after Screens.settle(): the confirm button shows while the
        // new-chat list is open and turns GONE when back returns to the conversation list.
        Screens.settle();
        assertEquals(View.VISIBLE, confirm.getVisibility());
        share.onBackPressed();
        Screens.settle();
        assertEquals(View.GONE, confirm.getVisibility());
        pickTheContact(share);
        confirm.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_confirm).performClick();
        Screens.waitFor("sent to the picked contact", () -> sent(bob.peerId, "shared words") == 2);
        assertTrue(share.isFinishing());

        // Once bob receives, the store must hold both shared texts as incoming rows listed under
        // alice's peer id. alice.login() comes before the later cases, which send from alice.
        bob.receive();
        Screens.waitFor("bob has both", () -> DatabaseManager.getMessageStore().listPage(alice.peerId, 0, 100).stream()
                .filter(m -> "shared words".equals(((ChatMessage) m).msg) && "in".equals(((ChatMessage) m).direction)).count() == 2);
        alice.login();

        // the internal share action (gallery, image viewer) hands the picked conversation back
        Intent inner = new Intent(main, ShareActivity.class).setAction("org.rennenix.mixun.share").putExtra("inner_share_count", 2);
        ShareActivity picker = Robolectric.buildActivity(ShareActivity.class, inner).setup().get();
        ListView again = picker.findViewById(R.id.lv_share);
        Screens.waitFor("the conversation is offered", () -> again.getAdapter().getCount() == 2);
        again.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_confirm).performClick();
        // The internal picker ends with RESULT_OK and a peerid list that holds only bob.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Collections.singletonList(bob.peerId), shadowOf(picker).getResultIntent().getStringArrayListExtra("peerid"));

        // two pictures shared to a picked contact both go to him
        ArrayList<Uri> pictures = new ArrayList<>();
        // Writes two real 64x48 PNG files to external storage and collects their file URIs, so the
        // share has readable images to send.
        for (String name : new String[] {"one.png", "two.png"}) {
            File picture = new File(Environment.getExternalStorageDirectory(), name);
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            pictures.add(Uri.fromFile(picture));
        }
        Intent images = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png").putExtra(Intent.EXTRA_STREAM, pictures);
        share = Robolectric.buildActivity(ShareActivity.class, images).setup().get();
        pickTheContact(share);
        share.findViewById(R.id.tv_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_confirm).performClick();
        // Counts rows with msgType 100004 among bob's first 100 messages. The text shares above
        // are expected not to carry that type, so exactly 2 means both pictures arrived.
        Screens.waitFor("both pictures go to bob", () -> DatabaseManager.getMessageStore().listPage(bob.peerId, 0, 100).stream()
                .filter(m -> ((ChatMessage) m).msgType == 100004).count() == 2);

        // contacts with the same initial are listed in pinyin order: "bea", stored after "bob", comes first
        ServerUser bea = ServerUser.create("bea", "abc789");
        // bea is befriended after bob, yet row 0 must be bea and row 1 bob: both names start with
        // b, and in the second letter e sorts before o.
        alice.befriendWithContacts(bea);
        share = Robolectric.buildActivity(ShareActivity.class, send).setup().get();
        share.findViewById(R.id.tv_new_chat).performClick();
        Screens.settle();
        ListView contacts = share.findViewById(R.id.lv_share);
        Screens.waitFor("both contacts are listed", () -> contacts.getAdapter().getCount() == 2);
        // Each row view carries its Contact as the tag of rl_parent, so the order is read back
        // without laying out the list.
        assertEquals(bea.peerId, ((Contact) contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.rl_parent).getTag()).peerId);
        assertEquals(bob.peerId, ((Contact) contacts.getAdapter().getView(1, null, contacts).findViewById(R.id.rl_parent).getTag()).peerId);
    }

    /** Opens a new chat in the share screen and ticks its one contact. */
    private static void pickTheContact(ShareActivity share) throws Exception {
        share.findViewById(R.id.tv_new_chat).performClick();
        Screens.settle();
        ListView contacts = share.findViewById(R.id.lv_share);
        // Exactly one row is expected, so this helper only suits cases where bob is the sole
        // contact; the pinyin case waits for 2 rows on its own.
        Screens.waitFor("bob is listed", () -> contacts.getAdapter().getCount() == 1);
        // A ListView creates child views only in layout, so it is measured and laid out at 480x800
        // first; without this, getChildAt(0) would be null.
        contacts.measure(0, 0);
        contacts.layout(0, 0, 480, 800);
        contacts.getChildAt(0).findViewById(R.id.rl_parent).performClick();
    }

    /** Outgoing messages with the text that the server took for the peer (sent or kept offline). */
    private static int sent(String peerId, String text) {
        int count = 0;
        // Only the first 100 rows for the peer are read, so messages beyond them are not counted.
        List<?> messages = DatabaseManager.getMessageStore().listPage(peerId, 0, 100);
        for (Object row : messages) {
            ChatMessage message = (ChatMessage) row;
            if (text.equals(message.msg) && (message.status == 200002 || message.status == 200003)) {
                count++;
            }
        }
        return count;
    }
}
