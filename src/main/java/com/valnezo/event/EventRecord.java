/*
 * An immutable record of one event, whose payload is kept as a JSON string and not parsed.
 */
package com.valnezo.event;

/**
 * One logged event: the app and user it belongs to and its JSON payload.
 */
public class EventRecord {
    private final String appId;
    private final String openId;
    private final String payload;

    /**
     * Nothing is checked here, so any field is null if the caller passes null.
     */
    public EventRecord(String appId, String openId, String payload) {
        this.appId = appId;
        this.openId = openId;
        this.payload = payload;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPayload() {
        return payload;
    }
}
