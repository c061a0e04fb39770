/*
 * Holds the icon, title, switch and room bound to one row of the room tip list, plus the adapter
 * that created it.
 */
package org.rennenix.mixun.ui.setting;

import android.widget.ImageView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.rennenix.mixun.data.model.RoomEntity;

class SettingItemHolder {
	final RoomTipAdapter owner;
	public ImageView iconView;
	public TextView titleView;
	public SwitchButton switchButton;
	public RoomEntity room;

	SettingItemHolder(RoomTipAdapter owner) {
		this.owner = owner;
	}
}
