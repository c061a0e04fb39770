/*
 * Orders contacts for the index list: contacts whose first pinyin letter is A to Z come first,
 * then all others, and equal first letters fall back to full pinyin ignoring case. Both
 * firstPinyin values must be non-empty, or charAt(0) throws.
 */
package org.rennenix.mixun.ui.contacts;

import java.util.Comparator;

import org.rennenix.mixun.data.model.Contact;

public class ContactNameComparator implements Comparator {
	final ContactsFragment fragment;

	public ContactNameComparator(ContactsFragment contactsFragment) {
		this.fragment = contactsFragment;
	}

	public int compareContacts(Contact bean1, Contact bean2) {
		int result = 0;
		char f1 = bean1.firstPinyin.toUpperCase().charAt(0);
		char f2 = bean2.firstPinyin.toUpperCase().charAt(0);
		if (f1 == f2) {
			return bean1.pinyin.compareToIgnoreCase(bean2.pinyin);
		}

		if (f1 >= 'A' && f1 <= 'Z') {
			if (f2 >= 'A' && f2 <= 'Z') {
				result = bean1.pinyin.compareToIgnoreCase(bean2.pinyin);
			} else {
				result = -1;
			}
		} else {
			// Two non-letters order by char code, so '#' (35) sorts before '~' (126).
			result = (f2 >= 'A' && f2 <= 'Z') ? 1 : f1 - f2;
		}
		return result;
	}

	public int compare(Object obj1, Object obj2) {
		return compareContacts((Contact) obj1, (Contact) obj2);
	}
}
