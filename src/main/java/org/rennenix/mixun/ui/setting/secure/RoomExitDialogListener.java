/*
 * Handles a pick in the room bottom sheet. Only the exit item, whose id arrives as which, starts a
 * RoomDismissTask for the stored room; any other value does nothing.
 */
package org.rennenix.mixun.ui.setting.secure;

import android.content.DialogInterface;
import android.util.Pair;

import org.rennenix.mixun.R;

class RoomExitDialogListener implements DialogInterface.OnClickListener {
    final RoomRecoveryActivity activity;
    final Pair room;

    RoomExitDialogListener(RoomRecoveryActivity activity, Pair room) {
        this.activity = activity;
        this.room = room;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case R.id.action_menu_room_exit:
                new RoomDismissTask(activity, this.room).execute(new Void[0]);
                break;
            default:
                break;
        }
    }
}
