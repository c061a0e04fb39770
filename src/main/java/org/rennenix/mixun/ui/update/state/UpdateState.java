package org.rennenix.mixun.ui.update.state;

/**
 * 更新相关的状态
 */
public class UpdateState {

	/**
	 * MiXunService是否已销毁
	 */
	public static boolean serviceDestroyed = false;

}
