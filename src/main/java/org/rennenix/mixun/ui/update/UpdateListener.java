package org.rennenix.mixun.ui.update;

/**
 * 检测更新状态回调接口
 */
public interface UpdateListener {

	/**
	 * 更新信息解析完成之后回调
	 * 
	 * @param updateInfo
	 *            解析得出的更新信息
	 */
	void onUpdateFound(UpdateInfo updateInfo);

	/**
	 * 没有新版本回调
	 */
	void onNoUpdate();
}
