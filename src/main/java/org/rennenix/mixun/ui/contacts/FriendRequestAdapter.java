/*
 * List adapter for friend-request notices that binds each row from the local contact store and
 * avatar cache, and switches the row's button between an accept action and an added label. When
 * scrolling stops it queues avatar fetches for visible peers with no cached image; refreshPeer
 * rebinds one visible row and compares against the range saved by that last call.
 */
package org.rennenix.mixun.ui.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.PeerNotice;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.ViewHolder;
import org.rennenix.mixun.util.DisplayUtils;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.PendingHeads;

public class FriendRequestAdapter extends ChatListAdapter implements
		AbsListView.OnScrollListener {

	protected static final String TAG = FriendRequestAdapter.class
			.getSimpleName();
	private ListView listView;
	/**
	 * 记录当前第一个可见项的位置
	 */
	private int firstVisiblePos;
	/**
	 * 记录当前可见项的数量
	 */
	private int childCount;
	/**
	 * Context kept for resources; AcceptRequestTask also reads it directly for its toast.
	 */
	Context context3;

	public FriendRequestAdapter(Context context, List<?> items, int layoutId,
			ListView listView) {
		super(context, items, layoutId);
		this.context3 = context;
		this.listView = listView;

	}

	private void bindRequestView(ViewHolder holder) {
		// The notice is taken from the items by the holder's position, not from the item passed to
		// bindView.
		PeerNotice peer = (PeerNotice) getItems().get(holder.getPosition());
		Contact contact = DatabaseManager.getContactStore().getByPeerId(
				peer.peerId);
		// A known contact supplies the avatar and user name; otherwise the row falls back to the
		// default avatar and the raw peer id.
		if (contact != null) {
			Bitmap bitmap = BitmapFileCache.getInstance().loadBitmap(
					contact.headHash);
			if (bitmap != null) {
				holder.setImageBitmap2(R.id.iv_icon, bitmap);
			} else {
				holder.setImageResource2(R.id.iv_icon,
						R.drawable.default_avatar);
			}

			holder.setText2(R.id.tv_name, contact.userName);
		} else {
			holder.setImageResource2(R.id.iv_icon, R.drawable.default_avatar);
			holder.setText2(R.id.tv_name, peer.peerId);
		}

		holder.setText2(R.id.tv_requestMsg, peer.msg);
		if (peer.access) {
			// An accepted request clears the click listener and background, so a reused row loses
			// what an earlier accept-state bind set.
			holder.setOnClickListener2(R.id.tv_requestButton, null);
			holder.setText2(R.id.tv_requestButton, "已添加");
			holder.setTextColor2(R.id.tv_requestButton, Color.GRAY);
			holder.setBackground(R.id.tv_requestButton, null);

		} else {
			holder.setText2(R.id.tv_requestButton, "接受");
			holder.setTextColor2(R.id.tv_requestButton, Color.parseColor("#FFFFFF"));
			holder.setBackground(R.id.tv_requestButton, context3.getResources()
					.getDrawable(R.drawable.access_request_btn_bg));
			// Padding is set after the background because a drawable background can replace the
			// view's padding; here it is 15dp horizontal and 8dp vertical.
			holder.setPadding2(R.id.tv_requestButton,
					(int) DisplayUtils.dpToPx(15), (int) DisplayUtils.dpToPx(8),
					(int) DisplayUtils.dpToPx(15), (int) DisplayUtils.dpToPx(8));
			holder.setOnClickListener2(R.id.tv_requestButton,
					new AcceptRequestClickListener(this, peer));
		}
	}

	/**
	 * 遍历当前可见项，给没有缓存到图片的项都添加入PendingHeads
	 */
	public void refreshVisibleIcons() {
		firstVisiblePos = listView.getFirstVisiblePosition();
		childCount = listView.getChildCount();
		// Items are read through the list's adapter at absolute positions, e.g. first visible 5
		// with 3 children checks positions 5, 6 and 7.
		for (int i = 0; i < childCount; i++) {
			PeerNotice peer = (PeerNotice) listView.getAdapter().getItem(
					firstVisiblePos + i);
			if (peer != null) {
				if (BitmapFileCache.getInstance().loadBitmap(peer.iconHash) == null) {
					PendingHeads.addPendingHead(peer.peerId);
				}
			}
		}
		// Queued peers are flushed once after the loop rather than per item.
		PendingHeads.flushPendingHeads();
	}

	/**
	 * 刷新指定用户
	 * 
	 * @param peerId
	 *            用户ID
	 */
	public void refreshPeer(String peerId) {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		int count = listView.getChildCount();
		// The current visible range is compared with the one saved at the last idle scroll; e.g.
		// saved 5 with 3 children against now 4..9 overlaps, since 4 <= 8 and 9 >= 5.
		if (first <= firstVisiblePos + childCount && last >= firstVisiblePos) {
			for (int i = 0; i < count; i++) {
				View view = listView.getChildAt(i);
				if (view != null) {
					Object tag = view.getTag();
					if (tag == null || !(tag instanceof ViewHolder)) {
						continue;
					}
					ViewHolder holder = (ViewHolder) view.getTag();
					PeerNotice peer = (PeerNotice) getItems().get(
							holder.getPosition());
					if (peer != null && peerId.equals(peer.peerId)) {
						bindRequest(holder, peer);
						// Only the first matching row is rebound.
						break;
					}
				}
			}
		} else {
			Logger.debug(TAG, "not include this peer, peerid = " + peerId);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// Avatars are queued only when the list comes to rest, not while it is moving.
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			refreshVisibleIcons();
			break;
		default:
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void bindView(ViewHolder holder, Object item) {
		bindRequest(holder, (PeerNotice) item);
	}

	public void bindRequest(ViewHolder holder, PeerNotice item) {
		bindRequestView(holder);

	}

}
