/*
 * Grid adapter that shows MaskInfo entries as a name and an avatar, then one extra trailing cell
 * with an add icon, a fixed label and blue text. getCount reports one more cell than the list
 * holds. convertItem renders real entries through bindContact, and convertFooter renders the extra
 * cell.
 */
package org.rennenix.mixun.ui.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.GridView;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.MaskInfo;
import org.rennenix.mixun.ui.custom.ViewHolder;
import org.rennenix.mixun.ui.custom.ViewHolderAdapter;

public class ContactMemberAdapter extends ViewHolderAdapter {
	
	protected static final String TAG = ContactMemberAdapter.class.getSimpleName();
	private GridView gridView;
	/**
	 * Holds the same list that was handed to the base adapter.
	 */
	private List contacts;

	public ContactMemberAdapter(Context ctx, List items, int itemViewId) {
		super(ctx, items, itemViewId);
	}
	
	public ContactMemberAdapter(Context ctx, List contacts, int itemViewId, GridView grid) {
		this(ctx, contacts, itemViewId);
		this.gridView = grid;
		this.contacts = contacts;
	}
	
	@Override
	public void convertFooter(ViewHolder vh) {
		vh.setImageResource2(R.id.iv_icon, R.drawable.ic_add_member);
		vh.setText2(R.id.tv_peer_name, "邀请成员");
		vh.setTextColor2(R.id.tv_peer_name, R.color.blue);
	}

	@Override
	public void convertItem(ViewHolder vh, Object item) {
		MaskInfo c = (MaskInfo) item;
		bindContact(vh, c);
	}
	
	public void bindContact(ViewHolder vh, MaskInfo contact) {
		vh.setText2(R.id.tv_peer_name, contact.maskName);
		// Looks up the avatar in the file cache by maskHead. A null result falls back to the
		// default avatar, so a cell never keeps a stale image.
		Bitmap bitmap = BitmapFileCache.getInstance().loadBitmap(contact.maskHead);
		if(bitmap!=null)
			vh.setImageBitmap2(R.id.iv_icon, bitmap);
		else
			vh.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
	}

	@Override
	public int getCount() {
		// Counts the footer as well, so 4 entries give 5 cells, and the last one is the footer.
		return super.getCount() + 1;
	}
}
