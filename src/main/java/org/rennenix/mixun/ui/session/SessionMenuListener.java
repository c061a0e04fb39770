/*
 * Handles a choice from the session bottom sheet, where which is the sheet item id set in
 * showSessionMenu. Start opens the conversation, delete removes it, and any other id is ignored.
 */
package org.rennenix.mixun.ui.session;

import android.content.DialogInterface;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.Conversation;

class SessionMenuListener implements DialogInterface.OnClickListener
{
	final SessionFragment	fragment;
	final Conversation			conversation;

	SessionMenuListener(final SessionFragment sessionFragment, final Conversation conversation)
	{
		fragment = sessionFragment;
		this.conversation = conversation;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			case R.id.action_menu_session_start:
			{
				fragment.openSession(conversation);
				break;
			}
			case R.id.action_menu_session_delete:
			{
				fragment.deleteSession(conversation);
				break;
			}
			default:
				break;
		}
	}
}
