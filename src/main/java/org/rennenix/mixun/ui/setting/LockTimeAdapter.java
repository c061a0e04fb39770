/*
 * Adapter for picking a lock time. It pairs display names with numeric values from two
 * string-array resources and shows a check icon on the row whose value equals the current setting.
 * Unlike the font-size adapter, it does not change the text size. Each row's click listener reads
 * the value from the row's holder and passes it to the OnValueSelectedListener given to
 * setListener, which is why listener is package-visible.
 */
package org.rennenix.mixun.ui.setting;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.mixun.R;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LockTimeAdapter extends BaseAdapter {

	private List items;
	private Context context;
	OnValueSelectedListener listener;
	private int selectedValue;

	public LockTimeAdapter(Context context, int selectValue) {
		super();
		this.context = context;
		this.selectedValue = selectValue;
		items = loadItems();
	}

	/**
	 * Pairs names[i] with values[i]. If the arrays differ in length, the list stays empty and no
	 * rows appear, with no error.
	 */
	private List loadItems() {
		List items = null;
		Resources resource = context.getResources();
		String[] names = resource.getStringArray(R.array.prefs_lock_time_setting);
		String[] values = resource.getStringArray(R.array.prefs_lock_time_setting_values);
		items = new ArrayList();
		if (names.length == values.length) {
			for (int i = 0; i < names.length; i++) {
				items.add(new BasicNameValuePair(names[i], values[i]));
			}
		}
		return items;
	}

	public void setListener(OnValueSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LockTimeViewHolder holder = null;
		// A new row and holder are made only when nothing is recycled; otherwise the holder comes
		// back from the view's tag.
		if (convertView == null) {
			holder = new LockTimeViewHolder(this);
			convertView = LayoutInflater.from(context).inflate(R.layout.setting_item_list_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (LockTimeViewHolder) convertView.getTag();
		}

		final NameValuePair item = (NameValuePair) items.get(position);
		String name = item.getName();
		String value = item.getValue();
		holder.nameView.setText(name);
		// The value must parse as an int, or NumberFormatException is thrown. For example, the
		// value "5" shows the icon only when selectedValue is 5.
		int lockTime = Integer.parseInt(value);
		if (lockTime == selectedValue) {
			holder.iconView.setVisibility(View.VISIBLE);
		} else {
			holder.iconView.setVisibility(View.GONE);
		}
		// Kept on the holder so the click listener can recover it from the row's tag.
		holder.value = value;
		// A listener is set on each bind; it relies on the tag, not on the position.
		convertView.setOnClickListener(new LockTimeClickListener(this));
		return convertView;
	}
}
