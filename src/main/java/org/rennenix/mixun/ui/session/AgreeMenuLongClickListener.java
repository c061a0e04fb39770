package org.rennenix.mixun.ui.session;

import android.view.View;

import org.rennenix.mixun.data.model.Message2;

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
		adapter.showAgreeMenu((Message2) v.getTag());
		return true;
	}
}
