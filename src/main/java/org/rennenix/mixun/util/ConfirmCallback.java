package org.rennenix.mixun.util;

/**
 * 对话框确认回调; 输入对话框传入输入的文字, 确认对话框传入null
 */
public interface ConfirmCallback {

	void onConfirm(Object result);
}
