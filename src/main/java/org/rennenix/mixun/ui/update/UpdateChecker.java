package org.rennenix.mixun.ui.update;

/**
 * 对外或公开给其它类调用的升级外观封装类
 */
public interface UpdateChecker {
	/**
	 * 发起检测，checkUpdateUrl 是检测更新服务器地址，返回内容由 parser 解析，例如
	 * {@link org.rennenix.mixun.ui.update.helper.DefaultUpdateInfoParser}
	 * 
	 * @param checkUpdateUrl
	 *            检测新版本服务器地址
	 * @param parser
	 *            服务端数据解析接口
	 */
	void checkUpdate(String checkUpdateUrl, UpdateInfoParser parser);

	/**
	 * 设置回调接口，检测结果通过该接口的回调方法反馈
	 * 
	 * @param updateListener
	 */

	void setCallback(UpdateListener updateListener);
}
