package com.ixdetec.bqmmsdk.core.event;

import android.text.TextUtils;

import com.valnezo.concurrent.Scheduler;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.store.StoreController;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.JsonNode;
import com.ixdetec.bqmmsdk.core.EventStore;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;

import java.util.List;

/**
 * Scheduled job that uploads stored events. Each run polls up to 200 events from the store and
 * keeps those that share the first event's open id. It turns them into a JSON array and sends them
 * as an EventUploadRequest through the store SDK. The EventUploadCallback keeps the full polled
 * list, so events of other open ids can be written back after the reply. When the store has no
 * events, it refreshes and then cancels its own schedule.
 */
class EventUploadTask implements Runnable {
    final EventTracker tracker;

    EventUploadTask(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        final EventStore eventStore = EventStore.getInstance();
        List<BQMMEvent> events = eventStore.pollEvents(200);
        if (events != null && events.size() > 0) {
            // Only events of the first event's open id go into this upload
            String openId = events.get(0).getOpen_id();
            JsonNode eventsArrayNode = new JsonNode();
            for (BQMMEvent event : events) {
                if (TextUtils.equals(openId, event.getOpen_id())) {
                    JsonBuilder jsonObjectNode = new JsonBuilder();
                    jsonObjectNode.putObject("event_title", event.getEvent_title());
                    jsonObjectNode.putObject("event_type", event.getEvent_type());
                    jsonObjectNode.putObject("timestamp", event.getTimestamp());
                    // event_param is parsed back from its stored string so it goes out as a nested
                    // JSON object; it is left out when empty.
                    if (!TextUtils.isEmpty(event.getEvent_param())) {
                        jsonObjectNode.putObject("event_param", JsonBuilder.parse(event.getEvent_param()));
                    }
                    eventsArrayNode.add(jsonObjectNode);
                }
            }
            // The callback gets the full polled list, not only the filtered events, so it can
            // decide what to save back.
            EventUploadCallback callback = new EventUploadCallback(this, TaskCallback.ExecType.Background, events, openId, eventStore);
            StoreController.getStoreSdk().obtainMessage(0, new EventUploadRequest(this, callback, eventsArrayNode.array, openId)).sendToTarget();
        } else {
            Scheduler.refresh(Scheduler.ScheduleId.STORE_EVENT_UPLOAD);
            Scheduler.cancel(Scheduler.ScheduleId.STORE_EVENT_UPLOAD);
        }
    }
}
