/*
 * Sends the chat message when the editor reports a plain enter key being released.
 */
package org.rennenix.mixun.ui.custom;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
	final ChatPanel panel;
	
	EditorActionListener(ChatPanel panel){
		this.panel = panel;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// send the message when the 'enter' key is released
		if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP) {
			panel.onSendClicked();
		}
		// Returns true for every action, so the editor's default handling never runs, including
		// for the key-down half of enter.
		return true;
	}
}
