/*
 * A long press on a session row looks up the Conversation at that position and opens the
 * fragment's session menu for it.
 */
package org.rennenix.mixun.ui.session;

import android.view.View;
import android.widget.AdapterView;

import org.rennenix.mixun.data.model.Conversation;

class SessionItemLongClickListener implements AdapterView.OnItemLongClickListener
{
	final SessionFragment	fragment;

	SessionItemLongClickListener(final SessionFragment sessionFragment)
	{
		fragment = sessionFragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		Conversation bean = (Conversation) fragment.adapter.getItem(position);
		fragment.showSessionMenu(bean);
		// Returning true consumes the long press, so the item click listener does not also fire.
		return true;
	}
}
