/*
 * Rebuilds the local contact store from the server when the user pulls to refresh, then shows the
 * result in the fragment. Being offline, a ReportException or an empty download all yield null,
 * which only stops the spinner. Otherwise the store is cleared, two reserved ids are dropped, and
 * profiles are fetched for the remaining ids. Each matched contact is saved with its user name,
 * and the list then replaces the fragment's contents.
 */
package org.rennenix.mixun.ui.contacts;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.api.AppState;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.crash.ReportException;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.ProfileRecord;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.ToastUtils;

class RecoverContactsTask extends AsyncTask {
	final ContactsFragment fragment;

	RecoverContactsTask(ContactsFragment contactsFragment) {
		this.fragment = contactsFragment;
	}

	protected List recoverContacts(Void... params) {
		List contacts = null;

		if (AppState.getInstance().isOnline()) {
			long startTime = System.currentTimeMillis();
			List recovered;
			try {
				recovered = AppController.getNetworkManager().parseContactData();
			} catch (ReportException e) {
				e.printStackTrace();
				return null;
			}

			if (recovered != null && recovered.size() != 0) {
				// The store is emptied before the loop, so only the contacts saved below remain in
				// it.
				DatabaseManager.getContactStore().deleteAll();
				// drop the two reserved peer ids from the recovered list
				Iterator<Contact> iterator = ((List<Contact>) recovered).iterator();
				while (iterator.hasNext()) {
					Contact contact = iterator.next();
					// Removal uses Contact.equals against a throwaway Contact holding only the
					// peer id. Removing through the iterator avoids a
					// ConcurrentModificationException.
					Contact tempContact1 = new Contact();
					tempContact1.peerId = "999998";
					Contact tempContact2 = new Contact();
					tempContact2.peerId = "999999";
					if (contact.equals(tempContact1) || contact.equals(tempContact2)) {
						iterator.remove();
					}
				}

				String peerIds[] = new String[recovered.size()];
				for (int i = 0; i < recovered.size(); i++) {
					peerIds[i] = ((Contact) recovered.get(i)).peerId;
				}
				List profileRecords = AppController.getNetworkManager().fetchContacts(peerIds);

				// Records are matched to contacts by index. n is the number of records (0 if the
				// fetch returned null), so with 3 contacts and 2 records only the first two are
				// saved.
				for (int i = 0, n = profileRecords == null ? 0 : profileRecords.size(); i < n; i++) {
					Contact contact = (Contact) recovered.get(i);
					contact.userName = ((ProfileRecord) profileRecords.get(i)).getSubtitle();
					DatabaseManager.getContactStore().saveEntity(contact, false);
				}

				long endTime = System.currentTimeMillis();
				// Milliseconds are divided by 1000.0, so 2500 ms logs as 2.5.
				Logger.log(ContactsFragment.TAG, "recovery contacts total time: "
								+ ((endTime - startTime) / 1000D));
				contacts = recovered;
			}
		}

		return contacts;
	}

	protected void showRecoveredContacts(List list) {
		super.onPostExecute(list);
		// The spinner is stopped whether or not recovery succeeded.
		fragment.refreshLayout.setRefreshing(false);
		Logger.log(ContactsFragment.TAG, "recovery contacts finish...");
		if (list != null) {
			// Clearing and refilling keeps the same list object in the field rather than replacing
			// it.
			fragment.contacts.clear();
			for (Contact contact : (List<Contact>) list) {
				contact.updateFirstLetter();
			}
			fragment.contactCountView.setText(String.format(fragment.getString(R.string.contacts_count),
											Integer.valueOf(list.size())));
			Collections.sort(list, new ContactNameComparator(fragment));
			fragment.contacts.addAll(list);
			fragment.adapter.setItems(fragment.contacts);
			fragment.adapter.notifyDataSetChanged();
			(new Handler()).postDelayed(new RecoveryRefreshRunnable(this), 800L);
			ToastUtils.showToast(fragment.getActivity(), R.string.contacts_recovery_success);
		}
	}

	@Override
	protected Object doInBackground(Object[] obj) {
		return recoverContacts((Void[]) obj);
	}

	@Override
	protected void onPostExecute(Object obj) {
		showRecoveredContacts((List) obj);
	}
}
