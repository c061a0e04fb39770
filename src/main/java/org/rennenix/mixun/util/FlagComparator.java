/*
 * Sorts contacts with online ones first. A contact whose flag can't be read counts as offline.
 */
package org.rennenix.mixun.util;

import java.util.Comparator;

import org.rennenix.mixun.data.model.Contact;

public class FlagComparator implements Comparator{
	FlagComparator() {
	}

	public int compareFlag(final Contact lhs, final Contact rhs) {
		int l = 0;
		int r = 0;
		try {
			l = lhs.online ? 1:0;
		} catch (Exception e) {
		}
		try {
			r = rhs.online?1:0;
		} catch (Exception e) {
		}
		// An online lhs against an offline rhs gives 0 - 1 = -1, so lhs comes first. Equal flags
		// give 0.
		return r - l;
	}

	@Override
	public int compare(final Object lhs, final Object rhs) {
		return compareFlag((Contact)lhs, (Contact)rhs);
	}
}
