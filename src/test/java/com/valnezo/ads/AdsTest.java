/*
 * Robolectric tests of the ad path against the test server. ask() posts one ad request for an
 * event and waits for its single answer. awaitAdConfig() starts the SDK and polls until the store
 * banner returns data, and reported() scans uploaded events for a platform report. setUp runs
 * awaitAdConfig before every test and clears AdManager.lastShowTimes, so an impression in one test
 * cannot put the next test inside its interval. The tests cover slot choice and error codes, the
 * reports and the page a click opens, the store-open dialog with its countdown button, and config
 * parsing.
 */
package com.valnezo.ads;

import static com.valnezo.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valnezo.TestSupport;
import com.valnezo.ads.source.AdData;
import com.valnezo.api.ConfigResponse;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.core.api.model.ad.AdSlot;
import com.valnezo.core.api.model.ad.AdSlotType;
import com.valnezo.core.api.model.ad.AdSlotType.Event;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.activity.DTWebViewActivity;
import com.valnezo.sdk.widget.overlay.button.CountdownCloseButton;
import com.valnezo.stub.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private StandInServer server;

    /** One answer of dispatchRequest. */
    static final class Answer implements AdCallback {
        /**
         * done is written last in both callbacks and is volatile, so once await sees it the other
         * fields are visible too.
         */
        volatile boolean done;
        volatile AdData data;
        volatile AdSlot slot;
        /**
         * Stays 0 on success; failures carry codes such as 404 and 400, which the tests compare.
         */
        volatile int code;

        @Override
        public void onSuccess(AdData data, AdSlot slot) {
            this.data = data;
            this.slot = slot;
            done = true;
        }

        @Override
        public void onFailure(int code, String reason) {
            this.code = code;
            done = true;
        }
    }

    static Answer ask(Event event) throws InterruptedException {
        Answer answer = new Answer();
        ValnezoSdkCore.dispatchRequest(event, answer);
        // Waits on done rather than on data, since a failure leaves data null.
        await(() -> answer.done);
        return answer;
    }

    /** The SDK once its ad config has arrived (after sign-in; until then events fail). */
    public static StandInServer awaitAdConfig() throws Exception {
        StandInServer server = TestSupport.initSdk();
        // The SDK's init fetches the config.
        await(() -> server.count("/vendor/ad/platform/promotion/config") > 0);
        // A separate 20 s limit: past it the loop stops and the server is returned even without a
        // banner, leaving the test's own assertions to fail.
        long deadline = System.currentTimeMillis() + 20000;
        // Each pass sends a new request and awaits its answer, so the loop also drives the looper
        // while sign-in completes.
        while (ask(Event.STORE_BANNER).data == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        return server;
    }

    /** Waits until an uploaded event has the title and the param value. */
    public static void awaitEvent(StandInServer server, String title, String key, String value)
            throws InterruptedException {
        // Upload on every tick, not once in two hours.
        Scheduler.scheduleDelayed(Scheduler.ScheduleId.EVENT_UPLOAD, 0);
        await(() -> {
            for (JSONObject e : server.events()) {
                // Reads event_params, and compares through optString, so a numeric 3 in the event
                // matches "3".
                JSONObject p = e.optJSONObject("event_params");
                if (p != null && title.equals(e.optString("event_title"))
                        && value.equals(p.optString(key))) return true;
            }
            return false;
        });
    }

    @Before
    public void setUp() throws Exception {
        server = awaitAdConfig();
        AdManager.lastShowTimes.clear();
    }

    private boolean reported(String space, int logType, String url) {
        for (JSONObject e : server.events()) {
            // Matches on the title, the ad space, the log type as a string (0 after an impression
            // and 1 after a click in these tests) and the exact URL.
            if ("ad_platform_event".equals(e.optString("event_title"))
                    && space.equals(e.optString("ad_space"))
                    && String.valueOf(logType).equals(e.optString("log_type"))
                    && url.equals(e.optString("platform_event_url"))) return true;
        }
        return false;
    }

    /** The highest-priority platform's ad; 404 without a slot; 400 within the interval. */
    @Test
    public void dispatchRequestAnswersTheBestAdOfTheSlots() throws Exception {
        // A snapshot of the request count, so the later check proves this ask made a new request
        // whatever earlier tests did.
        int tuiaAsked = server.count("/tuia/index/activity");
        Answer feed = ask(Event.QUARTER_TRENDING);
        // The answer comes from BXM even though the TUIA endpoint was also hit, so both platforms
        // are asked before the best is chosen.
        assertEquals(AdSlot.AdPlatform.BXM, feed.slot.platform);
        assertTrue(feed.data.imageUrl.endsWith("/img/ad_banner.png"));
        assertTrue(server.count("/tuia/index/activity") > tuiaAsked);

        // This event has no slot in the server's config, so the answer is a failure with 404.
        assertEquals(404, ask(Event.KEYBOARD_TAB_EMOJI).code);

        Answer open = ask(Event.STORE_OPEN);
        assertEquals(AdSlot.AdPlatform.TUIA, open.slot.platform);
        // The slot's interval is 600000 ms, which is ten minutes.
        assertEquals(600000L, open.slot.interval);
        // Recording the impression starts that interval, so an immediate second ask for the same
        // event fails with 400, while the banner event is not affected.
        ValnezoSdkCore.reportAdImpression(Event.STORE_OPEN, open.slot, open.data);
        assertEquals(400, ask(Event.STORE_OPEN).code);
        assertTrue(ask(Event.STORE_BANNER).data != null);
    }

    /** Impression and click reach the platform's report URLs and the event callback. */
    @Test
    public void reportsReachThePlatformAndTheEventCallback() throws Exception {
        Answer open = ask(Event.STORE_OPEN);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Impression, then click; each is sent to the platform's URL and also uploaded as an
        // ad_platform_event.
        ValnezoSdkCore.reportAdImpression(Event.STORE_OPEN, open.slot, open.data);
        ValnezoSdkCore.handleAdClick(activity, Event.STORE_OPEN, open.slot, open.data);
        await(() -> reported("store_open", 0, open.data.exposureUrl)
                && reported("store_open", 1, open.data.clickUrl));
        assertTrue(server.count("/tuia/report/exposure") > 0);
        assertTrue(server.count("/tuia/report/click") > 0);

        // The click opens DTWebViewActivity with the ad's targetUrl in the url extra.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(DTWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(open.data.targetUrl, page.getStringExtra("url"));
    }

    /** The store-open ad full screen with the countdown; the impression; a tap opens it. */
    @Test
    public void storeOpenHandlerShowsTheAdWithACountdown() throws Exception {
        Answer open = ask(Event.STORE_OPEN);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdSlotType.Handler handler = open.slot.getHandler();
        assertTrue(handler.canShow(activity, open.slot, open.data));
        handler.show(activity, open.slot, open.data);
        // The dialog appears asynchronously, so the test waits for it instead of checking right
        // after show().
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Layout path: the content frame, its first child, then the image at index 0 and the
        // countdown button at index 1; a change to the dialog's layout breaks these casts.
        ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
        root = (ViewGroup) root.getChildAt(0);
        ImageView image = (ImageView) root.getChildAt(0);
        CountdownCloseButton close = (CountdownCloseButton) root.getChildAt(1);
        // The label holds the seconds left in parentheses; allowing 4 or 5 lets one tick pass
        // before the check.
        assertTrue(close.getText().toString().matches("跳过\\([45]\\)"));
        await(() -> reported("store_open", 0, open.data.exposureUrl));

        // Tapping the image opens the web page, dismisses the dialog and reports a click.
        image.performClick();
        assertEquals(DTWebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!dialog.isShowing());
        await(() -> reported("store_open", 1, open.data.clickUrl));

        // Checks the label right after startCountdown(1), with no waiting, and expects the closing
        // text rather than a count.
        CountdownCloseButton ended = new CountdownCloseButton(activity);
        ended.setOverlay(true);
        ended.startCountdown(1);
        assertEquals("关闭", ended.getText().toString());
    }

    /** The config: events by code, slots by platform; unknown codes and platforms are skipped. */
    @Test
    public void configParsingKeepsKnownEventsAndPlatforms() throws Exception {
        // Of the two slots only the bxm one is kept, and the unknown space is dropped, so the map
        // has one entry.
        ConfigResponse response = ConfigResponse.parse("{\"status\":0,\"data\":["
                + "{\"ad_space\":\"store_banner\",\"slots\":[{\"platform\":\"bxm\",\"adslot_id\":\"b\","
                + "\"priority\":2,\"interval\":5000,\"position\":3},{\"platform\":\"other\"}]},"
                + "{\"ad_space\":\"elsewhere\",\"slots\":[]}]}", AdSlotType.CONFIG_PARSER);
        // data is loosely typed; with this parser it is a HashMap keyed by Event.
        HashMap<?, ?> map = (HashMap<?, ?>) response.data;
        assertEquals(1, map.size());
        AdSlotType banner = (AdSlotType) map.get(Event.STORE_BANNER);
        assertEquals(1, banner.slots.size());
        AdSlot slot = banner.slots.get(AdSlot.AdPlatform.BXM);
        assertEquals("b", slot.slotId);
        assertEquals(5000L, slot.interval);
        assertEquals(3, slot.position);
        // A non-zero status makes parse return null instead of an empty response.
        assertNull(ConfigResponse.parse("{\"status\":1,\"data\":[]}", AdSlotType.CONFIG_PARSER));
    }
}
