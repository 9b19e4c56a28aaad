/*
 * Handles the server reply for one upload batch. events is the whole polled batch, which may
 * include events of other open ids; openId is the one that was actually sent. When error_code is 0
 * it writes back only the events of other open ids. On a non-zero code, unreadable JSON or a
 * transport failure it writes back the whole batch. Every path ends by cancelling the
 * STORE_EVENT_UPLOAD schedule.
 */
package com.ixdetec.bqmmsdk.core.event;

import android.text.TextUtils;
import android.util.Log;

import com.valnezo.api.http.HttpRequest;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.concurrent.TaskCallback.ExecType;
import com.ixdetec.bqmmsdk.core.EventStore;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class EventUploadCallback extends HttpRequest.HttpCallback {
    final EventUploadTask parent;
    final List<BQMMEvent> events;
    final String openId;
    final EventStore eventStore;

    EventUploadCallback(EventUploadTask parent, ExecType execType, List<BQMMEvent> events, String openId, EventStore eventStore) {
        super(execType);
        this.parent = parent;
        this.events = events;
        this.openId = openId;
        this.eventStore = eventStore;
    }

    protected void handleResponse(JSONObject result) {
        try {
            // getInt throws JSONException if "error_code" is missing, which goes to the catch and
            // keeps all events.
            int errorCode = result.getInt("error_code");
            if (errorCode == 0) {
                // Keep only the events of other open ids, the uploaded ones are done.
                List<BQMMEvent> otherEvents = new ArrayList<BQMMEvent>();
                // With polled open ids [A, A, B] and openId A, only the B event is saved back; the
                // two A events count as delivered.
                for (BQMMEvent e : events) {
                    if (!TextUtils.equals(e.getOpen_id(), openId)) {
                        otherEvents.add(e);
                    }
                }
                eventStore.saveEvents(otherEvents);
                // When the store is empty after the write-back, the schedule is refreshed before
                // it is cancelled.
                if (parent.tracker.queueSize() <= 0) {
                    Scheduler.refresh(Scheduler.ScheduleId.STORE_EVENT_UPLOAD);
                }
                Scheduler.cancel(Scheduler.ScheduleId.STORE_EVENT_UPLOAD);
            } else {
                String msg = result.optString("msg");
                Log.w("DT", "Upload failure, status: " + errorCode + "; message: " + msg);
                eventStore.saveEvents(events);
                Scheduler.cancel(Scheduler.ScheduleId.STORE_EVENT_UPLOAD);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            eventStore.saveEvents(events);
            Scheduler.cancel(Scheduler.ScheduleId.STORE_EVENT_UPLOAD);
        }
    }

    @Override
    public void onFailure(final int code, final String reason) {
        // The write-back is posted to the scheduler's background handler rather than done on the
        // failure thread.
        Scheduler.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.w("DT", "Failure, code: " + code + "reason: " + reason);
                eventStore.saveEvents(events);
                Scheduler.cancel(Scheduler.ScheduleId.STORE_EVENT_UPLOAD);
            }
        });
    }

    @Override
    protected void onSuccess(Object result) {
        handleResponse((JSONObject) result);
    }
}
