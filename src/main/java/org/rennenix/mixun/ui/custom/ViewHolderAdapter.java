/*
 * Base list adapter that binds items through ViewHolder. getView reuses or inflates a row of one
 * layout and passes it, with its item, to the subclass's convertItem, or to convertFooter when the
 * position equals the list size. The count and items come straight from the list, and each id
 * equals its position.
 */
package org.rennenix.mixun.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ViewHolderAdapter<T> extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<T> items;
	private int layoutId;

	public ViewHolderAdapter(Context context, List<T> items, int layoutId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.layoutId = layoutId;
	}

	/**
	 * Only swaps the list reference; it does not call notifyDataSetChanged itself.
	 */
	public void setItems(List<T> items) {
		this.items = items;
	}

	public abstract void convertFooter(ViewHolder holder);

	public abstract void convertItem(ViewHolder holder, T item);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position is passed into the holder, so row handlers can read it back through
		// getPosition.
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId, position);
		if (position == (items.size()))// 最后一个
		{
			convertFooter(holder);
		} else {
			convertItem(holder, getItem(position));
		}
		return holder.getConvertView();
	}
}
