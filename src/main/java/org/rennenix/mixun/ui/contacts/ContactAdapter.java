/*
 * Renders contacts in a list grouped by the first letter of their pinyin. Each row shows a letter
 * tag on the first row of its group, the display name, and a cached avatar or the default one.
 * prefetchVisibleItems records the rows on screen and queues peers that lack a name, an avatar
 * hash or an avatar image with PendingHeads. refreshPeer later redraws one peer's row if it lies
 * within that recorded window. Both methods need the constructor that takes the ListView, since
 * they read its positions.
 */
package org.rennenix.mixun.ui.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.ViewHolder;
import org.rennenix.mixun.util.BitmapUtils;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.PendingHeads;
import org.rennenix.mixun.util.StringUtils;

public class ContactAdapter extends ChatListAdapter {
	protected static final String TAG = ContactAdapter.class.getSimpleName();

	/**
	 * Window saved by prefetchVisibleItems and read by refreshPeer to skip updates for rows off
	 * screen.
	 */
	private int firstVisible;
	private int visibleCount;
	private ListView listView;

	public ContactAdapter(Context context, List items, int layoutRes) {
		super(context, items, layoutRes);
	}

	private void bindItemViews(ViewHolder holder) {
		Contact infoEntity = (Contact) getItems().get(holder.getPosition());
		// The letter is computed on demand so that firstPinyin is non-empty before charAt(0) is
		// called.
		if (TextUtils.isEmpty(infoEntity.firstPinyin))
			infoEntity.updateFirstLetter();

		// the letter tag is shown only on the first item of its section
		int section = getPositionForLetter(infoEntity.firstPinyin.charAt(0));
		// Example: items with letters A, A, B. Rows 0 and 2 show tags; row 1 gets INVISIBLE, so
		// its layout keeps the tag's space.
		if (holder.getPosition() == section) {
			holder.setVisibility2(R.id.tv_lv_item_tag, View.VISIBLE);
			holder.setText2(R.id.tv_lv_item_tag, infoEntity.firstPinyin);
		} else {
			holder.setVisibility2(R.id.tv_lv_item_tag, View.INVISIBLE);
		}

		String name = StringUtils.getDisplayName(infoEntity);

		holder.setText2(R.id.tv_name, name);
		Bitmap bitmap = BitmapFileCache.getInstance().loadBitmap(infoEntity.headHash);
		// An empty hash also falls back to the default avatar, even if the cache returned a
		// bitmap.
		if (bitmap == null || "".equals(infoEntity.headHash)) {
			holder.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
		} else {
			holder.setImageBitmap2(R.id.iv_icon, bitmap);
		}
	}

	/**
	 * Linear scan that returns the first index whose uppercased first letter equals the argument,
	 * or -1 when no item matches.
	 */
	public int getPositionForLetter(int sectionIndex) {
		for (int i = 0; i < getItems().size(); i++) {
			if (((Contact) getItems().get(i)).firstPinyin.toUpperCase().charAt(0) == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	public ContactAdapter(Context context, List list, int layoutRes, ListView listView) {
		this(context, list, layoutRes);
		this.listView = listView;
	}

	public void prefetchVisibleItems() {
		firstVisible = listView.getFirstVisiblePosition();
		// Example: 10 child views starting at position 20 give a check of items 20 to 27.
		visibleCount = listView.getChildCount() - 2;
		Logger.i(TAG, "mFirstVisibleItem==" + firstVisible + ",mVisibleItemCount==" + visibleCount);
		for (int i = 0; i < visibleCount; i++) {
			Contact infoEntity = (Contact) getItem(firstVisible + i);
			if (TextUtils.isEmpty(infoEntity.userName) || TextUtils.isEmpty(infoEntity.headHash) || !BitmapUtils.hasCachedImage(infoEntity.headHash)) {
				PendingHeads.addPendingHead(infoEntity.peerId);
			}
		}
		// Flushed once after the loop, so all queued peers are handed over together.
		PendingHeads.flushPendingHeads();
	}

	public void refreshPeer(String peerId) {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		int count = listView.getChildCount();
		// Example: the recorded window is 20 with 8 rows, and the current view shows 30 to 39.
		// Since 30 > 28, nothing is redrawn.
		if (last < firstVisible || first > (firstVisible + visibleCount)) {// 不可见区域 不更新
			Logger.d(TAG, "not include this peer, peerid = " + peerId);
			return;
		}
		for (int i = 0; i < count; i++) {
			View v = listView.getChildAt(i);
			if (v == null)
				continue;
			Object tag = v.getTag();
			// Only child views tagged with a ViewHolder are compared.
			if (tag == null || !(tag instanceof ViewHolder))
				continue;
			ViewHolder holder = (ViewHolder) v.getTag();
			Contact info = (Contact) getItems().get(holder.getPosition());
			if (info != null && peerId.equals(info.peerId)) {
				updateItem(holder, info);
				// Returns after the first matching row, so only that row is redrawn.
				return;
			}
		}
	}

	@Override
	public void bindView(ViewHolder holder, Object item) {
		Contact infoEntity = (Contact) item;
		updateItem(holder, infoEntity);
	}

	public void updateItem(ViewHolder holder, Contact infoEntity) {
		// Rebinds from the holder's position in the item list; the passed contact is not read.
		bindItemViews(holder);
	}
}
