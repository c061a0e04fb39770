/*
 * Toggles a contact's selection when its row is clicked, keeping the owning adapter's
 * checkedContacts map (keyed by peerId) in step with the row's checkbox.
 */
package org.rennenix.mixun.ui.contacts;

import android.view.View;
import android.widget.CheckBox;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.Contact;

class ContactSelectListener implements View.OnClickListener {

    final ContactPickAdapter owner;

    ContactSelectListener(ContactPickAdapter contactPickAdapter) {
        owner = contactPickAdapter;
    }

    @Override
    public void onClick(View v) {
        // The row must carry its Contact as its tag; the checkbox's current state, not the map,
        // decides whether to add or remove.
        final Contact contact = (Contact) v.getTag();
        CheckBox select = (CheckBox) v.findViewById(R.id.cb_select);
        if (select.isChecked()) {
            owner.checkedContacts.remove(contact.peerId);
            select.setChecked(false);
        } else {
            owner.checkedContacts.put(contact.peerId, contact);
            select.setChecked(true);
        }
    }
}
