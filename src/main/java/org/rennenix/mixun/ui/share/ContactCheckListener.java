/*
 * Toggles a contact's selection when its row is clicked, keeps the adapter's selection map and
 * check box in step, and then updates the activity's action button text with the number of
 * contacts chosen.
 */
package org.rennenix.mixun.ui.share;

import android.view.View;
import android.widget.CheckBox;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.Contact;

class ContactCheckListener implements View.OnClickListener{
	final ContactAdapter adapter;
	ContactCheckListener(ContactAdapter adapter){
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		Contact contact = (Contact)v.getTag();
		CheckBox checkBox = (CheckBox)v.findViewById(R.id.cb_choose);
		// The check box state decides the direction. A checked box removes the contact and
		// unchecks it; an unchecked box adds the contact and checks it.
		if(checkBox.isChecked()) {
			this.adapter.selected.remove(contact.peerId);
			checkBox.setChecked(false);
		}else {
			this.adapter.selected.put(contact.peerId, contact);
			checkBox.setChecked(true);
		}
		
		// With nothing selected the label goes back to the confirm text. Otherwise
		// share_beans_size is used as a format string, so three selections put 3 into that string.
		if(this.adapter.selected.size() == 0){
			this.adapter.activity.setActionText(this.adapter.getString(R.string.global_action_confirm));
		}else{
			String label = this.adapter.getString(R.string.share_beans_size);
			label = String.format(label, this.adapter.selected.size());
			this.adapter.activity.setActionText(label);
		}
	}

}
