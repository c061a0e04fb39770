/*
 * Sorts answers newest first by comparing the right operand's time against the left's.
 */
package org.rennenix.mixun.ui.room.question;

import java.util.Comparator;

import org.rennenix.mixun.data.model.Comment;

class AnswerTimeComparator implements Comparator<Comment> {

	AnswerTimeComparator( QuestionDetailFragment fragment ) {	
		this.fragment = fragment;
	}
	
	@Override
	public int compare(Comment lhs, Comment rhs) {
        return rhs.time.compareTo(lhs.time); 
	}

	final QuestionDetailFragment fragment;
}
