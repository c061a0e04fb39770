package org.rennenix.mixun.ui.custom;

/**
 * callback for send message
 */
public interface MessageSendCallback {

    void onSend(int type, Object data);
}
