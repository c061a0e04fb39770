/*
 * Grid adapter that shows room members (Contact) as a display name and an avatar, followed by one
 * invite cell with an add icon and blue label. getCount adds one cell for that footer. convertItem
 * hands each real member to bindMember, which picks the avatar source depending on whether the
 * member is the signed-in user.
 */
package org.rennenix.mixun.ui.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.GridView;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.ui.custom.ViewHolder;
import org.rennenix.mixun.ui.custom.ViewHolderAdapter;
import org.rennenix.mixun.util.StringUtils;

public class InviteMemberAdapter extends ViewHolderAdapter {

	protected static final String TAG = InviteMemberAdapter.class
			.getSimpleName();
	private List members;

	public InviteMemberAdapter(Context context, List items, int itemViewId) {
		super(context, items, itemViewId);
	}

	public InviteMemberAdapter(Context context, List members, int itemViewId,
			GridView grid) {
		this(context, members, itemViewId);
		this.members = members;
	}

	@Override
	public void convertFooter(ViewHolder vh) {
		vh.setImageResource2(R.id.iv_icon, R.drawable.ic_add_member);
		vh.setText2(R.id.tv_peer_name, "邀请成员");
		vh.setTextColor2(R.id.tv_peer_name, R.color.blue);
	}

	@Override
	public void convertItem(ViewHolder vh, Object item) {
		Contact c = (Contact) item;
		bindMember(vh, c);
	}

	public void bindMember(ViewHolder vh, Contact device) {
		// The name shown comes from StringUtils.getDisplayName, not straight from a contact field.
		vh.setText2(R.id.tv_peer_name, StringUtils.getDisplayName(device));
		Bitmap bitmap = null;
		// The signed-in user's avatar comes from the local profile. Every other member's avatar is
		// loaded from the file cache by headHash. Either path may give null, which falls back to
		// the default avatar.
		if (DatabaseManager.getUserId().equals(device.peerId)) {
			bitmap = DatabaseManager.getProfile().getHeadBitmap();
		} else {
			bitmap = BitmapFileCache.getInstance().loadBitmap(device.headHash);
		}
		if (bitmap != null) {
			vh.setImageBitmap2(R.id.iv_icon, bitmap);
		} else {
			vh.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
		}
	}
	
	@Override
	public int getCount() {
		// One more than the member count, for the trailing invite cell. For example, 3 members
		// give 4 cells.
		return super.getCount() + 1;
	}
}
