/*
 * List adapter for the contact picker in the share flow. It binds each Contact to a row with a
 * letter section header, a name, an avatar and a check box, and it tracks which contacts are
 * chosen. ContactCheckListener writes the selection map when a row is clicked. renderContact reads
 * the map to restore check states on reused rows. getSelectedList turns the map into the recipient
 * list that the share dialogs use. findSectionPosition serves both the headers here and the
 * side-bar scrolling.
 */
package org.rennenix.mixun.ui.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.ViewHolder;
import org.rennenix.mixun.util.StringUtils;

public class ContactAdapter extends ChatListAdapter
{
    /**
     * Set by a cast in the constructor, so the context passed in must be a ShareActivity.
     * ContactCheckListener uses it to update the action text.
     */
    ShareActivity activity;
	/**
	 * Keyed by peerId, so a contact appears at most once however often its row is clicked.
	 */
	Map<String,Contact> selected = new HashMap<String, Contact>();

    public ContactAdapter(Context context, List items, int layoutId){
        super(context, items, layoutId);
        activity = (ShareActivity) context;
    }

    /**
     * 显示联系人列表项
     * @param holder
     * @param contact
     */
	@SuppressWarnings("unchecked")
    private void renderContact(ViewHolder holder, Contact contact) {
        // The header tag shows only on the first row of each letter. For items with initials A, A,
        // B, rows 0 and 2 show their tag and row 1 hides it.
        int sectionPosition = findSectionPosition(contact.firstPinyin.charAt(0));
		if (holder.getPosition() == sectionPosition) {
		    holder.setVisibility2(R.id.tv_lv_item_tag, View.VISIBLE);
            holder.setText2(R.id.tv_lv_item_tag, contact.firstPinyin);
		} else {
		    // INVISIBLE rather than GONE keeps the tag's space, so rows with and without a header
		    // keep the same layout.
		    holder.setVisibility2(R.id.tv_lv_item_tag, View.INVISIBLE);
		}
		String displayName = StringUtils.getDisplayName(contact);
        String fpy = displayName;
        // Falls back to the peerId when the display name is empty, so a row is never blank.
        holder.setText2(R.id.tv_name, TextUtils.isEmpty(fpy) ? contact.peerId : fpy);
		//设置联系人头像
		Bitmap bitmap;
		// The avatar hash comes from the stored contact looked up by peerId, not from the list
		// item itself.
		Contact cacheContact = DatabaseManager.getContactStore().getByPeerId(contact.peerId);
		if(cacheContact == null){
			holder.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
		}else{
			bitmap = BitmapFileCache.getInstance().loadBitmap(cacheContact.headHash);
    		// The default avatar is used when there is no cached bitmap for the hash or the hash
    		// is empty.
    		if(bitmap == null || "".equals(cacheContact.headHash)){
				holder.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
    		}else{
                holder.setImageBitmap2(R.id.iv_icon, bitmap);
    		}
		}
	    // ContactCheckListener reads the Contact back from this tag, so the tag must be set on the
	    // same view the listener is attached to.
	    holder.setTag2(R.id.rl_parent, contact);
	    holder.setOnClickListener2(R.id.rl_parent, new ContactCheckListener(this));
	    // Check state must be set on every bind, because a reused row would otherwise keep another
	    // contact's state.
	    if(selected.keySet().contains(contact.peerId)){
			holder.setChecked2(R.id.cb_choose, true);
		}else{
			holder.setChecked2(R.id.cb_choose, false);
		}
	}
	

    /**
     * 首字母
     */
	public int findSectionPosition(int section) {
		// Linear scan that returns the first index whose upper-cased initial equals section, or -1
		// if none match. For example, 'B' returns the index of the first contact starting with b
		// or B.
		for (int i = 0; i < getItems().size(); i++) {
			Contact contact = (Contact) getItems().get(i);
			if (contact.firstPinyin.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	
	/**
	 * The order follows HashMap key iteration, which is unspecified. The result need not match the
	 * click order or the list order.
	 */
	public List getSelectedList(){
		List list = new LinkedList<Contact>();
		Iterator<String> iterator = selected.keySet().iterator();
		while(iterator.hasNext()){
			String key = iterator.next();
			list.add(selected.get(key));
		}
		return list;
	}
	
	@Override
	public void bindView(ViewHolder holder, Object obj) {
		Contact contact = (Contact) obj;
		bindContact(holder,contact);
	}

	public void bindContact(ViewHolder holder, Contact contact) {
		renderContact(holder, contact);
	}
	
}
