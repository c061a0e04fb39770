/*
 * On confirm, starts UpdateRoomValueTask with the entered value for the given ids and closes the
 * activity at once, without waiting for the task.
 */
package org.rennenix.mixun.ui.room;

import org.rennenix.mixun.util.ConfirmCallback;

class ShareConfirmCallback implements ConfirmCallback {

	final NRoomInfoActivity activity;
	final String[] ids;

	ShareConfirmCallback(NRoomInfoActivity activity, String[] ids) {
		this.activity = activity;
		this.ids = ids;
	}

	@Override
	public void onConfirm(Object arg) {
		String value = arg.toString();
		new UpdateRoomValueTask(activity, value).execute(ids);
		activity.finish();
	}
}
