/*
 * Long-pressing a message row opens the adapter's agree/deny bottom sheet for the SysMessage that
 * MessageAdapter.bindStatus stored in the view's tag.
 */
package org.rennenix.mixun.ui.session;

import android.view.View;

import org.rennenix.mixun.data.model.SysMessage;

class AgreeMenuLongClickListener implements View.OnLongClickListener
{
	final MessageAdapter	adapter;

	AgreeMenuLongClickListener(final MessageAdapter messageAdapter)
	{
		adapter = messageAdapter;
	}

	@Override
	public boolean onLongClick(View v)
	{
		adapter.showAgreeMenu((SysMessage) v.getTag());
		// Returning true consumes the press, so no click or other long-press handling runs after
		// it.
		return true;
	}
}
