/*
 * Removes a contact, picked by its adapter position, off the UI thread and reports the outcome on
 * it. doInBackground hands the arguments to deleteContact, which asks the service manager to
 * delete the friend and, only on success, drops it from the fragment's list and the contact store.
 * onPostExecute passes that Boolean to showDeleteResult, which refreshes the adapter and shows a
 * toast.
 */
package org.rennenix.mixun.ui.contacts;

import android.os.AsyncTask;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.util.ToastUtils;

class DeleteContactFromListTask extends AsyncTask {
	final ContactsFragment fragment;

	DeleteContactFromListTask(ContactsFragment contactsFragment) {
		this.fragment = contactsFragment;
	}

	protected Boolean deleteContact(Integer... integers) {
		Contact contact;

		// Only the first argument is read, as the adapter position, so execute needs at least one
		// Integer.
		contact = (Contact) fragment.adapter.getItem(integers[0].intValue());
		boolean flag = AppController.getServiceManager().deleteFriend(contact.peerId);
		// On a failed remote delete the local list and store stay untouched.
		if (flag) {
			fragment.contacts.remove(contact);
			DatabaseManager.getContactStore().removeAndNotify(contact);
		}

		return Boolean.valueOf(flag);
	}

	protected void showDeleteResult(Boolean aboolean) {
		super.onPostExecute(aboolean);
		if (aboolean.booleanValue()) {
			// The list shrank in deleteContact, so the adapter is told here, after the background
			// step.
			fragment.adapter.notifyDataSetChanged();
			ToastUtils.showToast(fragment.getActivity(), "删除成功！");
		} else {
			ToastUtils.showToast(fragment.getActivity(), "删除失败，请重新尝试！");
		}

	}

	@Override
	protected Object doInBackground(Object[] obj) {
		return deleteContact ((Integer[])obj);
	}

	@Override
	protected void onPostExecute(Object obj) {
		showDeleteResult((Boolean)obj);
	}
}
