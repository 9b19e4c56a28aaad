package com.valnezo.store.session;

import com.valnezo.util.JsonWrapper;
import com.valnezo.sdk.codec.tripledes.TripleDesUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairs a content string with an optional session id. encode and decode wrap both in a
 * "@@"-prefixed encrypted string, for content of up to 0xFFF characters.
 */
public class SessionCodec {
    public final String content;
    public final String sessionId;

    public SessionCodec(String content, String sessionId) {
        this.content = content;
        this.sessionId = sessionId;
    }

    public static SessionCodec decode(String encryptedSession) {
        // Input that does not start with "@@" passes through unchanged as content, with a null
        // session id.
        if (encryptedSession.isEmpty() || encryptedSession.charAt(0) != '@') {
            return new SessionCodec(encryptedSession, null);
        }
        boolean sessionInvalid = true;
        if (encryptedSession.length() > 1 && encryptedSession.charAt(1) == '@') {
            sessionInvalid = false;
        }
        if (sessionInvalid) {
            return new SessionCodec(encryptedSession, null);
        }
        try {
            // Layout: 3 hex digits of content length, the content, then the session json
            String clear = TripleDesUtil.decrypt(encryptedSession.substring(2));
            int offset = 0;
            // The length header is three hex digits. For example, "01A" means the next 26
            // characters are content and the rest is session json.
            int length = Integer.parseInt(clear.substring(offset, offset + 3), 16);
            offset += 3;
            String content = clear.substring(offset, offset + length);
            offset += length;
            JsonWrapper sessionJson = JsonWrapper.fromJson(clear.substring(offset));
            String sessionId = null;
            if (sessionJson != null) {
                sessionId = sessionJson.getString("session_id");
            }
            return new SessionCodec(content, sessionId);
        } catch (Exception e) {
            e.printStackTrace();
            return new SessionCodec(encryptedSession, null);
        }
    }

    private JSONObject buildSessionJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("session_id", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String encode() {
        // The header holds at most three hex digits, so longer content goes out plain, as decode
        // passes it through.
        if (content.length() > 0xFFF) {
            return content;
        }
        try {
            // A content length of 26 is written as "01A", which is the three-digit header decode
            // reads back.
            String clearSession = String.format(Locale.ENGLISH, "%03X%s%s", content.length(), content, buildSessionJson());
            return "@@" + TripleDesUtil.encrypt(clearSession);
        } catch (Exception e) {
            e.printStackTrace();
            // If encryption fails, the plain content is returned and the session id is lost.
            return content;
        }
    }
}
