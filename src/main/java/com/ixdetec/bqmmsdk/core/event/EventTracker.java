/*
 * Records store analytics events by building BQMMEvent objects for counts and page-view durations
 * and posting them to the AsyncDispatcher base. dispatch then gives each event to
 * EventParamBuilder.saveEvent, which stores it in EventStore. The single instance is created when
 * the class loads, and its constructor schedules an EventUploadTask under STORE_EVENT_UPLOAD,
 * which later reads from that store. queueSize reports the number of events in the store, not an
 * in-memory queue.
 */
package com.ixdetec.bqmmsdk.core.event;

import com.valnezo.concurrent.Scheduler;
import com.valnezo.event.AsyncDispatcher;
import com.valnezo.event.EventUploader;
import com.ixdetec.bqmmsdk.core.EventStore;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventTracker extends AsyncDispatcher<BQMMEvent, EventUploader.UploadTarget> {
    public static final EventTracker instance = new EventTracker();

    /**
     * The titles of the store's keyboard and shop-page events.
     */
    public enum EventType {
        clickGIFButton, clickShopTab, clickTabAt, visitTimeOnKeyboard, openKeyboard, closeKeyboard,
        clickBackOnPackageDetailPage, clickBackButtonOnShopPage, clickSettingButtonOnShopPage,
        clickShopBanner, loadShopPageSuccess, loadShopPageFail, visitTimeOnShopPage
    }

    private static final EventParamBuilder paramBuilder = new EventParamBuilder();

    /**
     * Static map from page title to start time in milliseconds; a second start for the same title
     * overwrites the first.
     */
    private static final Map<String, Long> pageStartTimes = new HashMap<>();

    private EventTracker() {
        Scheduler.schedule(Scheduler.ScheduleId.STORE_EVENT_UPLOAD, new EventUploadTask(this));
    }

    /**
     * The param map is serialised to a JSON string; with a null map the event has no param at all.
     */
    private static BQMMEvent createEvent(String title, String eventType, String timeStamp, HashMap<String, ?> paramMap) {
        BQMMEvent event = new BQMMEvent();
        event.setEvent_title(title);
        event.setEvent_type(eventType);
        event.setTimestamp(timeStamp);
        if (paramMap != null) {
            event.setEvent_param(new JSONObject(paramMap).toString());
        }
        return event;
    }

    /**
     * With a start of 1000 and an end of 4500, the event gets duration 3500 and timestamp "4500".
     * With no recorded start nothing is posted. The entry is removed, so a repeated end call is
     * ignored.
     */
    public static void trackPageViewEnd(String eventTitle) {
        Long start = pageStartTimes.get(eventTitle);
        if (start == null || start == -1) {
            return;
        }
        long end = System.currentTimeMillis();
        long duration = end - start;
        HashMap<String, Object> map = new HashMap<>(1);
        map.put("duration", duration);
        BQMMEvent event = createEvent(eventTitle, "pageView", end + "", map);
        pageStartTimes.remove(eventTitle);
        instance.post(event);
    }

    public static void trackPageViewStart(String eventTitle) {
        pageStartTimes.put(eventTitle, System.currentTimeMillis());
    }

    public static void trackEvent(String eventTitle) {
        trackCountEvent(eventTitle, new BQMMEventParam());
    }

    public static void trackCountEvent(String eventTitle, BQMMEventParam eventParam) {
        // Overwrites the caller's count with 1, so every count event reports exactly one
        // occurrence, and the passed object is changed.
        eventParam.setCount(1);
        BQMMEvent event = createEvent(eventTitle, "count", System.currentTimeMillis() + "", EventParamBuilder.buildParams(eventParam));
        instance.post(event);
    }

    @Override
    public void dispatch(Object data) {
        BQMMEvent event = (BQMMEvent) data;
        paramBuilder.saveEvent(event);
    }

    @Override
    protected int queueSize() {
        // The store's event count is narrowed to int.
        return (int) EventStore.getInstance().getEventCount();
    }

}
