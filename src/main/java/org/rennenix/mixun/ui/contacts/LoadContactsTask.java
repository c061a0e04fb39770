/*
 * Loads the friend list from the contact store on a pool thread, then installs it as the
 * fragment's list on the main thread. The new list gets index letters, a count, a sort and an
 * adapter refresh, and a prefetch of visible rows is scheduled 800 ms later. A null result leaves
 * the current list as it is.
 */
package org.rennenix.mixun.ui.contacts;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.Collections;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;

class LoadContactsTask extends AsyncTask {
	final ContactsFragment fragment;

	LoadContactsTask(ContactsFragment contactsFragment) {
		this.fragment = contactsFragment;
	}

	protected List queryContacts(String... args) {
		return DatabaseManager.getContactStore().getFriends();
	}

	protected void showContacts(List list) {
		super.onPostExecute(list);
		if (list != null) {
			fragment.contacts.clear();
			// The field now points at the store's list, so the adapter is given that list again
			// below.
			fragment.contacts = list;
			for (Contact contact : (List<Contact>) fragment.contacts) {
				contact.updateFirstLetter();
			}
			fragment.contactCountView.setText(String.format(fragment.getString(R.string.contacts_count),
											Integer.valueOf(fragment.contacts.size())));
			Collections.sort(fragment.contacts, new ContactNameComparator(fragment));
			fragment.adapter.setItems(fragment.contacts);
			fragment.adapter.notifyDataSetChanged();
			(new Handler()).postDelayed(new PrefetchVisibleRunnable(this), 800L);
		}
		
	}

	@Override
	protected Object doInBackground(Object[] obj) {
		return queryContacts((String[]) obj);
	}

	@Override
	protected void onPostExecute(Object obj) {
		showContacts((List) obj);
	}
}
