package com.valnezo.event;

import static com.valnezo.TestSupport.await;
import static org.junit.Assert.assertEquals;

import com.valnezo.TestSupport;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.stub.StandInServer;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventUploaderTest {

    @Test
    public void trackedEventIsLoggedUploadedAndAcknowledged() throws Exception {
        StandInServer server = TestSupport.initSdk();
        HashMap<String, Object> params = new HashMap<>();
        params.put("gif_id", "gf01");
        ValnezoSdkCore.getApiClient().trackEvent("gifDetail", "count", params);

        // Logged before the first scheduler tick, which the clock reaches only in await.
        for (int i = 0; i < 500 && EventUploader.instance.queueSize() < 1; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, EventUploader.instance.queueSize());
        // The first tick uploads the log.
        await(() -> server.count("/vendor/event/callback") > 0 && EventUploader.instance.queueSize() == 0);
        List<JSONObject> events = server.events();
        assertEquals(1, events.size());
        assertEquals("gifDetail", events.get(0).getString("event_title"));
        // The second argument of trackEvent, "count", is expected to show up as the count key of
        // event_params with the value 1.
        assertEquals(1, events.get(0).getJSONObject("event_params").getInt("count"));
    }
}
