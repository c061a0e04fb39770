/*
 * Sorts polls newest first by reversing String.compareTo on their time strings, so "200" sorts
 * before "100"; a null time throws.
 */
package org.rennenix.mixun.ui.room.question;

import java.util.Comparator;

import org.rennenix.mixun.data.model.PollEntity;

class DescendingTimeComparator implements Comparator<PollEntity> {
    final QuestionListFragment fragment;

    DescendingTimeComparator(QuestionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(final PollEntity lPoll, final PollEntity rPoll) {
        return rPoll.time.compareTo(lPoll.time);
    }    
}
