/*
 * Sends a text to a peer as a dispatcher job by handing it to MessageSender.sendTextWithAck. A
 * text of 1000 characters or more is split into consecutive pieces, and each piece is stored and
 * sent as its own message.
 */
package org.rennenix.mixun.transfer;

import org.rennenix.mixun.task.dispatch.ListenableJob;
import org.rennenix.mixun.util.Logger;

final class TextSendTask extends ListenableJob {
    final String content;
    final String peerId;

    TextSendTask(String content, String peerId) {
        this.content = content;
        this.peerId = peerId;
    }

    @Override
    public Object compute() {
        Logger.verbose(MessageSender.TAG, "message: " + content);
        int count;
        int length = this.content.length();
        // Example: 999 characters are sent whole. 2500 gives count 2 + 1 = 3 and sends 0..999,
        // 1000..1999, then 2000..2499 as the final substring. 2000 gives exactly 2. A length of
        // 1000 takes the chunk path with count 1 and sends the whole text.
        if (length < 1000) {
            MessageSender.sendTextWithAck(peerId, this.content);
        } else {
            // Long texts are sent in chunks of at most 1000 characters
            if (length % 1000 == 0) {
                count = length / 1000;
            } else {
                count = length / 1000 + 1;
            }
            for (int i = 0; i < count; i++) {
                if (i + 1 != count) {
                    MessageSender.sendTextWithAck(peerId, this.content.substring(i * 1000, (i + 1) * 1000));
                } else {
                    MessageSender.sendTextWithAck(peerId, this.content.substring(i * 1000));
                }
            }
        }
        // The job always returns null, so any listener gets no result.
        return null;
    }
}
