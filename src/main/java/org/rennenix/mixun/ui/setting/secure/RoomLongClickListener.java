/*
 * On a long press of a row, opens the room menu for the pair behind that row. Position 0 is the
 * list header and is ignored.
 */
package org.rennenix.mixun.ui.setting.secure;

import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;

class RoomLongClickListener implements AdapterView.OnItemLongClickListener {
    final RoomRecoveryActivity activity;

    RoomLongClickListener(RoomRecoveryActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != 0) {
            // ignore list header
            Pair pair = (Pair) activity.adapter.getItem(position - 1);
            activity.showRoomMenu(pair);
        }
        // Returning false reports the long press as not consumed.
        return false;
    }
}
