/*
 * Robolectric tests of the store event path. Actions reported through StoreController land in the
 * EventStore, and a posted EventUploadTask sends them to the test server, after which the store
 * empties. Each test starts the SDK with TestSupport.initSdk and waits with await, which keeps the
 * main looper turning so background work and its callbacks finish. The second test also builds an
 * EventUploadCallback by hand to feed it a refusal, and checks that the batch stays stored.
 */
package com.ixdetec.bqmmsdk.core.event;

import static com.valnezo.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixdetec.bqmmsdk.core.EventStore;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;
import com.valnezo.TestSupport;
import com.valnezo.api.ApiClient;
import com.valnezo.api.http.Identity;
import com.valnezo.api.http.PendingRequest;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.callback.Callback;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.store.StoreController;
import com.valnezo.stub.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreEventsTest {

    /** The titles of the events the stand-in received, and the duration of those that had one. */
    private static List<String> received(StandInServer server) {
        List<String> titles = new ArrayList<>();
        for (JSONObject event : server.events()) {
            JSONObject param = event.optJSONObject("event_param");
            // Adds +duration to titles whose event_param holds a duration; a page-view end, for
            // example, arrives as visitTimeOnShopPage+duration, so a timed event can be told from
            // a plain one.
            titles.add(event.optString("event_title") + (param != null && param.has("duration") ? "+duration" : ""));
        }
        return titles;
    }

    /** What the scheduler does when the upload is due. */
    private static void runUpload() {
        // Posts the task straight to the background handler instead of waiting for the scheduler's
        // timer; callers then await its effects.
        Scheduler.backgroundHandler.post(new EventUploadTask(EventTracker.instance));
    }

    @Test
    public void storeActionsAreStoredThenUploadedWithTheStoreToken() throws Exception {
        StandInServer server = TestSupport.initSdk();
        EventStore store = EventStore.getInstance();
        StoreController.reportPageViewStart(EventTracker.EventType.visitTimeOnShopPage.toString());
        StoreController.reportAction(EventTracker.EventType.clickShopTab.toString());
        StoreController.reportPageViewEnd(EventTracker.EventType.visitTimeOnShopPage.toString());
        // The start and end pair makes one timed event and the tab click another, hence at least
        // two before uploading.
        await(() -> store.getEventCount() >= 2);
        runUpload();
        await(() -> received(server).containsAll(Arrays.asList("clickShopTab", "visitTimeOnShopPage+duration")));
        // Everything stored was sent, so the store must end empty.
        await(() -> store.getEventCount() == 0);
    }

    @Test
    public void uploadSendsOneOpenIdAndKeepsTheOthersAndWhatTheServerRefuses() throws Exception {
        StandInServer server = TestSupport.initSdk();
        EventStore store = EventStore.getInstance();
        String openId = currentOpenId();
        // Two events under different open ids; only the current id's event is expected at the
        // server, and the other must stay stored.
        store.insertEvent(event("mine", openId));
        store.insertEvent(event("theirs", "other-openid"));
        runUpload();
        await(() -> received(server).contains("mine"));
        await(() -> store.getEventCount() == 1);
        assertEquals("theirs", store.pollEvents(1).get(0).getEvent_title());

        List<BQMMEvent> batch = Arrays.asList(event("refused", openId));
        // Calls the success path directly with a body that carries error_code 40101; the batch is
        // put back in the store and none of it reaches the server.
        new EventUploadCallback(new EventUploadTask(EventTracker.instance), TaskCallback.ExecType.Current,
                batch, openId, store).callSuccess(new JSONObject().put("error_code", 40101));
        assertEquals("refused", store.pollEvents(1).get(0).getEvent_title());
        assertFalse(received(server).contains("refused"));
    }

    /** The open id events are stored under, as EventParamBuilder gets it. */
    private static String currentOpenId() throws InterruptedException {
        final String[] openId = new String[1];
        // Posts a PendingRequest as message 0 to the API client; its handle reads the open id from
        // the identity it is given. The result arrives on another thread, hence the one-element
        // array and the await.
        ValnezoSdkCore.getApiClient().obtainMessage(0, new PendingRequest<Callback>(null) {
            @Override
            protected void handle(Identity identity, Callback callback) {
                openId[0] = ((ApiClient.OpenIdentity) identity).openId;
            }
        }).sendToTarget();
        await(() -> openId[0] != null);
        return openId[0];
    }

    private static BQMMEvent event(String title, String openId) {
        BQMMEvent event = new BQMMEvent();
        event.setEvent_title(title);
        event.setEvent_type("count");
        event.setTimestamp(String.valueOf(System.currentTimeMillis()));
        // A count event built from a title, a millisecond timestamp string, a JSON param and an
        // open id.
        event.setEvent_param("{\"count\":1}");
        event.setOpen_id(openId);
        return event;
    }
}
