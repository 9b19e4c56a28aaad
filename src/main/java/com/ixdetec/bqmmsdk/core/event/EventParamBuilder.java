/*
 * Turns a BQMMEventParam into a map that holds only the fields that are set, and stores finished
 * events after stamping them with the current open id. EventTracker calls buildParams when it
 * builds count events and calls saveEvent from its dispatch. saveEvent is asynchronous: the event
 * is stamped and inserted into EventStore only when the API client runs the pending request with
 * an identity. So the event is not yet stored when saveEvent returns.
 */
package com.ixdetec.bqmmsdk.core.event;

import android.text.TextUtils;

import com.valnezo.api.ApiClient;
import com.valnezo.api.http.Identity;
import com.valnezo.api.http.PendingRequest;
import com.valnezo.sdk.callback.Callback;
import com.valnezo.sdk.ValnezoSdkCore;
import com.ixdetec.bqmmsdk.core.EventStore;
import com.ixdetec.sop.api.models.open.forms.BQMMEvent;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.util.HashMap;

public class EventParamBuilder {
    /**
     * Only null and "" count as blank; a string of spaces is kept.
     */
    private static boolean isBlank(String s) {
        return s == null || s.equals("");
    }

    /**
     * Collects the set fields of the given parameter object; unset numbers are -1, unset strings blank or null.
     */
    public static HashMap<String, ?> buildParams(BQMMEventParam eventParam) {
        // Each field is added only if set, so an unset field is absent from the map rather than
        // null or -1.
        HashMap<String, Object> wxParams = new HashMap<String, Object>();
        try {
            // Index, promotion and count are skipped only when exactly -1; a value of -2 would
            // still be sent.
            if (eventParam.getIndex() != -1) {
                wxParams.put("index", eventParam.getIndex());
            }
            if (!isBlank(eventParam.getDuration())) {
                wxParams.put("duration", eventParam.getDuration());
            }
            if (!isBlank(eventParam.getEmojiCode())) {
                wxParams.put("emojiCode", eventParam.getEmojiCode());
            }
            if (!isBlank(eventParam.getEmojiId())) {
                wxParams.put("emojiId", eventParam.getEmojiId());
            }
            if (!isBlank(eventParam.getIsNew())) {
                wxParams.put("isNew", eventParam.getIsNew());
            }
            if (!isBlank(eventParam.getPackageId())) {
                wxParams.put("packageId", eventParam.getPackageId());
            }
            if (eventParam.getPromotion() != -1) {
                wxParams.put("promotion", eventParam.getPromotion());
            }
            if (!isBlank(eventParam.getCategoryId())) {
                wxParams.put("categoryId", eventParam.getCategoryId());
            }
            if (!isBlank(eventParam.getUnicodeString())) {
                wxParams.put("unicodeString", eventParam.getUnicodeString());
            }
            if (!isBlank(eventParam.getKeyword())) {
                wxParams.put("keyword", eventParam.getKeyword());
            }
            if (!isBlank(eventParam.getGifId())) {
                wxParams.put("gifId", eventParam.getGifId());
            }
            if (eventParam.getCount() != -1) {
                wxParams.put("count", eventParam.getCount());
            }
            // Uses the same null-or-empty rule as isBlank, but under the key "session_id".
            if (!TextUtils.isEmpty(eventParam.getSessionId())) {
                wxParams.put("session_id", eventParam.getSessionId());
            }
            // Play time and fullscreen use "> -1", so every negative value is left out, unlike the
            // exact -1 test above.
            if (eventParam.getPlayTime() > -1) {
                wxParams.put("play_time", eventParam.getPlayTime());
            }
            if (eventParam.getFullscreen() > -1) {
                wxParams.put("fullScreen", eventParam.getFullscreen());
            }
            // Video detail url, url and type are checked only for null, so an empty string is
            // still added.
            if (eventParam.getVideoDetailUrl() != null) {
                wxParams.put("video_detail_url", eventParam.getVideoDetailUrl());
            }
            if (eventParam.getUrl() != null) {
                wxParams.put("url", eventParam.getUrl());
            }
            if (eventParam.getType() != null) {
                wxParams.put("type", eventParam.getType());
            }
        } catch (Exception e) {
            // If a getter throws, including when eventParam is null, the map built so far is
            // returned; a null eventParam gives an empty map.
            e.printStackTrace();
        }
        return wxParams;
    }

    /**
     * Sets the current open id on the event and stores it in the event store.
     */
    public void saveEvent(final BQMMEvent event) {
        ValnezoSdkCore.getApiClient().obtainMessage(0, new PendingRequest<Callback>(null) {
            @Override
            protected void handle(Identity identity, Callback callback) {
                // Assumes the identity supplied by the API client is an OpenIdentity; any other
                // type throws ClassCastException here and the event is not stored.
                ApiClient.OpenIdentity openIdentity = (ApiClient.OpenIdentity) identity;
                event.setOpen_id(openIdentity.openId);
                EventStore.getInstance().insertEvent(event);
            }
        }).sendToTarget();
    }
}
