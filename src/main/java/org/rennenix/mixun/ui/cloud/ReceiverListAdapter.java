/*
 * Lists contacts with avatar, display name, peerId and a check box, and keeps the ticked ones in a
 * map keyed by peerId. Because the key is the peerId and not the row, a tick survives filtering,
 * sorting and view recycling. getView re-reads the map for every bound row, and
 * SelectToggleListener edits it. setItems swaps the list without notifying, so callers follow it
 * with notifyDataSetChanged or setAdapter.
 */
package org.rennenix.mixun.ui.cloud;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.rennenix.mixun.R;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.util.StringUtils;

class ReceiverListAdapter extends BaseAdapter {
	final CloudFileForwardActivity activity;
	private LayoutInflater inflater;
	/**
	 * Maps peerId to Contact, so contacts that share a peerId count once.
	 */
	Map selectedContacts = new HashMap();
	private List displayedContacts;

	public ReceiverListAdapter(CloudFileForwardActivity paramActivity) {
		super();
		this.activity = paramActivity;
		this.inflater = activity.getLayoutInflater();
	}

	/**
	 * Builds a new list in HashMap key order, which need not match the order on screen.
	 */
	final List getSelectedContacts() {
		List contacts = new ArrayList();
		for (Iterator iterator = this.selectedContacts.keySet().iterator(); iterator
				.hasNext();) {
			Object peerId = iterator.next();
			contacts.add(selectedContacts.get(peerId));
		}
		return contacts;
	}

	final void setItems(List contactList) {
		this.displayedContacts = contactList;
	}

	public int getCount() {
		// 数据不存在则是0
		return (this.displayedContacts == null ? 0
				: this.displayedContacts.size());
	}

	public Object getItem(int id) {
		return (this.displayedContacts == null ? null : this.displayedContacts
				.get(id));
	}

	/**
	 * The row position doubles as the id, so ids shift when the list is filtered or sorted.
	 */
	public long getItemId(int id) {
		return id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Contact contact = (Contact) this.displayedContacts.get(position);
		ReceiverViewHolder holder;
		// A row is inflated only when there is no view to reuse; the holder stored as its tag
		// spares later findViewById calls.
		if (convertView == null) {
			holder = new ReceiverViewHolder(this);
			convertView = this.inflater.inflate(
					R.layout.contacts_pick_list_item, null);
			holder.parentLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_parent);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.peerIdView = (TextView) convertView
					.findViewById(R.id.tv_peerid);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.cb_select);
			convertView.setTag(holder);
		} else {
			holder = (ReceiverViewHolder) convertView.getTag();
		}

		// The avatar comes from the bitmap cache by headHash. The default avatar is used when
		// nothing is cached.
		Bitmap avatar = BitmapFileCache.getInstance().loadBitmap(
				contact.headHash);
		if (avatar != null) {
			holder.avatarView.setImageBitmap(avatar);
		} else {
			holder.avatarView.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.default_avatar));
		}
		holder.nameView.setText(StringUtils.getDisplayName(contact));
		holder.peerIdView.setText(contact.peerId);
		// tag是整个布局
		holder.parentLayout.setTag(contact);
		// 这里针对RelativeLayout布局设定点击监听器
		holder.parentLayout
				.setOnClickListener(new SelectToggleListener(this));
		// 设定当前联系人是否被勾选
		if (selectedContacts.keySet().contains(contact.peerId)) {
			// The check state is set on every bind, both ways, because a recycled row would
			// otherwise keep the tick of the contact it showed before.
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		return convertView;
	}
}
