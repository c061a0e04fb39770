/*
 * Confirms a deletion from a popup: it closes the dialog first and then starts DeleteAnswerTask
 * for the single answer captured at construction, with the adapter supplying the context for the
 * result toast.
 */
package org.rennenix.mixun.ui.room.question;

import android.view.View;

import org.rennenix.mixun.data.model.Comment;
import org.rennenix.mixun.ui.custom.PopupDialog;

class DeleteAnswerClickListener implements View.OnClickListener {

			final Comment answer;
			final PopupDialog dialog;
            final AnswerListAdapter adapter;

			DeleteAnswerClickListener(AnswerListAdapter adapter, PopupDialog dialog,
					Comment answer) {
                this.adapter = adapter;
				this.dialog = dialog;
				this.answer = answer;
			}

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new DeleteAnswerTask(adapter).execute(answer);
			}
		}
