/*
 * Orders contacts by the toPinyin key of each display name.
 */
package org.rennenix.mixun.util;

import java.util.Comparator;

import org.rennenix.mixun.data.model.Contact;

public class NameComparator implements Comparator {
	NameComparator() {
	}

	public int compareByName(final Contact lhs, final Contact rhs) {
		final String l = lhs.toPinyin(StringUtils.getDisplayName(lhs));
		final String r = rhs.toPinyin(StringUtils.getDisplayName(rhs));
		// String.compareTo compares UTF-16 code units, so letter case and symbols affect the
		// order.
		return l.compareTo(r);
	}

	@Override
	public int compare(final Object lhs, final Object rhs) {
		return compareByName((Contact)lhs, (Contact)rhs);
	}
}
