/*
 * On long press, looks up the Contact at the pressed position and shows the owner's member menu
 * for it; returning true consumes the event so the normal item click is not also delivered.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;
import android.widget.AdapterView;

import org.rennenix.mixun.data.model.Contact;

class MemberItemLongClickListener implements AdapterView.OnItemLongClickListener {

    final MaskRoomMemberForOwnerActivity activity;

    MemberItemLongClickListener(MaskRoomMemberForOwnerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, long id) {
        Contact contact = (Contact) activity.memberAdapter.getItem(position);
        activity.showMemberMenu(contact);
        return true;
    }
}
