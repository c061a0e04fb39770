/*
 * Routes a choice from the contact bottom sheet to edit or delete, for the adapter index captured
 * at long-press time.
 */
package org.rennenix.mixun.ui.contacts;

import android.content.DialogInterface;

import org.rennenix.mixun.R;

class ContactMenuListener implements DialogInterface.OnClickListener {
	final ContactsFragment fragment;
	final int position;

	ContactMenuListener(ContactsFragment contactsFragment, int i) {
		this.fragment = contactsFragment;
		this.position = i;
	}

	public void onClick(DialogInterface dialoginterface, int which) {
		// which is the item id registered through builder.sheet in showContactMenu; any other
		// value is ignored.
		switch (which) {
		case R.id.action_menu_contact_edit:
			fragment.editContact(position);
			break;

		case R.id.action_menu_contact_delete:
			fragment.confirmDelete(position);
			break;

		}
	}
}
