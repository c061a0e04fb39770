/*
 * A clickable text span that, when clicked, shows a dialog titled with its text and listing items.
 * ChoiceClickListener handles the selection.
 */
package org.rennenix.mixun.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 短点击事件，浏览器中打开该地址，文本菜单中添加到剪贴板
 */
final class ChoiceSpan extends ClickableSpan {

	/**
	 * Package-private so that ChoiceClickListener can read context and title.
	 */
	final Context context;
	final String title;
	final String[] items;

	ChoiceSpan(final Context context, final String title, final String[] items) {
		this.context = context;
		this.title = title;
		this.items = items;
	}

	@Override
	public void onClick(View v) {
		final AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle(title);
		ab.setItems(items, new ChoiceClickListener(this));
		ab.create().show();
	}

}
