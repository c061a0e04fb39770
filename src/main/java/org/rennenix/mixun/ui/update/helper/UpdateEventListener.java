/*
 * Callbacks FetchUpdateTask makes after a completed check, chosen by comparing version codes.
 */
package org.rennenix.mixun.ui.update.helper;

import org.rennenix.mixun.ui.update.UpdateInfo;

/**
 * {@link FetchUpdateTask} 的检测结果
 */
public interface UpdateEventListener {
	void onNoNewVersion();

	void onNewVersion(UpdateInfo info);
}
