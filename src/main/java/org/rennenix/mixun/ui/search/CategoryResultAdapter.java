/*
 * Renders SearchActivity's flat result list. Category-1 items show only the tag header, while the
 * other categories show an icon, a name and content. Categories 4, 2 and 3 are rooms, records and
 * contacts, and each picks its icon differently. The keyword comes from setKeyword before each
 * refresh and is highlighted in names and content through HTML font tags. One shared click
 * listener finds the clicked item through a tag stored on the row.
 */
package org.rennenix.mixun.ui.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.cache.BitmapFileCache;
import org.rennenix.mixun.data.model.Contact;
import org.rennenix.mixun.data.model.NoticeInfo;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.ViewHolder;

public class CategoryResultAdapter extends ChatListAdapter {
	protected static final String TAG = CategoryResultAdapter.class
			.getSimpleName();
	/**
	 * Set from SearchActivity.lastQuery on each refresh and passed to SearchListActivity when a
	 * record row is clicked.
	 */
	String keyword;
	Context context;
	/**
	 * A single instance serves every row, because each row's NoticeInfo travels as a tag on
	 * rl_wrapper.
	 */
	private View.OnClickListener itemClickListener = new CategoryResultClickListener(
			this);

	public CategoryResultAdapter(Context context, List items, int resLayoutId) {
		super(context, items, resLayoutId);
		this.context = context;
	}

	/**
	 * Returns null when there is no context, and the view holder then receives a null drawable.
	 */
	private Drawable getDrawableById(int paramInt) {
		Drawable localDrawable = null;
		if (this.context != null)
			localDrawable = this.context.getResources().getDrawable(paramInt);
		return localDrawable;
	}

	private void bindItemView(ViewHolder viewHolder, NoticeInfo itemInfo) {
		viewHolder.setOnClickListener2(R.id.rl_wrapper, itemClickListener);
		// The tag is set on every bind because recycled rows would otherwise keep the previous
		// item.
		viewHolder.setTag2(R.id.rl_wrapper, itemInfo);

		// Each row contains both the header and the content section, and both visibilities are set
		// on every bind because a recycled view may have shown either kind.
		if (itemInfo.category == 1) { // tag item
			// tag visible
			viewHolder.setVisibility2(R.id.ll_wrapper, View.VISIBLE);
			viewHolder.setVisibility2(R.id.rl_wrapper, View.GONE);

			// set text
			viewHolder.setText2(R.id.tv_tag, itemInfo.name);

		} else { // content visible

			viewHolder.setVisibility2(R.id.ll_wrapper, View.GONE);
			viewHolder.setVisibility2(R.id.rl_wrapper, View.VISIBLE);

			int category = itemInfo.category;
			switch (category) {
			case 4: { // room
				// id 300000 gets room_normal; every other room gets room_mask.
				if (itemInfo.id == 300000) {
					viewHolder.setImageDrawable2(R.id.iv_icon,
							getDrawableById(R.drawable.room_normal));
				} else {
					viewHolder.setImageDrawable2(R.id.iv_icon,
							getDrawableById(R.drawable.room_mask));
				}
				viewHolder.setVisibility2(R.id.tv_last_login_time, View.GONE);
				break;
			}
			case 2: { // record

				// judge img category
				if (TextUtils.isEmpty(itemInfo.peerId)
						&& !TextUtils.isEmpty(itemInfo.extraId)) {

					if (itemInfo.id == 300000) {
						viewHolder.setImageDrawable2(R.id.iv_icon,
								getDrawableById(R.drawable.room_normal));
					} else {
						RoomEntity room = DatabaseManager.getRoomStore().getRoom(
								itemInfo.extraId);
						// The room's advance flag chooses between room_mask_advance and room_mask.
						if (room.advance) {
							viewHolder.setImageDrawable2(R.id.iv_icon,
									getDrawableById(R.drawable.room_mask_advance));
						} else {
							viewHolder.setImageDrawable2(R.id.iv_icon,
									getDrawableById(R.drawable.room_mask));
						}
					}
				} else {
					// get contact
					Contact contact = DatabaseManager.getContactStore().getByPeerId(
							itemInfo.peerId);

					// get bitmap in bitmap cache
					Bitmap hur = contact == null ? null : BitmapFileCache.getInstance().loadBitmap(
							contact.headHash);
					// A cached head bitmap is used when present; records fall back to ic_launcher
					// and contacts to default_avatar.
					if (hur != null) {
						viewHolder.setImageBitmap2(R.id.iv_icon, hur);
					} else {
						viewHolder.setImageDrawable2(R.id.iv_icon,
								getDrawableById(R.drawable.ic_launcher));
					}
				}

				// record set time invisible
				viewHolder.setVisibility2(R.id.tv_last_login_time, View.GONE);
				break;
			}
			case 3: { // contact
				// A contact row without a peerId skips the store lookup and uses default_avatar.
				if (TextUtils.isEmpty(itemInfo.peerId)) {
					viewHolder.setImageDrawable2(R.id.iv_icon,
							getDrawableById(R.drawable.default_avatar));
				} else {
					// get contact
					Contact contact = DatabaseManager.getContactStore()
							.getByPeerId(itemInfo.peerId);

					// get bitmap in bitmap cache
					Bitmap hur = BitmapFileCache.getInstance().loadBitmap(
							contact.headHash);
					if (hur != null) {
						viewHolder.setImageBitmap2(R.id.iv_icon, hur);
					} else {
						viewHolder.setImageDrawable2(R.id.iv_icon,
								getDrawableById(R.drawable.default_avatar));
					}
				}
				break;
			}
			default: {
				break;
			}
			}

			// highlight keyword in name and content
			String headTitle = itemInfo.name == null ? null : TextUtils.htmlEncode(itemInfo.name);
			// Every occurrence of the keyword is wrapped in a green font tag, and record rows
			// never highlight the name. For example, name "Anna" with keyword "n" becomes
			// "A<font…>n</font><font…>n</font>a" before Html.fromHtml renders it.
			if (itemInfo.name != null && itemInfo.name.contains(keyword) &&
			// 搜索记录不用高亮
					itemInfo.category != 2) {
				headTitle = headTitle.replace(TextUtils.htmlEncode(keyword),
						"<font color=\"#45C01A\">" + TextUtils.htmlEncode(keyword) + "</font>");
			}
			viewHolder
					.setText2(R.id.tv_name, Html.fromHtml((headTitle)));

			String content = itemInfo.content == null ? null : TextUtils.htmlEncode(itemInfo.content);
			// Content is highlighted for every non-record row, and for record rows only when code
			// is 1. Name and content are HTML-encoded first, so only the highlight tags are markup.
			if (itemInfo.content != null && itemInfo.content.contains(keyword) &&
			// 记录搜索结果高亮
					(itemInfo.category != 2 || itemInfo.code == 1)) {
				content = content.replace(TextUtils.htmlEncode(keyword),
						"<font color=\"#45C01A\">" + TextUtils.htmlEncode(keyword) + "</font>");
			}
			viewHolder
					.setText2(R.id.tv_content, Html.fromHtml((content)));
		}
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * for override
	 * @param viewHolder
	 * @param objInfo
	 */
	@Override
	public void bindView(ViewHolder viewHolder, Object objInfo) {

		NoticeInfo noticeInfo = (NoticeInfo) objInfo;
		// Every item is cast to NoticeInfo, so the list must hold only NoticeInfo objects.
		bindItem(viewHolder, noticeInfo);
	}

	/**
	 * bind item
	 * 
	 * @param viewHolder
	 * @param itemInfo
	 */
	public void bindItem(ViewHolder viewHolder, NoticeInfo itemInfo) {
		bindItemView(viewHolder, itemInfo);
	}

	@Override
	public boolean isEnabled(int position) {
		NoticeInfo notice = (NoticeInfo) getItem(position);
		// Headers report as disabled so the ListView treats them as not selectable. Null items
		// fall through to the superclass.
		if (notice != null && notice.category == 1) { // tag item
			return false;
		}
		return super.isEnabled(position);
	}

}
