/*
 * Asks the member adapter to load avatars for the visible cells once the delay set by
 * MemberListLoadTask has passed.
 */
package org.rennenix.mixun.ui.room;

/**
 * 群成员列表 - 延时刷新状态
 */
class MemberRefreshRunnable implements Runnable {
	final MemberListLoadTask task;
	
	MemberRefreshRunnable(MemberListLoadTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.activity.adapter.loadVisibleAvatars();
	}
}
