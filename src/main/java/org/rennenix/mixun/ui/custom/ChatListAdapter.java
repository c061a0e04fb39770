/*
 * Generic list adapter backed by a raw List. Subclasses supply bindView. For each row, getView
 * obtains a holder for the stored layout resource, passes it the item at that position, and
 * returns the holder's view.
 */
package org.rennenix.mixun.ui.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * base adapter for list view
 */
public abstract class ChatListAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected List items;
	private int layoutResId;

	public ChatListAdapter(Context context, List items, int layoutResId) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.layoutResId = layoutResId;
	}

	public abstract void bindView(ViewHolder holder, Object item);

	public String getString(int resId) {
		// Returns an empty string instead of failing when no context was given.
		return context != null ? context.getString(resId) : "";
	}

	public List getItems() {
		return items;
	}

	public void setItems(List moreItems) {
		// Only swaps the list reference, and the list view shows the new items once
		// notifyDataSetChanged is called.
		items = moreItems;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row slot rather than the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = ViewHolder.get(context, convertView, parent,
				layoutResId, position);
		bindView(holder, getItem(position));
		return holder.getConvertView();
	}

}
