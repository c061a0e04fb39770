/*
 * Maps a tap on a member row to the Contact at that adapter position and asks the owner's member
 * activity to open that contact's detail view.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;
import android.widget.AdapterView;

import org.rennenix.mixun.data.model.Contact;

class MemberItemClickListener implements AdapterView.OnItemClickListener {

    final MaskRoomMemberForOwnerActivity activity;

    MemberItemClickListener(MaskRoomMemberForOwnerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Contact contact = (Contact) activity.memberAdapter.getItem(position);
        activity.openContactDetail(contact);
    }
}
