/*
 * Saves a new remark for a contact: it updates the server first and only then writes the local
 * copy, whose save notifies listeners. The activity closes after either outcome, with a success or
 * failure toast.
 */
package org.rennenix.mixun.ui.contacts;

import android.os.AsyncTask;

import org.rennenix.mixun.R;
import org.rennenix.mixun.api.AppController;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.util.ToastUtils;

class EditContactSaveTask extends AsyncTask<String, Void, Boolean> {

	final EditContactActivity activity;

	EditContactSaveTask(EditContactActivity activity) {
		super();
		this.activity = activity;
	}

	protected Boolean saveContact(String... params) {
		Contact contact = DatabaseManager.getContactStore().getByPeerId(activity.peerId);
		// No local contact means nothing is sent to the server and the task reports failure.
		if (contact == null) {
			return false;
		}
		// The remark is stored on the activity before the server call, so the activity keeps the
		// new text even when the save fails.
		activity.remark = params[0];
		if (AppController.getServiceManager().saveFriend(activity.peerId, activity.remark, "")) {
			contact.peerId = activity.peerId;
			contact.remark = activity.remark;
			DatabaseManager.getContactStore().saveAndNotify(contact);
			return true;
		} else {
			return false;
		}
	}

	protected void onSaveResult(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			ToastUtils.showToast(activity, R.string.contacts_edit_save_success);
		} else {
			ToastUtils.showToast(activity, R.string.contacts_edit_save_failed);
		}
		activity.finish();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return saveContact(params);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onSaveResult(result);
	}

}
