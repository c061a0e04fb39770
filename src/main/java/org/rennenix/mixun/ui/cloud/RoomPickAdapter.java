/*
 * Feeds the room list shown when picking a forward target. Each row shows the room name and a
 * preview of its latest message, read from the message store at bind time. It also shows an icon
 * chosen by room type and advance flag, plus the formatted update time. Rows are recycled through
 * a RoomViewHolder kept in the row's tag, and each bind puts the room on the row's layout for the
 * click listener to read.
 */
package org.rennenix.mixun.ui.cloud;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.config.DatabaseManager;
import org.rennenix.mixun.data.model.MessageEntity;
import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.ui.widget.CircleImageView;
import org.rennenix.mixun.util.TimeUtils;

class RoomPickAdapter extends BaseAdapter {
	private List					items;
	private LayoutInflater 			inflater;
	final CloudFileForwardRoomActivity 	activity;
	
	public RoomPickAdapter(CloudFileForwardRoomActivity activity) {
		super();
		this.activity = activity;
		inflater = this.activity.getLayoutInflater();
	}
	
	/**
	 * The list is stored by reference, so later changes to it appear after notifyDataSetChanged.
	 */
	final void setItems(List items) {
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// A null list reports zero rows, so getView, which reads items with no null check, gets no
		// rows before setItems.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : (RoomEntity) items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		RoomEntity room = (RoomEntity) items.get(position);
		final RoomViewHolder roomViewHolder;
		// findViewById runs only for freshly inflated rows; recycled rows reuse the holder kept in
		// their tag.
		if (null == view) {
			roomViewHolder = new RoomViewHolder(this);
			view = inflater.inflate(R.layout.room_pick_list_item, null);
			roomViewHolder.parentLayout = (RelativeLayout) view.findViewById(R.id.rl_parent);
			roomViewHolder.iconView = (CircleImageView) view.findViewById(R.id.iv_icon);
			roomViewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
			roomViewHolder.previewView = (TextView) view.findViewById(R.id.tv_preview);
			roomViewHolder.timeView = (TextView) view.findViewById(R.id.tv_time);
			view.setTag(roomViewHolder);
		} else {
			roomViewHolder = (RoomViewHolder) view.getTag();
		}
		
		// 名称
		roomViewHolder.nameView.setText(room.roomName);
		
		// 消息预览
		MessageEntity msg = DatabaseManager.getRoomMessageStore().getLatestMessage(room.roomId);
		// The latest message is queried once per bind, so scrolling triggers one store lookup for
		// each row shown.
		String msgPreview = "";
		if (null == msg)
			msgPreview = "";
		else {
			// The preview defaults to the message text; types 100001, 100002 and 100004 replace it
			// with a fixed bracketed label, and a room with no message shows an empty string.
			msgPreview = msg.msg;
			switch (msg.msgType) {
			case 100001:
				msgPreview = "[文件]";
				break;
			case 100002:
				msgPreview = "[语音]";
				break;
			case 100004:
				msgPreview = "[图片]";
				break;
			default:
				break;
			}
		}
		roomViewHolder.previewView.setText(msgPreview);
		
		// 图标状态：面具聊天室按 advance 区分图标，其余为普通聊天室
		if (room.roomType == 300001)
			if (room.advance)
				roomViewHolder.iconView.setImageResource(R.drawable.room_mask_advance);
			else
				roomViewHolder.iconView.setImageResource(R.drawable.room_mask);
		else
			roomViewHolder.iconView.setImageResource(R.drawable.room_normal);
		
		// 时间
		String timeFormat = TimeUtils.formatDate(room.updateTime);
		// On every bind, the row layout below gets the current room as its tag and a fresh click
		// listener, so a recycled row forwards to the room it now shows.
		roomViewHolder.timeView.setText(timeFormat);
		
		// 绑定数据
		roomViewHolder.parentLayout.setTag(room);
		
		// 监听器
		roomViewHolder.parentLayout.setOnClickListener(new ForwardItemClickListener(this));
		return view;
	}
}
