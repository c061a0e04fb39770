/*
 * Binds FeedEntity notices into list rows and hosts the actions on them. Each bound row stores its
 * notice as the tag of ll_notice_preview, and the click and long-click listeners read it back. A
 * long click opens a bottom sheet whose NoticeMenuListener calls openNotice, editNotice, setTop,
 * cancelTop or the delete confirmation. The pin tasks and event listeners change the shared
 * notices list and topCount directly, then call notifyDataSetChanged.
 */
package org.rennenix.mixun.ui.room.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ListView;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.FeedEntity;
import org.rennenix.mixun.task.ThreadPools;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.ViewHolder;
import org.rennenix.mixun.util.Logger;

/**
 * 公告列表适配器
 *
 */
public class NoticeListAdapter extends ChatListAdapter {

	protected static final String TAG = NoticeListAdapter.class.getSimpleName();

	private String searchKeyword;
	private ListView listView;
	/**
	 * This is the same list object last passed to setItems, so tasks that change it change the
	 * rows shown.
	 */
	List notices;
	/**
	 * Count of pinned notices at the head of notices; set by NoticeRefreshTask and lowered by
	 * CancelTopTask.
	 */
	int topCount;
	String roomUuid;
	private boolean canManage;
	private boolean isOwner;
	int roomType;
	/**
	 * Used for intents, toasts and the bottom sheet; showActionSheet casts it to Activity.
	 */
	Context context5;

	public NoticeListAdapter(Context context, List items, int resource, ListView listView, int roomType, boolean canManage,
			boolean isOwner, String roomUuid) {
		super(context, items, resource);
		this.context5 = context;
		this.listView = listView;

		this.roomType = roomType;
		this.canManage = canManage;

		this.isOwner = isOwner;

		this.roomUuid = roomUuid;
	}

	void cancelTop(FeedEntity notice) {
		new CancelTopTask(this).executeOnExecutor(ThreadPools.fixedPool, new FeedEntity[] { notice });
	}

	/**
	 * Content must be at least one character long. If it starts with "[" and a "]" follows, only
	 * the bracketed text is shown: "[Meeting]Agenda" gives indexOf 8 and the preview "Meeting".
	 * Otherwise the full content is shown.
	 */
	private void fillItemView(ViewHolder holder, FeedEntity beanItem) {
		int index = beanItem.content.indexOf("]", 1);
		if ("[".equals(beanItem.content.subSequence(0, 1))) {
			if (index > 0) {
				SpannableString ss = new SpannableString(beanItem.content.substring(1, index));
				highlightKeyword(ss, beanItem.content.substring(1, index));
				holder.setText2(R.id.tv_notice_preview, ss);
			} else {
				SpannableString ss = new SpannableString(beanItem.content);
				highlightKeyword(ss, beanItem.content);
				holder.setText2(R.id.tv_notice_preview, ss);
			}
		} else {
			SpannableString ss = new SpannableString(beanItem.content);
			highlightKeyword(ss, beanItem.content);
			holder.setText2(R.id.tv_notice_preview, ss);
		}
		holder.setText2(R.id.tv_notice_time, beanItem.time);

		if (!beanItem.unread) {
			holder.setVisibility2(R.id.iv_notice_new, View.GONE);
		} else {
			holder.setVisibility2(R.id.iv_notice_new, View.VISIBLE);
		}

		// New listeners are made on each bind and read the view's tag at click time, so a recycled
		// row acts on its current notice.
		holder.setOnLongClickListener2(R.id.ll_notice_preview, new NoticeLongClickListener(this));
		holder.setOnClickListener2(R.id.ll_notice_preview, new NoticeClickListener(this));
		holder.setText2(R.id.tv_vote_num, "" + beanItem.praiseCount);
		
		// A praise value of 1 picks the filled icon and a red count; any other value picks the
		// default icon and a blue count.
		if (beanItem.praise == 1) {
			holder.setImageResource2(R.id.iv_vote_icon, R.drawable.vote3);
			holder.setTextColor2(R.id.tv_vote_num, Color.parseColor("#CA0101"));
		} else {
			holder.setImageResource2(R.id.iv_vote_icon, R.drawable.vote0);
			holder.setTextColor2(R.id.tv_vote_num, Color.parseColor("#009ACD"));
		}

		// stale marks a pinned notice and shows the pin marker.
		if (beanItem.stale) {
			holder.setVisibility2(R.id.ll_notice_top, View.VISIBLE);
		} else {
			holder.setVisibility2(R.id.ll_notice_top, View.GONE);
		}
	}

	final void setTop(FeedEntity notice) {
		new SetTopTask(this).executeOnExecutor(ThreadPools.fixedPool, new FeedEntity[] { notice });
	}

	/**
	 * The detail screen gets the notice's own room id, while editNotice passes the adapter's
	 * roomUuid.
	 */
	final void openNotice(FeedEntity notice) {
		Intent intent = new Intent();
		intent.setClass(context5, RoomNoticeDetailActivity.class);
		intent.putExtra("notice_uuid", notice.uuid);
		intent.putExtra("roomid", notice.roomId);
		context5.startActivity(intent);
	}

	final void editNotice(FeedEntity notice) {
		Intent i = new Intent();
		i.setClass(context5, RoomNoticeAddActivity.class);
		i.putExtra("roomid", roomUuid);
		i.putExtra("update_notice", true);
		i.putExtra("notice_uuid", notice.uuid);
		context5.startActivity(i);
	}

	/*
	 * ============ public methods ============
	 */

	public void setTopCount(int count) {
		this.topCount = count;
	}

	/**
	 * Highlights only the first, case-sensitive match: the keyword "ab" in "xxabx" spans indices 2
	 * to 4.
	 */
	public void highlightKeyword(SpannableString ss, String content) {
		if (!TextUtils.isEmpty(searchKeyword)) {
			int i = content.indexOf(searchKeyword);
			if (i > -1) {
				ss.setSpan(new BackgroundColorSpan(Color.GRAY), i, searchKeyword.length() + i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}

	/**
	 * Every user gets the check entry. The owner or a manager also gets pin or unpin, chosen by
	 * the stale flag, plus edit and delete.
	 */
	public void showActionSheet(FeedEntity n) {
		// 长按显示弹出菜单
		BottomSheet.Builder builder = new BottomSheet.Builder(((Activity) context5));
		builder.sheet(R.id.action_menu_notice_check, R.string.global_action_check);

		/*
		 * 群主或具有管理权限的用户可以置顶、编辑和删除公告，其他用户只能查看
		 */
		if (isOwner || canManage) {
			if (n.stale) {
				builder.sheet(R.id.action_menu_notice_cancel_top, R.string.room_notice_cancel_top);
			} else {
				builder.sheet(R.id.action_menu_notice_top, R.string.room_notice_top);
			}

			builder.sheet(R.id.action_menu_notice_edit, R.string.global_action_edit);

			builder.sheet(R.id.action_menu_notice_delete, R.string.global_action_del);
		}

		builder.listener(new NoticeMenuListener(this, n));

		builder.show();
	}

	/*
	 * ============ override methods ==========
	 */

	@Override
	public void bindView(ViewHolder holder, Object item) {
		// The row's item is cast to FeedEntity, so every item must be a notice.
		bindNotice(holder, (FeedEntity) item);
	}

	/**
	 * 设置群公告Item视图
	 * 
	 * @param holder
	 * @param beanItem
	 */
	public void bindNotice(ViewHolder holder, FeedEntity beanItem) {
		holder.setTag2(R.id.ll_notice_preview, beanItem);

		fillItemView(holder, beanItem);
	}

	public void setCanManage(boolean canManage) {
		this.canManage = canManage;
	}

	public void refreshNoticeView(String uuid) {
		int childCount = listView.getChildCount();
		// Only rows currently attached to the ListView are scanned; other rows pick up changes on
		// their next bind. The loop stops at the first row whose tagged notice has this uuid.
		for (int k = 0; k < childCount; k++) {
			View child = listView.getChildAt(k);
			if (child == null) {
			} else {
				Object tag = child.getTag();
				if (tag == null || !(tag instanceof ViewHolder)) {
				} else {
					ViewHolder vh = (ViewHolder) child.getTag();
					FeedEntity temp = (FeedEntity) vh.findView(R.id.ll_notice_preview).getTag();

					if (temp == null || !uuid.equals(temp.uuid)) {
					} else {
						Logger.d(TAG, "rebind data, uuid = " + uuid);
						Logger.d(TAG, "temp = " + temp);
						fillItemView(vh, temp);
						break;
					}
				}
			}
		}
	}

	@Override
	public void setItems(List items) {
		super.setItems(items);
		this.notices = items;
	}

}
