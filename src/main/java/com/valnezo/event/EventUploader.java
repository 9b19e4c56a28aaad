/*
 * Singleton event queue and uploader. Posted events are appended to an EventLogStore by dispatch.
 * initialize creates the store and schedules an EVENT_UPLOAD task, which reads up to 200 records,
 * keeps those matching the first record's app_id/openid, and POSTs their payloads to
 * "/event/callback", signed with the target's credentials. A status 0 reply acknowledges the
 * batch. Every path of a run ends by cancelling EVENT_UPLOAD, and an empty queue calls refresh.
 */
package com.valnezo.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valnezo.api.ApiClient;
import com.valnezo.api.http.HttpExecutor;
import com.valnezo.api.http.HttpRequest;
import com.valnezo.api.http.ResponseParser;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.concurrent.TaskCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventUploader extends AsyncDispatcher<EventRecord, EventUploader.UploadTarget> {
    public static final EventUploader instance = new EventUploader();

    /**
     * Created in initialize; dispatch and queueSize need initialize to have run first.
     */
    private EventLogStore store;

    @Override
    public void initialize(Context context) {
        // Each initialize call creates a fresh store, which reloads its position from the
        // persisted values.
        store = new EventLogStore(context);
        super.initialize(context);
        Scheduler.schedule(Scheduler.ScheduleId.EVENT_UPLOAD, () -> {
            final EventLogStore.EventLogReader reader = store.newReader();
            final List<EventRecord> eventRecords = reader.readBatch(200);
            // An empty batch calls refresh and then cancel without making a request.
            if (eventRecords.size() > 0) {
                try {
                    JSONObject requestData = new JSONObject();
                    // The first record sets the app/user pair for the request. Records of other
                    // pairs are skipped here and appended again by acknowledge.
                    final String appId = eventRecords.get(0).getAppId();
                    final String openId = eventRecords.get(0).getOpenId();
                    requestData.put("app_id", appId);
                    requestData.put("openid", openId);
                    JSONArray eventList = new JSONArray();
                    for (EventRecord e : eventRecords) {
                        if (!TextUtils.equals(e.getAppId(), appId) || !TextUtils.equals(e.getOpenId(), openId)) {
                            continue;
                        }
                        // Each payload must be a JSON object string. Otherwise the JSONException
                        // below ends the run without an upload, and the same batch is read again
                        // next time.
                        eventList.put(new JSONObject(e.getPayload()));
                    }
                    requestData.put("event_list", eventList);
                    // Signing dereferences the upload target, so setTarget must be called
                    // before the first run.
                    HttpExecutor.executePost(ApiClient.baseUrl() + "/event/callback",
                            ApiClient.signCallback(target.appId, target.appSecret, openId),
                            requestData.toString().getBytes(), new HttpRequest.HttpCallback(TaskCallback.ExecType.Background) {
                                protected void onResult(JSONObject result) {
                                    try {
                                        // A reply without "status" throws; the batch then stays
                                        // unacknowledged and the run is cancelled.
                                        int status = result.getInt("status");
                                        if (status == 0) {
                                            // Commits the read position, so these records are not
                                            // sent again.
                                            reader.acknowledge(eventRecords, appId, openId);
                                            // pendingCount is read after acknowledge, so records
                                            // appended back are counted; its -1 result also leads
                                            // to refresh.
                                            if (queueSize() <= 0) {
                                                Scheduler.refresh(Scheduler.ScheduleId.EVENT_UPLOAD);
                                            }
                                        } else {
                                            String message = result.optString("msg");
                                            Log.w("DT", "Upload failure, status: " +
                                                    status + "; message: " + message);
                                        }
                                    } catch (JSONException je) {
                                        je.printStackTrace();
                                    }
                                    Scheduler.cancel(Scheduler.ScheduleId.EVENT_UPLOAD);
                                }

                                @Override
                                public void onFailure(int code, String reason) {
                                    // A transport failure leaves the read position unchanged, so
                                    // the next run retries the same records.
                                    Scheduler.backgroundHandler.post(() -> {
                                        Log.w("DT", "Failure, code: " + code + "reason: " + reason);
                                        Scheduler.cancel(Scheduler.ScheduleId.EVENT_UPLOAD);
                                    });
                                }

                                @Override
                                protected void onSuccess(Object o) {
                                    onResult((JSONObject) o);
                                }
                            }, new ResponseParser.JsonParser());
                    // Returns before the cancel below, because the HTTP callback does the cancel
                    // once a response or failure arrives.
                    return;
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
            else {
                Scheduler.refresh(Scheduler.ScheduleId.EVENT_UPLOAD);
            }
            Scheduler.cancel(Scheduler.ScheduleId.EVENT_UPLOAD);
        });
    }

    @Override
    public void dispatch(Object event) {
        // Runs on the background handler through post; events that are not EventRecords fail this
        // cast.
        store.append((EventRecord)event);
    }

    @Override
    protected int queueSize() {
        return store.pendingCount();
    }

    /**
     * Credentials used to sign each upload request; set as the dispatcher target through
     * setTarget.
     */
    public static class UploadTarget {
        public final String appId;
        public final String appSecret;
        public UploadTarget(String appId, String appSecret) {
            this.appId = appId;
            this.appSecret = appSecret;
        }
    }
}
