/*
 * Orders contacts by the integer value of peerId, ascending.
 */
package org.rennenix.mixun.util;

import java.util.Comparator;

import org.rennenix.mixun.data.model.Contact;

public class IndexComparator implements Comparator{
	IndexComparator() {
	}

	public int compareByIndex(final Contact lhs, final Contact rhs) {
		Integer l = Integer.valueOf(lhs.peerId);
		Integer r = Integer.valueOf(rhs.peerId);
		// For example, 3 against 12 gives -9, so 3 sorts first.
		return l-r;
	}

	@Override
	public int compare(final Object lhs, final Object rhs) {
		return compareByIndex((Contact)lhs, (Contact)rhs);
	}
}
