/*
 * Builds confirm and input dialogs the same way: each inflates its layout, fills in the message or
 * hint, and passes it to show, which wraps it in a PopupDialog with confirm and cancel buttons.
 * The overloads that take int resolve the string resource and then delegate.
 */
package org.rennenix.mixun.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.rennenix.mixun.R;
import org.rennenix.mixun.ui.custom.PopupDialog;

/**
 * 确认对话框和输入对话框
 */
public class DialogUtil {

	private DialogUtil() {
	}

	public static void showConfirmDialog(Context context, int messageId, ConfirmCallback callback) {
		showConfirmDialog(context, context.getString(messageId), callback);
	}

	/**
	 * 显示提示信息, 点击确定后回调 callback.onConfirm(null)
	 */
	public static void showConfirmDialog(Context context, String message, ConfirmCallback callback) {
		View view = LayoutInflater.from(context).inflate(R.layout.popup_textview_view, null);
		((TextView) view.findViewById(R.id.tv_message)).setText(message);
		show(context, view, new DialogConfirmListener(callback, null));
	}

	public static EditText showInputDialog(Context context, int hintId, ConfirmCallback callback) {
		return showInputDialog(context, context.getString(hintId), callback);
	}

	/**
	 * 显示输入框, 点击确定后回调 callback.onConfirm(输入的文字)
	 */
	public static EditText showInputDialog(Context context, String hint, ConfirmCallback callback) {
		View view = LayoutInflater.from(context).inflate(R.layout.popup_edittext_view, null);
		EditText input = (EditText) view.findViewById(R.id.et_input);
		input.setHint(hint);
		show(context, view, new DialogConfirmListener(callback, input));
		// The EditText is returned so the caller can fill it in or read it while the dialog is
		// open.
		return input;
	}

	private static void show(Context context, View contentView, DialogConfirmListener confirmListener) {
		PopupDialog dialog = new PopupDialog(context);
		dialog.setContentView(contentView);
		dialog.setConfirmButton(R.string.global_action_confirm, confirmListener);
		// Cancel only dismisses the dialog; the callback is not called.
		dialog.setCancelButton(R.string.global_action_cancel, new DialogCancelListener());
		dialog.show();
	}
}
