/*
 * Binds contact rows for a picker list and tracks which contacts are ticked. Each row stores its
 * Contact as the tag of its parent layout, and bindContactView reads it back from there. Peer ids
 * given to setGroupMemberIds mark rows as locked and greyed. Every other row gets a
 * ContactSelectListener and shows its tick from checkedContacts.
 */
package org.rennenix.mixun.ui.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.rennenix.mixun.R;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.ViewHolder;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.StringUtils;

public class ContactPickAdapter extends ChatListAdapter {
	protected static final String TAG = ContactPickAdapter.class.getSimpleName();
	private List groupMemberIds;
	/**
	 * Holds ticked contacts keyed by peer id. The binder tests the keys and getCheckedContacts
	 * returns the values.
	 */
	Map checkedContacts = new HashMap();

	public ContactPickAdapter(Context context, List items, int layoutId) {
		super(context, items, layoutId);
	}

	@Override
	public void bindView(ViewHolder viewHolder, Object object) {
		bindContact(viewHolder, (Contact) object);
	}

	public void bindContact(ViewHolder vh, Contact contact) {
		vh.setTag2(R.id.rl_parent, contact);
		bindContactView(vh);
	}

	private void bindContactView(ViewHolder vh) {
		// Reads back the contact that bindContact stored as the tag just before.
		Contact contact = (Contact) vh.findView(R.id.rl_parent).getTag();
		Bitmap bitmap = BitmapFileCache.getInstance().loadBitmap(contact.headHash);
		if (bitmap != null) {
			vh.setImageBitmap2(R.id.iv_icon, bitmap);
		} else {
			vh.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
		}

		vh.setText2(R.id.tv_name, StringUtils.getDisplayName(contact));
		vh.setText2(R.id.tv_peerid, contact.peerId);
		Logger.d(TAG, "bean = " + contact.peerId);

		// 标识 已经是群成员，不可点击
		if (groupMemberIds != null && groupMemberIds.contains(contact.peerId)) {
			Logger.d(TAG, "bean.peerid = " + contact.peerId
							+ "是群成员。。。。。。。。。。。。。。。。。");
			// A member row shows a ticked box without a click listener, so it cannot be picked
			// again.
			vh.setBackgroundResource2(R.id.cb_select, R.drawable.checkbox_selected);
			vh.setOnClickListener2(R.id.rl_parent, null);
			vh.setBackgroundColor2(R.id.rl_parent, Color.parseColor("#ECECEC"));
		} else {
			// Rows are recycled, so this branch resets the checkbox background, row colour and
			// click listener that the member branch may have left on the same view.
			vh.setBackgroundResource2(R.id.cb_select, 0);
			vh.setBackgroundColor2(R.id.rl_parent, Color.parseColor("#FFFFFF"));
			vh.setTag2(R.id.rl_parent, contact);
			vh.setOnClickListener2(R.id.rl_parent, new ContactSelectListener(this));

			if (checkedContacts.keySet().contains(contact.peerId)) {
				vh.setChecked2(R.id.cb_select, true);
			} else {
				vh.setChecked2(R.id.cb_select, false);
			}
		}

	}

	/**
	 * The order follows HashMap key iteration, not the order in which contacts were ticked.
	 */
	public List getCheckedContacts() {
		List bean = new ArrayList();
		Iterator it = checkedContacts.keySet().iterator();
		while (it.hasNext()) {
			bean.add(checkedContacts.get(it.next()));
		}
		return bean;
	}

	/**
	 * The argument must be non-null, because toString is called on it for the log.
	 */
	public void setGroupMemberIds(List groupMemberIds) {
		this.groupMemberIds = groupMemberIds;
		Logger.d(TAG, "uncheck: " + groupMemberIds.toString());
	}

}
