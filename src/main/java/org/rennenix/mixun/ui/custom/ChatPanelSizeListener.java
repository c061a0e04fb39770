/*
 * Logs each size change of the chat layout and, while a panel is visible, scrolls the chat to the
 * bottom.
 */
package org.rennenix.mixun.ui.custom;

import org.rennenix.mixun.util.Logger;

/**
 * 面板尺寸监听
 */
class ChatPanelSizeListener implements SizeChangeListener {
	final ChatPanel panel;
	
	ChatPanelSizeListener(ChatPanel panel){
		this.panel = panel;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		Logger.debug(ChatPanel.TAG, "[width:" + w + ", height:" + h + ", oldWidth:" + oldw + ", oldHeight:"
		        + oldh);
		
		if (panel.isPanelVisible()) {
			panel.scrollToBottom();
		}
	}
}
