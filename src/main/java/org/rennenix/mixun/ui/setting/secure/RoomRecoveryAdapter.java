/*
 * Shows failed rooms, each a Pair of room id and type, as rows with the id as the name and an icon
 * chosen by type. setRooms stores the caller's list reference, so callers change that list and
 * then call notifyDataSetChanged. Rows are recycled through a RoomViewHolder kept as the row
 * view's tag, while the bound pair sits on the holder's root layout tag.
 */
package org.rennenix.mixun.ui.setting.secure;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.rennenix.mixun.R;
import org.rennenix.mixun.ui.widget.CircleImageView;

public class RoomRecoveryAdapter extends BaseAdapter{
	protected static final String TAG = RoomRecoveryAdapter.class.getSimpleName();
	
    private LayoutInflater inflater;

    @SuppressWarnings("rawtypes")
	private List rooms;
    private Context context;

    public RoomRecoveryAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Reads the pair back from the root layout tag, so getView must set that tag first. Type
     * 300001 shows the mask icon; every other type shows the normal one.
     */
    private void bindHolder(RoomViewHolder holder) {
        @SuppressWarnings("rawtypes")
		Pair pair = (Pair) holder.rootLayout.getTag();
        holder.nameView.setText((CharSequence) pair.first);
        if (((Integer) pair.second).intValue() == 300001) {
            holder.iconView.setImageResource(R.drawable.room_mask);
        } else {
            holder.iconView.setImageResource(R.drawable.room_normal);
        }
    }

    @SuppressWarnings("rawtypes")
	public void setRooms(List list) {
        this.rooms = list;
    }

    public int getCount() {
        // A null list counts as zero rows, so the list is empty until LoadRoomsTask delivers.
        return this.rooms == null ? 0 : this.rooms.size();
    }

    @SuppressWarnings("rawtypes")
	public Object getItem(int position) {
        // Returns null when no list is set; otherwise the position must be in range or get throws.
        return this.rooms == null ? null : (Pair) this.rooms.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    @SuppressWarnings("rawtypes")
	public View getView(int position, View convertView, ViewGroup parent) {
        // Assumes a list is set. ListView asks only for positions below getCount, which is zero
        // while rooms is null.
        Pair item = (Pair) this.rooms.get(position);
        RoomViewHolder holder;
        if (convertView == null) {
            holder = new RoomViewHolder(this);
            convertView = this.inflater.inflate(R.layout.setting_room_recovery_list_item, null);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_parent);
            holder.iconView = (CircleImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (RoomViewHolder) convertView.getTag();
        }
        // The pair is re-tagged on every call because a recycled row may still carry another
        // position's pair.
        holder.rootLayout.setTag(item);
        bindHolder(holder);
        return convertView;
    }
}
