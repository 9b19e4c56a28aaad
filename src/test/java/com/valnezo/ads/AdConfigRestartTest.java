/*
 * Checks that ads are still answered when the SDK starts with a recent config-fetch time already
 * stored. It writes that time, one minute in the past, into the schedule's preferences file
 * through AlarmScheduler with a lambda key. Then it waits for the ad config and asks for a store
 * banner.
 */
package com.valnezo.ads;

import static org.junit.Assert.assertNotNull;

import com.valnezo.core.api.model.ad.AdSlotType.Event;
import com.valnezo.util.AlarmScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdConfigRestartTest {

    /** A new process within two hours of the last config fetch still gets the config and its ads. */
    @Test
    public void aRestartSoonAfterAFetchStillAnswersAds() throws Exception {
        // The scheduler's time of the config fetch, kept by the previous process.
        new AlarmScheduler("valnezo.api.plus.SCHEDULE", RuntimeEnvironment.getApplication())
                .putLong(() -> "suc-C_sna", System.currentTimeMillis() - 60000);
        AdsTest.awaitAdConfig();
        assertNotNull(AdsTest.ask(Event.STORE_BANNER).data);
    }
}
