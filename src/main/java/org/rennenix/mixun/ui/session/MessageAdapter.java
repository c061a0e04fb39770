/*
 * Binds system messages to chat rows. Each row gets an icon, text sized from the profile, a time
 * header, and tap or long-press handlers chosen by message type. Time headers come from comparing
 * each row's timestamp with the previous row's, using a position-keyed cache that
 * notifyDataSetChanged empties. MessageScrollListener writes the visible-range fields, which let
 * updateMessage rebind only the on-screen row of a changed message. Long presses call
 * showAgreeMenu or showReplaceMenu, which open bottom sheets whose choices go to
 * FriendRequestClickListener or CloudFileConflictListener.
 */
package org.rennenix.mixun.ui.session;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.cocosw.bottomsheet.BottomSheet;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.SysMessage;
import org.rennenix.mixun.ui.custom.ChatListAdapter;
import org.rennenix.mixun.ui.custom.ViewHolder;
import org.rennenix.mixun.util.Logger;
import org.rennenix.mixun.util.TimeUtils;

/**
 * chat item adapter <br/>
 * add floating menu on long item click <br/>
 * show chat history items <br/>
 *
 */
public class MessageAdapter extends ChatListAdapter
{
	public static final String	TAG				= MessageAdapter.class.getSimpleName();
	
	private ListView			listView;

	/**
	 * Adapter index of the first row on screen, written by MessageScrollListener.onScroll.
	 */
	public int					firstVisibleItem;

	/**
	 * Number of rows on screen; updateMessage scans only this many.
	 */
	public int					visibleCount;

	/**
	 * Set to firstVisibleItem + visibleCount on each scroll. MessageEventSubscriber compares it
	 * with getCount to tell whether the list was showing its last row.
	 */
	public int					totalCount;
	
	/**
	 * Set only by the four-argument constructor. The menu methods cast it to Activity, so there it
	 * must be one.
	 */
	Context			context;
	
	/**
	 * Text size read from the profile once and applied to every content view in bindContent.
	 */
	private int					ownerFlag;

	private List				messages;

	/**
	 * Maps a row position to a ReadMarker holding that row's parsed timestamp, so bindTime can
	 * compare with the previous row without reading it again.
	 */
	private SparseArray			timeCache		= new SparseArray();

	private View.OnClickListener					contactClickListener	= new ContactClickListener(this);
	private View.OnLongClickListener				agreeLongClickListener	= new AgreeMenuLongClickListener(this);
	private View.OnLongClickListener				replaceLongClickListener	= new ReplaceMenuLongClickListener(this);

	/**
	 * Leaves context, listView, ownerFlag and messages unset. Row binding and the menus read them,
	 * so rows that will be bound need the four-argument constructor.
	 */
	public MessageAdapter(Context context, List items, int layout)
	{
		super(context, items, layout);
	}

	public MessageAdapter(Context context, List items, int layout, ListView listView)
	{
		this(context, items, layout);
		this.listView = listView;
		this.context = context;
		this.ownerFlag = DatabaseManager.getProfile().getTextSize();
		// Keeps the caller's list itself; bindTime reads the previous row's time from it when that
		// row has no cached marker.
		this.messages = items;
	}

	/**
	 * The header starts hidden. It is shown at position 0, or when this row's time exceeds the
	 * previous row's by more than 30000. Example: previous 60000 and current 100000 differ by
	 * 40000, so the header shows; previous 80000 gives 20000, so it stays hidden.
	 */
	private void bindTime(final ViewHolder holder, final SysMessage message, final int position)
	{
		String			time			= TimeUtils.formatTimestamp(message.msgTime);
		holder.setVisibility2(R.id.tv_time, View.GONE);
		holder.setText2(R.id.tv_time, time);
		// An empty msgTime is rewritten to "0" on the message itself, so the Long parsing below
		// does not fail on it.
		if (message.msgTime.equals(""))
			message.msgTime = "0";
		ReadMarker marker = (ReadMarker) timeCache.get(position);
		if (marker == null)
		{
			marker = new ReadMarker(this);
			if (!message.msgTime.equals(""))
				marker.timestamp = Long.valueOf(message.msgTime);
			else
				marker.timestamp = 0L;
			marker.timestamp = Long.valueOf(message.msgTime);
			timeCache.put(position, marker);
		}
		// The cached marker of the previous position is used first. If that row was not bound
		// since the last cache clear, its time is read directly from messages.
		ReadMarker beforeMarker = (ReadMarker) timeCache.get(position - 1);
		if (beforeMarker != null)
		{
			if (marker.timestamp - ((ReadMarker) (beforeMarker)).timestamp > 30000)
				holder.setVisibility2(R.id.tv_time, View.VISIBLE);
			else
				holder.setVisibility2(R.id.tv_time, View.GONE);
		}
		else if (position == 0)
			holder.setVisibility2(R.id.tv_time, View.VISIBLE);
		else
		{
			beforeMarker = new ReadMarker(this);
			if (position > 0)
			{
				String beforeTime = ((SysMessage) messages.get(position - 1)).msgTime;
				// An empty previous time counts as 0, so any current time above 30000 shows the
				// header.
				beforeMarker.timestamp = beforeTime.equals("") ? 0L : Long.valueOf(beforeTime);
				if (marker.timestamp - ((ReadMarker) (beforeMarker)).timestamp > 30000)
					holder.setVisibility2(R.id.tv_time, View.VISIBLE);
				else
					holder.setVisibility2(R.id.tv_time, View.GONE);
			}
		}
	}

	/**
	 * Every row gets the same avatar icon, and the message is also stored in the icon's tag.
	 */
	private void bindContent(final ViewHolder holder, final SysMessage message)
	{
		holder.setTextSize2(R.id.tv_content, ownerFlag);
		holder.setTag2(R.id.iv_icon, message);
		holder.setImageDrawable2(R.id.iv_icon, getDrawable3(R.drawable.admin_avatar));
	}

	private void bindStatus(final ViewHolder holder, final SysMessage message)
	{
		// Status 200004 shows msg as a hint in the error color with empty text; any other status
		// shows msg as text with an empty hint. Each branch resets the other field because
		// recycled views keep whatever the previous row set.
		if (message.status == 200004)
		{
			holder.setText2(R.id.tv_content, "");
			holder.setHint2(R.id.tv_content, message.msg);
			holder.setHintTextColor2(R.id.tv_content, context.getResources().getColor(R.color.error));
		}
		else
		{
			holder.setHint2(R.id.tv_content, "");
			holder.setText2(R.id.tv_content, message.msg);
		}

		// Clears a tap listener left on a recycled view; only type 1003 sets one again below.
		holder.setOnClickListener2(R.id.tv_content, null);
		// Types 1002, 1005 and 1013 open the agree menu on long press, 1014 opens the replace
		// menu, and 1003 opens contact details on tap. The other listed types clear the long-press
		// listener. Unlisted types reach default and keep whatever long-press listener the view
		// already had.
		switch (message.msgType)
		{
			case 1000:
			{
				holder.setOnLongClickListener2(R.id.tv_content, null);
				break;
			}
			case 1002:
			{
				// The shared listeners read the message from the view's tag, so the tag must be
				// set before a listener is attached.
				holder.setTag2(R.id.tv_content, message);
				holder.setOnLongClickListener2(R.id.tv_content, agreeLongClickListener);
				break;
			}
			case 1003:
			{
				holder.setTag2(R.id.tv_content, message);
				holder.setOnClickListener2(R.id.tv_content, contactClickListener);
				holder.setOnLongClickListener2(R.id.tv_content, null);
				break;
			}
			case 1004:
			{
				holder.setOnLongClickListener2(R.id.tv_content, null);
				break;
			}
			case 1005:
			{
				holder.setTag2(R.id.tv_content, message);
				holder.setOnLongClickListener2(R.id.tv_content, agreeLongClickListener);
				break;
			}
			case 1006:
			{
				holder.setTag2(R.id.tv_content, message);
				holder.setOnLongClickListener2(R.id.tv_content, null);
				break;
			}
			case 1007:
			{
				holder.setOnLongClickListener2(R.id.tv_content, null);
				break;
			}
			case 1008:
			{
				holder.setTag2(R.id.tv_content, message);
				holder.setOnLongClickListener2(R.id.tv_content, null);
				break;
			}
			case 1011:
			{
				holder.setTag2(R.id.tv_content, message);
				holder.setOnLongClickListener2(R.id.tv_content, null);
				break;
			}
			case 1012:
			{
				holder.setTag2(R.id.tv_content, message);
				holder.setOnLongClickListener2(R.id.tv_content, null);
				break;
			}
			case 1013:
			{
				holder.setTag2(R.id.tv_content, message);
				holder.setOnLongClickListener2(R.id.tv_content, agreeLongClickListener);
				break;
			}
			case 1014:
			{
				holder.setTag2(R.id.tv_content, message);
				holder.setOnLongClickListener2(R.id.tv_content, replaceLongClickListener);
				break;
			}
			case 1015:
			{
				holder.setTag2(R.id.tv_content, message);
				holder.setOnLongClickListener2(R.id.tv_content, null);
				break;
			}
			default:
				break;
		}
	}

	public int getTotalCount()
	{
		return totalCount;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Cached timestamps are keyed by position, and positions shift when items are added or
		// removed, so the cache is emptied before any rebind.
		timeCache.clear();
		super.notifyDataSetChanged();
	}

	protected Drawable getDrawable3(final int id)
	{
		return context.getResources().getDrawable(id);
	}

	/**
	 * Checks only the rows on screen. For the first visible offset i whose item has the same
	 * rowId, it rebinds the status of the adapter's own item into child view i. If that child view
	 * is missing, it stops the whole scan. Off-screen messages get their new status when they are
	 * next bound.
	 */
	public void updateMessage(final SysMessage bean)
	{
		for (int i = 0; i < visibleCount; ++i)
		{
			SysMessage message = (SysMessage) getItem(firstVisibleItem + i);
			if (message.rowId == bean.rowId)
			{
				View view = listView.getChildAt(i);
				if (view == null)
					return;
				// Views whose tag is not a ViewHolder are skipped and a debug line is logged.
				if (view.getTag() != null && view.getTag() instanceof ViewHolder)
				{
					ViewHolder holder = (ViewHolder) view.getTag();
					if (holder != null)
						bindStatus(holder, message);
				}
				else
					Logger.debug(TAG, "tag is null...");
			}
		}
	}

	@Override
	public void bindView(ViewHolder holder, Object item)
	{
		bindMessage(holder, (SysMessage) item);
	}

	/**
	 * ChatListAdapter calls this for each row through bindView; the holder's position drives the
	 * time-header comparison.
	 */
	public void bindMessage(final ViewHolder holder, final SysMessage message)
	{
		bindContent(holder, message);
		bindTime(holder, message, holder.getPosition());
		bindStatus(holder, message);
	}

	/**
	 * Offers replace or do not replace; the chosen item id goes to CloudFileConflictListener
	 * together with this message.
	 */
	public void showReplaceMenu(SysMessage message)
	{
		final BottomSheet.Builder builder = new BottomSheet.Builder((Activity) context);
		builder.sheet(R.id.action_menu_replace, R.string.system_action_menu_replace);
		builder.sheet(R.id.action_menu_not_replace, R.string.system_action_menu_not_replace);
		builder.listener(new CloudFileConflictListener(this, message));
		builder.show();
	}

	/**
	 * Offers agree or deny; the chosen item id goes to FriendRequestClickListener together with
	 * this message.
	 */
	public void showAgreeMenu(SysMessage message)
	{
		final BottomSheet.Builder builder = new BottomSheet.Builder((Activity) context);
		builder.sheet(R.id.action_menu_agree, R.string.global_action_agree);
		builder.sheet(R.id.action_menu_deny, R.string.global_action_deny);
		builder.listener(new FriendRequestClickListener(this, message));
		builder.show();
	}
}
