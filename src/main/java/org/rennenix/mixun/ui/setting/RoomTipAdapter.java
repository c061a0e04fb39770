/*
 * Lists rooms with an icon, a name and a notification switch bound to each room's tipStatus. Rows
 * come only from setItems, so the list is empty until then. getView puts the room on the switch's
 * tag, and one shared RoomTipCheckListener reads that tag to save changes. activity is
 * package-visible so that listener can start its save task with it.
 */
package org.rennenix.mixun.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.data.model.RoomEntity;

final class RoomTipAdapter extends BaseAdapter {
    final RoomTipActivity activity;
    private LayoutInflater inflater;
    private List items;
    private Context context;
    private CompoundButton.OnCheckedChangeListener checkListener;

    public RoomTipAdapter(RoomTipActivity activity, Context context) {
        super();
        // One listener is created here and shared by every row's switch.
        this.checkListener = new RoomTipCheckListener(this);
        this.activity = activity;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    void setItems(List source) {
        this.items = source;
    }

    private void bindView(SettingItemHolder holder) {
        // Rooms whose type equals 300001 get the mask icon, or its advanced variant when advance
        // is set; every other type gets the normal icon.
        if (holder.room.roomType == 300001) {
            if (holder.room.advance)
                holder.iconView.setImageResource(R.drawable.room_mask_advance);
            else
                holder.iconView.setImageResource(R.drawable.room_mask);
        } else {
            holder.iconView.setImageResource(R.drawable.room_normal);
        }
        holder.titleView.setText(holder.room.roomName);
        // The listener is attached before setChecked, so any state change fires it. It then sees
        // the tagged room already holding that tipStatus, so nothing is written.
        holder.switchButton.setOnCheckedChangeListener(checkListener);
        if (holder.room.tipStatus == 1) {
            holder.switchButton.setChecked(true);
        } else {
            holder.switchButton.setChecked(false);
        }
    }

    @Override
    public int getCount() {
        if (this.items == null) {
            return 0;
        }

        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null before setItems has supplied a list.
        if (this.items == null) {
            return null;
        }

        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingItemHolder holder = null;

        if (convertView == null) {
            holder = new SettingItemHolder(this);
            convertView = this.inflater.inflate(R.layout.setting_room_tip_list_item, null);
            holderView(holder, convertView);
        } else {
            holder = (SettingItemHolder) convertView.getTag();
        }

        // The room is fetched on every bind and put on the switch's tag, so the shared listener
        // updates the room now shown rather than the one a recycled view showed before.
        holder.room = (RoomEntity) this.items.get(position);
        holder.switchButton.setTag(holder.room);
        // The tag is set on every bind; this also covers newly inflated views, which holderView
        // does not tag.
        convertView.setTag(holder);
        bindView(holder);
        return convertView;
    }

    private void holderView(SettingItemHolder holder, View convertView) {
        holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
        holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
        holder.switchButton = (SwitchButton) convertView.findViewById(R.id.sb_group_tip);
    }
}
