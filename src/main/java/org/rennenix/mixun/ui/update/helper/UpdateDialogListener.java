package org.rennenix.mixun.ui.update.helper;

/**
 * {@link UpdateDialog} 的选择结果
 */
public interface UpdateDialogListener {
	/**
	 * @param next false: 立即下载; true: 稍后在 Wi-Fi 下继续下载
	 */
	void onUpdateChoice(boolean next);

	/** 以后再提醒 */
	void onPostpone();
}
