/*
 * Edits the profile from the drawer's avatar entry and checks where the changes land. An empty
 * nickname and a ten-digit phone number are refused with toasts. A valid name, an eleven-digit
 * number and a picked avatar are then saved together. The test reads the result back from the
 * contact manager, the server's friend info, the icon files under the mixun.oss.dir directory, the
 * stored profile and the drawer of the main screen that was left open.
 */
package org.rennenix.mixun.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.rennenix.mixun.ui.Screens.toastAfter;

import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rennenix.mixun.R;
import org.rennenix.mixun.ServerUser;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.ContactManager;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.ProfileRecord;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

    @Test
    public void nicknamePhoneAndAvatarReachTheServerAndTheDrawer() throws Exception {
        ServerUser alice = ServerUser.create("alice", "abc123");
        // The main screen stays open so its drawer name can be checked at the end.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyInfoActivity info = Screens.start(MyInfoActivity.class, Screens.fromDrawer(main, R.id.iv_icon));
        EditText name = info.findViewById(R.id.et_name);
        EditText phone = info.findViewById(R.id.et_phone);
        TextView done = info.findViewById(R.id.tv_action);

        name.setText("");
        assertEquals(info.getString(R.string.my_info_invalid_name), toastAfter(done));
        name.setText("Alice W");
        // Ten digits are refused here; the eleven digits set below are accepted.
        phone.setText("1380013800");
        assertEquals(info.getString(R.string.my_info_invalid_phone), toastAfter(done));
        phone.setText("13800138000");
        // The gallery and crop requests are answered with a 500×500 PNG.
        Screens.pickAvatar(info, R.id.iv_icon);
        assertEquals(info.getString(R.string.my_info_update_success), toastAfter(done));

        // In the card read back, the subtitle holds the nickname and the label holds the phone
        // number.
        ProfileRecord card = ContactManager.getInstance().fetchPeerInfo(alice.peerId);
        assertEquals("Alice W", card.getSubtitle());
        assertEquals("13800138000", card.getLabel());
        // The server answers with a "list" array, and its first entry is alice's.
        JSONObject sent = AppController.getServiceManager().getFriendInfo(alice.peerId).getJSONArray("list").getJSONObject(0);
        // Her mobile field, Base64-decoded with flags 0, is the empty string.
        assertEquals("no avatar as the mobile number", "", new String(Base64.decode(sent.getString("mobile"), 0)));
        File icons = new File(System.getProperty("mixun.oss.dir"), "mixun-icon");
        // Both the large and the small avatar are stored under the peer id, in bigheads and heads.
        assertTrue(new File(icons, "bigheads/" + alice.peerId + ".png").isFile() && new File(icons, "heads/" + alice.peerId + ".png").isFile());
        assertEquals("Alice W", DatabaseManager.getProfile().getUsername());
        TextView drawerName = main.findViewById(R.id.tv_name);
        // Polled because the drawer may update after the save toast.
        Screens.waitFor("the drawer shows the new nickname", () -> "Alice W".contentEquals(drawerName.getText()));
    }
}
