package org.rennenix.mixun.ui.update;

/**
 * 更新信息解析接口
 */
public interface UpdateInfoParser {
	/**
	 * 解析服务器返回的更新信息
	 * 
	 * @param response
	 *            服务器返回的更新信息，需要解析为 {@link org.rennenix.mixun.ui.update.UpdateInfo}
	 * @return 解析得出的更新信息
	 */
	UpdateInfo parseUpdateInfo(String response);
}
