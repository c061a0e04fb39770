/*
 * Runnable for the owner's member list that loads avatars and then mask icons for the rows the
 * adapter currently shows.
 */
package org.rennenix.mixun.ui.room;

class RefreshOwnerMembersRunnable implements Runnable {

    final MaskRoomMemberForOwnerActivity activity;

    RefreshOwnerMembersRunnable(MaskRoomMemberForOwnerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.memberAdapter.loadVisibleAvatars();
        activity.memberAdapter.loadVisibleMaskIcons();
    }
}
