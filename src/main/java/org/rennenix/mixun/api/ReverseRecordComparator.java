/*
 * Sorts Comment records by descending time by comparing them in reversed argument order.
 */
package org.rennenix.mixun.api;

import java.util.Comparator;

import org.rennenix.mixun.data.model.Comment;

class ReverseRecordComparator implements Comparator<Comment> {
	@Override
	public int compare(Comment lhs, Comment rhs) {
		return rhs.time.compareTo(lhs.time);
	}
}
