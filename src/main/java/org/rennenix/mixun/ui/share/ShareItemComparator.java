/*
 * Orders ShareItems by sortKey with String.compareTo, swapping the operands to reverse the natural
 * order.
 */
package org.rennenix.mixun.ui.share;

import java.util.Comparator;

/**
 * <p>按排序键降序排列</p>
 */
class ShareItemComparator implements Comparator<ShareItem>{
	final LoadShareItemsTask task;
	ShareItemComparator(LoadShareItemsTask fragment){
		this.task = fragment;
	}
	
	@Override
	public int compare(ShareItem lhs, ShareItem rhs) {
		// The comparison is lexical, not numeric, so "9" sorts ahead of "10". A null sortKey on
		// either side throws a NullPointerException.
		return rhs.sortKey.compareTo(lhs.sortKey);
	}
}
