/*
 * Caches the icon, name and root layout views of one recovery list row, so getView can rebind a
 * recycled row without looking the views up again.
 */
package org.rennenix.mixun.ui.setting.secure;

import android.widget.RelativeLayout;
import android.widget.TextView;

import org.rennenix.mixun.ui.widget.CircleImageView;

class RoomViewHolder {
    final RoomRecoveryAdapter adapter;
    public CircleImageView iconView;
    public TextView nameView;
    public RelativeLayout rootLayout;

    RoomViewHolder(RoomRecoveryAdapter adapter) {
        this.adapter = adapter;
    }
}
