/*
 * Orders PeerNotice objects by their time field, newest first; getAll in NewFriendDao uses it to
 * sort its results.
 */
package org.rennenix.mixun.dao;

import java.util.Comparator;

import org.rennenix.mixun.data.model.PeerNotice;

class NewFriendTimeComparator implements Comparator {
	/**
	 * 按时间降序排序
	 */
	public int compareByTimeDesc(PeerNotice p1, PeerNotice p2) {
		// Arguments are swapped to reverse the natural order. If p1.time compares below p2.time,
		// the result is positive and p1 sorts after p2.
		return p2.time.compareTo(p1.time);
	}

	@Override
	public int compare(Object p1, Object p2) {
		return this.compareByTimeDesc((PeerNotice) p1, (PeerNotice) p2);
	}
}
