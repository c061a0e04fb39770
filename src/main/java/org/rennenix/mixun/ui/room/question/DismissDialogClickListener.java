/*
 * Closes the given popup dialog when the bound view is tapped and does nothing else, so it serves
 * as a cancel action.
 */
package org.rennenix.mixun.ui.room.question;

import android.view.View;

import org.rennenix.mixun.ui.custom.PopupDialog;

class DismissDialogClickListener implements View.OnClickListener {

			final PopupDialog dialog;
            final AnswerListAdapter adapter;

			DismissDialogClickListener(AnswerListAdapter adapter, PopupDialog dialog) {
                this.adapter = adapter;
				this.dialog = dialog;
			}

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		}
