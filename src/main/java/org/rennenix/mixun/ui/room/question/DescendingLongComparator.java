/*
 * Orders Long values from largest to smallest by swapping the operands of compareTo; for example,
 * 5 sorts before 3.
 */
package org.rennenix.mixun.ui.room.question;

import java.util.Comparator;

class DescendingLongComparator implements Comparator<Long> {
    final QuestionListAdapter adapter;

    DescendingLongComparator(QuestionListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(final Long lVal, final Long rVal) {
        return rVal.compareTo(lVal);
    }
}
