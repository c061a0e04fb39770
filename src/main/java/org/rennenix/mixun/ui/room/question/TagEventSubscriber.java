/*
 * Bus listener for the tag-add screen with a caller-given event id. Request and response messages
 * add their RoomAlias payload to activity.tags when it is not already there, and notify messages
 * remove it. Every path calls renderTags, even when the payload is null or the list is unchanged.
 */
package org.rennenix.mixun.ui.room.question;

import org.rennenix.mixun.data.model.RoomAlias;
import org.rennenix.mixun.message.BusMessage;
import org.rennenix.mixun.message.EmptyMessageListener;

class TagEventSubscriber extends EmptyMessageListener{

    final QuestionAddActivity activity;

    TagEventSubscriber(QuestionAddActivity activity, int eventId) {
        super(eventId);
        this.activity = activity;
    }

    @Override
    public void onRequest(BusMessage message) {
        RoomAlias tag = (RoomAlias)message.getPayload();
        // The duplicate check uses RoomAlias equality through List.contains, so an equal alias is
        // never added twice.
        if(tag != null && !activity.tags.contains(tag)){
            activity.tags.add(tag);
        }
        activity.renderTags();
    }

    @Override
    public void onResponse(BusMessage message) {
        RoomAlias tag = (RoomAlias)message.getPayload();
        if(tag != null && !activity.tags.contains(tag)){
            activity.tags.add(tag);
        }
        activity.renderTags();
    }

    @Override
    public void onNotify(BusMessage message) {
        RoomAlias tag = (RoomAlias)message.getPayload();
        // Only an alias already in the list is removed. Otherwise only the redraw happens.
        if(tag != null && activity.tags.contains(tag)){
            activity.tags.remove(tag);
        }
        activity.renderTags();
    }
}
