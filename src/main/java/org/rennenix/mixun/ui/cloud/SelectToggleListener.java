/*
 * Toggles a contact when its row is tapped. The Contact comes from the row's tag, and the row's
 * own check box decides the direction: a ticked box removes the peerId from the adapter's map, and
 * an unticked one adds it.
 */
package org.rennenix.mixun.ui.cloud;

import android.view.View;
import android.widget.CheckBox;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.Contact;

class SelectToggleListener implements View.OnClickListener {
	final ReceiverListAdapter adapter;

	SelectToggleListener(ReceiverListAdapter adapterVar) {
		adapter = adapterVar;
	}

	@Override
	public void onClick(View parentView) {
		// tag是整个布局
		Contact contact = (Contact) parentView.getTag();
		CheckBox cb = ((CheckBox) parentView.findViewById(R.id.cb_select));
		if (cb.isChecked()) {
			adapter.selectedContacts.remove(contact.peerId);
			cb.setChecked(false);
		} else {
			adapter.selectedContacts.put(contact.peerId, contact);
			cb.setChecked(true);
		}
	}
}
