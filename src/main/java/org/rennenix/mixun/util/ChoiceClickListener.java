/*
 * Handles a choice in ChoiceSpan's dialog. Item 0 opens the span's title with ACTION_VIEW, item 1
 * copies it to the clipboard, and any other index does nothing.
 */
package org.rennenix.mixun.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;

class ChoiceClickListener implements DialogInterface.OnClickListener{

	final ChoiceSpan span;

	ChoiceClickListener(final ChoiceSpan span) {
		this.span = span;
	}

	@Override
	public void onClick(DialogInterface aDialog, int aItemIndex) {
		switch (aItemIndex) {
		case 0:
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			if (span.title.startsWith("http://") || span.title.startsWith("https://")) {
				intent.setData(Uri.parse(span.title));
			} else {
				intent.setData(Uri.parse("http://" + span.title));
			}
			span.context.startActivity(intent);
			break;
		case 1:
			final ClipboardManager clipboard = (ClipboardManager) span.context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(span.title);
			break;
		}
	}
}
