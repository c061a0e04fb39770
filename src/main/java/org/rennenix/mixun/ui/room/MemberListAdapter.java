/*
 * Renders room members in a ListView and, once scrolling stops, queues downloads for avatars and
 * mask icons missing from the bitmap cache. setMembers supplies both the rows and the manager ids
 * that mark roles. Each row's Contact is stored as a tag on the rl_parent view so renderMemberRow
 * and rebindPeer can recover it. rebindPeer checks the visible window recorded by the load methods
 * before redrawing the row of a single peer.
 */
package org.rennenix.mixun.ui.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.MaskInfo;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.ViewHolder;
import org.rennenix.mixun.util.AvatarImageHelper;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.PendingHeads;
import org.rennenix.mixun.util.StringUtils;

public class MemberListAdapter extends ChatListAdapter implements
		AbsListView.OnScrollListener {
	protected static final String LOG_TAG = MemberListAdapter.class
			.getSimpleName();
	private List members;
	/**
	 * Own copy of the manager ids, refilled by setMembers; the caller's list is copied, not kept.
	 */
	private List managerIds = new ArrayList<String>();
	private ListView listView;
	private String ownerId;

	/**
	 * First adapter position and child count seen by the last loadVisibleAvatars or
	 * loadVisibleMaskIcons call; rebindPeer compares against them.
	 */
	private int firstVisibleIndex;
	private int visibleCount;

	private boolean maskMode;

	public MemberListAdapter(Context context, List list, int layoutId) {
		super(context, list, layoutId);
	}

	public MemberListAdapter(Context context, List list, int layoutId,
			ListView listview, String ownerId, boolean maskMode) {
		this(context, list, layoutId);
		listView = listview;
		this.ownerId = ownerId;
		this.maskMode = maskMode;
	}

	/**
	 * Reads the member back from the rl_parent tag, so bindMember must have set it first.
	 */
	private void renderMemberRow(ViewHolder vh) {
		Contact member = (Contact) vh.findView(R.id.rl_parent).getTag();

		if (member.online) {
			vh.setText2(R.id.tv_status, getString(R.string.contact_online));
			vh.setTextColor2(R.id.tv_status, Color.parseColor("#71C671"));
		} else {
			vh.setText2(R.id.tv_status, getString(R.string.contact_offline));
			vh.setTextColor2(R.id.tv_status, Color.parseColor("#CCCCCC"));
		}

		vh.setText2(R.id.tv_name, StringUtils.getDisplayName(member));

		Bitmap headBitmap = null;
		// The signed-in user's own avatar comes from the profile; everyone else's is looked up in
		// the bitmap cache by headHash, falling back to the default avatar on a miss.
		if (DatabaseManager.getUserId().equals(member.peerId)) {
			headBitmap = DatabaseManager.getProfile().getHeadBitmap();
		} else {
			headBitmap = BitmapFileCache.getInstance().loadBitmap(
					member.headHash);
		}
		if (headBitmap != null) {
			vh.setImageBitmap2(R.id.iv_icon, headBitmap);
		} else {
			vh.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
		}

		// set mask
		if (!this.maskMode) {
			MaskInfo mask = DatabaseManager.getHeadStore().findByUuid(member.alias);
			vh.setText2(R.id.tv_mask_name, mask != null ? mask.maskName : null);

			Bitmap bitmap = mask != null ? BitmapFileCache.getInstance().loadBitmap(
					mask.maskHead) : null;
			if (bitmap != null) {
				vh.setImageBitmap2(R.id.iv_mask_icon, bitmap);
			} else {
				vh.setImageResource2(R.id.iv_mask_icon, R.drawable.default_avatar);
			}

			// Owner is checked before the manager list, so an owner who also appears as a manager
			// is shown as owner.
			if (member.peerId.equals(this.ownerId)) {
				vh.setText2(R.id.tv_mask_role,
						getString(R.string.room_check_member_owner));
			} else if (managerIds.contains(member.peerId)) {
				vh.setText2(R.id.tv_mask_role,
						getString(R.string.room_check_member_manager));
			} else {
				vh.setText2(R.id.tv_mask_role, (CharSequence) null);
			}
		} else {
			vh.setImageResource2(R.id.iv_mask_icon, R.drawable.maskforownerdefault);
			vh.setText2(R.id.tv_mask_name, "匿名");
		}
	}

	/**
	 * Only looks up the cache here; missing heads are collected by peerId and flushed in one
	 * batch. Positions are first plus child offset, e.g. first 12 with 6 children checks positions
	 * 12 to 17.
	 */
	public void loadVisibleAvatars() {
		firstVisibleIndex = listView.getFirstVisiblePosition();
		visibleCount = listView.getChildCount();
		try {
			Contact member;
			for (int i = 0; i < visibleCount; i++) {
				member = (Contact) getItem(firstVisibleIndex + i);
				if (member != null) {
					Bitmap bitmap = BitmapFileCache.getInstance().loadBitmap(
							member.headHash);
					if (bitmap == null) {
						PendingHeads.addPendingHead(member.peerId);
					}
				}
			}
			PendingHeads.flushPendingHeads();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
	
	public void rebindPeer(String peerId) {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		int visibleCount = listView.getChildCount();
		// Returns when the current range lies outside the recorded window, e.g. recorded first 10
		// with 6 children and now first 20: 20 > 16, so it returns.
		if (first > this.firstVisibleIndex + this.visibleCount
				|| last < this.firstVisibleIndex) {
			Logger.d(LOG_TAG, "not include this peer, peerid = "
					+ peerId);
			return;
		}
		ViewHolder vh;
		// Walks the attached child views and redraws only the first one whose ViewHolder holds
		// this peer.
		for (int i = 0; i < visibleCount; i++) {
			View view = listView.getChildAt(i);
			if (view == null)
				continue;
			Object obj = view.getTag();
			if (obj == null)
				continue;
			if (obj instanceof ViewHolder) {
				vh = (ViewHolder) view.getTag();
			} else {
				continue;
			}
			Contact member = (Contact) vh.findView(R.id.rl_parent).getTag();
			if (member != null) {
				if (peerId.equals(member.peerId)) {
					Logger.d(LOG_TAG, "rebind the data peerId = " + peerId);
					renderMemberRow(vh);
					return;
				}
			}
		}
	}

	/**
	 * The members list is kept by reference and handed to the base adapter, while managers are
	 * copied; no notifyDataSetChanged happens here, so callers do that.
	 */
	public void setMembers(List members, List managers) {
		this.members = members;
		super.setItems(this.members);

		this.managerIds.clear();
		this.managerIds.addAll(managers);
	}

	@Override
	public void bindView(ViewHolder vh, Object item) {
		Contact member = (Contact) item;
		bindMember(vh, member);
	}

	public void bindMember(ViewHolder vh, Contact member) {
		vh.setTag2(R.id.rl_parent, member);
		renderMemberRow(vh);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Loading runs only when scrolling settles, so flinging through the list triggers no cache
		// lookups.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			loadVisibleAvatars();
			loadVisibleMaskIcons();
			break;
		}
	}
	
	/**
	 * Mirrors loadVisibleAvatars for mask icons, looked up by the member's alias. maskId is parsed
	 * as an int, so a non-numeric id throws NumberFormatException, which this catch does not
	 * handle.
	 */
	public void loadVisibleMaskIcons() {
		firstVisibleIndex = listView.getFirstVisiblePosition();
		visibleCount = listView.getChildCount();
		try {
			Contact member;
			MaskInfo mask;
			for (int i = 0; i < visibleCount; i++) {
				member = (Contact) getItem(firstVisibleIndex + i);				
				if (member != null) {
					String alias = member.alias;
					if (TextUtils.isEmpty(alias)) {
						continue;
					}
					
					mask = DatabaseManager.getHeadStore().findByUuid(alias);
					if (mask == null) {
						continue;
					}					
					
					Bitmap bitmap = BitmapFileCache.getInstance().loadBitmap(
							mask.maskHead);
					if (bitmap == null) {
						AvatarImageHelper.queueMask(Integer.parseInt(mask.maskId));
					}
				}
			}
			AvatarImageHelper.processQueue();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}
}
