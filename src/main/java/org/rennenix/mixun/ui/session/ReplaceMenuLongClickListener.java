package org.rennenix.mixun.ui.session;

import android.view.View;

import org.rennenix.mixun.data.model.Message2;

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
		adapter.showReplaceMenu((Message2) v.getTag());
		return true;
	}
}
