/*
 * Loads the friend list from the contact store off the UI thread, fills in each contact's first
 * letter and sorts the list with ContactComparator. The result is then swapped into the fragment
 * and the adapter is redrawn. doInBackground and onPostExecute only delegate to loadContacts and
 * showContacts.
 */
package org.rennenix.mixun.ui.share;

import android.os.AsyncTask;

import java.util.Collections;
import java.util.List;

import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;

class LoadContactsTask extends AsyncTask<Void, Void, List> {
    final ShareContactFragment fragment;

    LoadContactsTask(ShareContactFragment fragment) {
        this.fragment = fragment;
    }

    protected List loadContacts(Void... arg0) {
        List data = DatabaseManager.getContactStore().getFriends();
        for (Contact contact : (List<Contact>) data) {
            // Runs for every contact before the sort below.
            contact.updateFirstLetter();
        }
        Collections.sort(data, new ContactComparator(fragment));
        return data;
    }

    protected void showContacts(List data) {
        super.onPostExecute(data);
        // A null result leaves the current list and adapter as they are.
        if (data != null) {
            fragment.contacts.clear();
            // The loaded list replaces the fragment's list, and the adapter is then pointed at
            // that same list.
            fragment.contacts = data;
            fragment.adapter.setItems(fragment.contacts);
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected List doInBackground(Void... params) {
        return loadContacts(params);
    }

    @Override
    protected void onPostExecute(List result) {
        showContacts(result);
    }

}
