/*
 * A tap on a session row looks up the Conversation at that adapter position and hands it to the
 * fragment's openSession.
 */
package org.rennenix.mixun.ui.session;

import android.view.View;
import android.widget.AdapterView;

import org.rennenix.mixun.data.model.Conversation;

class SessionItemClickListener implements AdapterView.OnItemClickListener
{
	final SessionFragment	fragment;

	SessionItemClickListener(final SessionFragment sessionFragment)
	{
		fragment = sessionFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id)
	{
		final Conversation bean = (Conversation) fragment.adapter.getItem((int) position);
		fragment.openSession(bean);
	}
}
