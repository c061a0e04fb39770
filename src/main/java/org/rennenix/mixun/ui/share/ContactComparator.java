/*
 * Orders contacts so that those whose first pinyin character is a Latin letter A–Z come before all
 * others. Within each group, contacts are sorted by their full pinyin string.
 */
package org.rennenix.mixun.ui.share;

import java.util.Comparator;

import org.rennenix.mixun.data.model.Contact;

public class ContactComparator implements Comparator {
    final ShareContactFragment fragment;

    public ContactComparator(ShareContactFragment fragment) {
        this.fragment = fragment;
    }

    public int compareContacts(Contact a1, Contact a2) {
        // firstPinyin must be non-empty and both pinyin fields non-null, or charAt and compareTo
        // throw.
        char f1 = a1.firstPinyin.toUpperCase().charAt(0);
        char f2 = a2.firstPinyin.toUpperCase().charAt(0);
        if (f1 == f2) {
            return a1.pinyin.compareTo(a2.pinyin);
        } else if (f1 >= 'A' && f1 <= 'Z') {
            if (f2 >= 'A' && f2 <= 'Z') {
                return a1.pinyin.compareTo(a2.pinyin);
            }
            return -1;
        }

        // Only reached when f1 is not a letter, as with '#' against 'A', which returns 1.
        if (f2 >= 'A' && f2 <= 'Z') {
            return 1;
        }
        return a1.pinyin.compareTo(a2.pinyin);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // This is a raw Comparator, so any element that is not a Contact throws ClassCastException
        // here.
        return compareContacts((Contact) lhs, (Contact) rhs);
    }
}
