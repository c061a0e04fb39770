/*
 * Runnable that asks the member adapter to load avatars for the rows currently visible.
 */
package org.rennenix.mixun.ui.room;

class RefreshMembersRunnable implements Runnable {

    final MaskRoomMemberActivity activity;

    RefreshMembersRunnable(MaskRoomMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.memberAdapter.loadVisibleAvatars();
    }
}
