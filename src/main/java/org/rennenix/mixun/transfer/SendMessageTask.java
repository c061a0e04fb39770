/*
 * Background job that sends a text message to a peer for a room through
 * MessageSender.sendEncryptedMessage, splitting long messages into 1000-character parts sent in
 * order.
 */
package org.rennenix.mixun.transfer;

import org.rennenix.mixun.data.model.RoomEntity;
import org.rennenix.mixun.task.dispatch.ListenableJob;
import org.rennenix.mixun.util.Logger;

final class SendMessageTask extends ListenableJob {

    final String message;

    final String peerId;

    final RoomEntity request;

    SendMessageTask(String message, String peerId, RoomEntity request) {
        this.message = message;
        this.peerId = peerId;
        this.request = request;
    }

    @Override
    public Object compute() {
        Logger.info(MessageSender.TAG, "message: "+message);
        // Under 1000 characters means one call; exactly 1000 takes the split path and yields one
        // part.
        if ( message.length() < 1000 ) {
            MessageSender.sendEncryptedMessage(peerId, request, message);
        } else {
            // long messages are sent in parts of 1000 characters
            int number = 0;
            // Ceiling division: 2500 characters give 3 parts and 2000 give 2.
            if ( 0 == (message.length() % 1000) ) {
                number = message.length() / 1000;
            } else {
                number = (message.length() / 1000) + 1;
            }
            for(int i = 0; i < number; i++) {
                // Only the last part takes the remainder, e.g. characters 2000 to 2499 of a
                // 2500-character message.
                String part = i+1==number?
                        message.substring(i*1000):
                        message.substring(i*1000, (i+1)*1000);
                MessageSender.sendEncryptedMessage(peerId, request, part);
            }
        }
        return null;
    }
}
