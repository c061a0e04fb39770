/*
 * Scrolls the contact list to the first contact whose initial matches the touched side-bar letter,
 * and shows the letter as a toast.
 */
package org.rennenix.mixun.ui.share;

import org.rennenix.mixun.ui.widget.LetterChangeListener;
import org.rennenix.mixun.util.ToastUtils;

class SideBarListener implements LetterChangeListener{
	final ShareContactFragment fragment;
	SideBarListener(ShareContactFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onTouchingLetterChanged(String letter) {
    	// Only the first character of letter is used. When no contact matches, findSectionPosition
    	// returns -1 and that value goes straight to setSelection.
    	int position = this.fragment.adapter.findSectionPosition(letter.charAt(0));
    	ToastUtils.showToast(this.fragment.getActivity(), letter);
    	this.fragment.listView.setSelection(position);
	}
}
