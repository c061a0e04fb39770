/*
 * Each click starts a new ChangeMaskRoleTask on the shared fixed pool with no parameters, since
 * the task reads everything it needs from the activity.
 */
package org.rennenix.mixun.ui.room;

import android.view.View;

import org.rennenix.mixun.task.ThreadPools;

class MaskRoleClickListener implements View.OnClickListener {

    final MaskRoleInfoActivity activity;

    MaskRoleClickListener(MaskRoleInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new ChangeMaskRoleTask(activity).executeOnExecutor(ThreadPools.fixedPool);
    }
}
