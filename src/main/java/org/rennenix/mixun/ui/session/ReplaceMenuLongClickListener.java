/*
 * Long-pressing a type 1014 message row opens the adapter's replace/not-replace bottom sheet for
 * the SysMessage stored in the view's tag.
 */
package org.rennenix.mixun.ui.session;

import android.view.View;

import org.rennenix.mixun.data.model.SysMessage;

class ReplaceMenuLongClickListener implements View.OnLongClickListener
{
	final MessageAdapter	adapter;

	ReplaceMenuLongClickListener(final MessageAdapter messageAdapter)
	{
		adapter = messageAdapter;
	}

	@Override
	public boolean onLongClick(View v)
	{
		adapter.showReplaceMenu((SysMessage) v.getTag());
		// Returning true consumes the long press.
		return true;
	}
}
