/*
 * Orders PollEntity items by descending time by comparing item2's time to item1's.
 */
package org.rennenix.mixun.api;

import java.util.Comparator;

import org.rennenix.mixun.data.model.PollEntity;

class ReverseItemComparator implements Comparator<PollEntity> {
	@Override
	public int compare(PollEntity item1, PollEntity item2) {
		return item2.time.compareTo(item1.time);
	}
}
