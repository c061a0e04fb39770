/*
 * Runs two users through the server end to end: a text to a stranger is refused, and after
 * befriending, a text to a friend without a push connection is reported offline but kept in the
 * friend's inbox, where the friend opens it. The inbox gives each message out once, the licence
 * check refuses, and no magic key is held. Each ServerUser.create leaves its user logged in, so
 * login() switches the device's user before each step.
 */
package org.rennenix.mixun.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.connection.MessageUtils;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @Test
    public void friendsExchangeATextThroughTheInboxAndTheLicenceIsRefused() throws Exception {
        ServerUser alice = ServerUser.create("alice", "abc123");
        ServerUser bob = ServerUser.create("bob", "abc456");
        // create left bob as the device's user, so alice must be logged in again before she sends.
        alice.login();
        assertEquals("a stranger cannot be written to", "deny",
                AppController.getServiceManager().sendTextMessage(bob.peerId, "too early").first);

        alice.befriend(bob);
        // befriend ends with alice logged in, so this client acts for her.
        ApiClient api = AppController.getServiceManager();
        assertTrue(api.isFriend(bob.peerId));
        assertEquals("no second invitation", ResultCode.ALREADLY, api.inviteFriend(bob.peerId, "again"));
        assertEquals("bob has no push connection", "offline", api.sendTextMessage(bob.peerId, "hello bob").first);

        bob.login();
        // The client is fetched again after the switch to bob rather than reusing alice's
        // reference.
        api = AppController.getServiceManager();
        JSONArray list = api.getInbox().getJSONArray("list");
        String text = null;
        for (int i = 0; i < list.length(); i++) {
            // Each entry is decrypted first; only "Forwarded" entries carry alice's text, and the
            // rest are skipped.
            JSONObject m = MessageUtils.decryptMessage(list.getJSONObject(i));
            if ("Forwarded".equals(m.getString("type"))) {
                assertEquals(alice.peerId, m.getString("from"));
                // The text is sealed between the two peers, so its nonce, key and body are opened
                // with alice's id as the sender.
                text = new String(api.decryptFromPeer(alice.peerId, m.getString("msg.nonce").getBytes(),
                        m.getString("msg.key"), m.getString("msg")));
            }
        }
        assertEquals("hello bob", text);
        assertEquals("the inbox hands a message out once", 0, api.getInbox().getJSONArray("list").length());

        assertFalse("the licence check refuses", Preferences.getInstance().checkLicense("0123456789abcdef"));
        assertEquals("no magic key is held", "", api.getMagicValue());
    }
}
