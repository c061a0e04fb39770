/*
 * Builds a bottom-anchored, full-width dialog around an inflated layout with an optional title, a
 * content area and optional confirm and cancel buttons. The constructor inflates the views, hides
 * the title and both buttons, reads the screen size into window parameters and creates the Dialog.
 * Buttons become visible when set, but their click listeners are attached only in show, so they
 * must be set before show. setContentView supplies the content and replaces whatever the content
 * area held.
 */
package org.rennenix.mixun.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.rennenix.mixun.R;

/**
 * 自定义弹出对话框
 */
public class PopupDialog {
	private View rootView;
	private LinearLayout titleLayout;
	private LinearLayout contentLayout;
	private TextView titleView;
	private ImageView iconView;
	private Button confirmButton;
	private Button cancelButton;
	private View contentView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private Dialog dialog;
	private View.OnClickListener confirmListener;
	private View.OnClickListener cancelListener;
	/**
	 * Kept so string resources can be resolved later and the Dialog can be created.
	 */
	private Context context;

	public PopupDialog(Context context) {
		this.context = context;
		initView(context);
	}

	private void initView(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.custom_popup_view, null);
		titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title_view);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content_view);
		titleView = (TextView) rootView.findViewById(R.id.tv_title);
		iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
		confirmButton = (Button) rootView.findViewById(R.id.btn_confirm);
		cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);

		// The title and buttons start hidden; setConfirmButton and setCancelButton make the
		// buttons visible.
		titleLayout.setVisibility(View.GONE);
		confirmButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);

		initWindowParams();
		createDialog(R.style.popupDialog);
	}

	/**
	 * Returns null when no context is held.
	 */
	private String getString(int id) {
		if (null != context) {
			return context.getString(id);
		}
		return null;
	}

	/**
	 * 初始化Window属性
	 */
	private void initWindowParams() {
		// Uses the application context's window manager; the width and height set here are the
		// full display size in pixels.
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();

		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		layoutParams.width = outMetrics.widthPixels;
		layoutParams.height = outMetrics.heightPixels;
	}

	/**
	 * 显示popuDialog
	 */
	public void show() {
		// Listeners are attached here from the stored fields, so a listener set after show takes
		// effect only on the next show.
		confirmButton.setOnClickListener(confirmListener);
		cancelButton.setOnClickListener(cancelListener);

		// Each button's tag holds this PopupDialog, so a shared click listener can reach the
		// dialog through the view's tag, for example to dismiss it.
		confirmButton.setTag(this);
		cancelButton.setTag(this);

		if (null != dialog) {
			dialog.show();
		}
	}

	/**
	 * 创建Dialog
	 * 
	 * @param animations
	 *            动画样式id
	 */
	public void createDialog(int animations) {
		// A new dialog is made only when none exists or the current one isn't showing, so a call
		// while it is visible keeps the open dialog.
		if (null == dialog || !dialog.isShowing()) {
			dialog = new Dialog(context, animations);
			Window dialogWindow = dialog.getWindow();
			// The full-screen parameters are applied first, then setLayout narrows them to
			// match-parent width and wrap-content height.
			dialogWindow.setAttributes(layoutParams);
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialog.setContentView(rootView);
			// -1 and -2 are the MATCH_PARENT and WRAP_CONTENT values.
			dialog.getWindow().setLayout(-1, -2);
			dialog.setCanceledOnTouchOutside(true);
		}
	}

	/**
	 * Unlike the String overload, this returns nothing, so it can't be chained.
	 */
	public void setConfirmButton(int id, View.OnClickListener listener) {
		setConfirmButton(getString(id), listener);
	}

	public PopupDialog setConfirmButton(String text, View.OnClickListener listener) {
		confirmButton.setText(text);
		confirmButton.setVisibility(View.VISIBLE);
		confirmListener = listener;
		return this;
	}

	public void setCancelButton(int id, View.OnClickListener listener) {
		setCancelButton(getString(id), listener);
	}

	public PopupDialog setCancelButton(String text, View.OnClickListener listener) {
		cancelButton.setText(text);
		cancelButton.setVisibility(View.VISIBLE);
		cancelListener = listener;
		return this;
	}

	public void setContentView(View contentView) {
		this.contentView = contentView;
		// Any earlier content view is removed first, leaving one child in the content area.
		contentLayout.removeAllViews();
		contentLayout.addView(contentView);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
