/*
 * Bus listener that applies chat message events to a SessionChatActivity's message list and
 * adapter, registered on the channel passed to the superclass. A request adds a message for the
 * open peer and decides whether to scroll, a response refreshes one text item in place, and a
 * notify removes a message; each casts the payload to ChatMessage. The scroll decision reads
 * adapter.totalCount, which ChatScrollListener keeps as first visible position plus visible count.
 */
package org.rennenix.mixun.ui.session;

import org.rennenix.mixun.data.model.ChatMessage;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.EmptyMessageListener;
import org.rennenix.mixun.util.Logger;

/**
 * 消息事件监听器
 *
 */
class ChatMessageSubscriber extends EmptyMessageListener {

	final SessionChatActivity activity;

	ChatMessageSubscriber(SessionChatActivity activity, int channel) {
		super(channel);
		this.activity = activity;
	}

	@Override
	public void onRequest(BusMessage message) {
		ChatMessage body = (ChatMessage) message.getPayload();

		// Messages for any other peer are dropped; currentPeerId is a static field of
		// SessionChatActivity.
		if ( SessionChatActivity.currentPeerId.equals(body.peerId) ) {
			// Read before the add: equal values mean the last row was on screen, e.g. rows 0 to 9
			// visible in a 10-item list gives 10 == 10.
			int beforeTotalCount = activity.adapter.getTotalCount();
			int beforeCount = activity.adapter.getCount();
			// List.contains goes by equals, so a repeated event for the same message adds nothing.
			if ( activity.messages.contains(body) ) {
				Logger.a(SessionChatActivity.logTag, "already contain this item...");
			} else {
				// 添加到List集合
				activity.messages.add(body);
				// 更新列表数据源
				activity.adapter.setMessages(activity.messages);
				// 通知列表更新UI
				activity.adapter.notifyDataSetChanged();

				// goes to bottom of ListView if user
				// is trying to read last item.
				if ( activity.messageList.getLastVisiblePosition() + 2 == activity.adapter.getCount() ) {
					activity.messageList.smoothScrollToPosition(activity.adapter.getCount() - 1);
				}

				// 如果是新发出的消息，则直接滚动到最底部位置
				if ( "out".equals(body.direction) ) {
					// 直接滚动到列表最底端位置
					activity.messageList.setSelection(activity.adapter.getCount());
				} else {
					if ( beforeTotalCount == beforeCount ) {
						// 之前已显示到最后一条消息时跟随滚动到底部
						activity.messageList.setSelection(activity.adapter.getCount());
					}
				}
			}
		}
	}

	@Override
	public void onResponse(BusMessage message) {
		ChatMessage chatMessage = (ChatMessage) message.getPayload();
		activity.adapter.refreshTextItem(chatMessage);
	}

	@Override
	public void onNotify(BusMessage message) {
		ChatMessage chatMessage = (ChatMessage) message.getPayload();
		activity.messages.remove(chatMessage);
		activity.adapter.setMessages(activity.messages);
		activity.adapter.notifyDataSetChanged();
	}
}
