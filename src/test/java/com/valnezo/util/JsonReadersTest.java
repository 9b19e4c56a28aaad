/*
 * Checks the JSON reading layer on literal strings: the JsonWrapper accessors, the STRING field
 * parser, the access-token parser and the ApiResponse envelope with its data read by
 * EmojiList.CREATOR. Each test builds its own input inline, so no state or call order links the
 * tests. Together they pin down that JSON null, missing keys and unreadable input come back as
 * null or as a status of -1 rather than as an exception.
 */
package com.valnezo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valnezo.api.ApiResponse;
import com.valnezo.core.data.json.JsonFieldParser;
import com.valnezo.store.data.entity.AccessToken;
import com.valnezo.store.json.AccessTokenParser;
import com.valnezo.store.model.emoji.EmojiList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JsonReadersTest {

    @Test
    public void wrapperAndStringParserTreatNullAsAbsent() throws Exception {
        JsonWrapper json = JsonWrapper.fromJson("{\"a\":{\"b\":\"x\"},\"n\":null,\"t\":true}");
        assertEquals("x", json.getNested("a", "b"));
        // A missing middle key ("c") is expected to end the nested lookup with null rather than
        // throw.
        assertNull(json.getNested("a", "c", "d"));
        assertNull(json.getString("n"));
        assertEquals(7, json.optInt("missing", 7));
        // Text that is not JSON is expected to give a null wrapper instead of an exception.
        assertNull(JsonWrapper.fromJson("not json"));
        // The STRING parser is expected to give the text form of a non-string value, so boolean
        // true reads as "true", while a JSON null reads as null.
        assertEquals("true", JsonFieldParser.STRING.constructObjectFromJSONObject(json.json, "t"));
        assertNull(JsonFieldParser.STRING.constructObjectFromJSONObject(json.json, "n"));
    }

    @Test
    public void accessTokenNeedsTokenAndLifetime() throws Exception {
        AccessTokenParser parser = new AccessTokenParser();
        AccessToken token = (AccessToken) parser.constructFromObject(
                new JSONObject("{\"data\":{\"access_token\":\"t1\",\"expires_in\":60}}"), "data");
        assertEquals("t1", token.token);
        assertEquals(60, token.expiresIn);
        // An access_token that is present but empty is expected to reject the whole object, just
        // as a missing expires_in does on the next check.
        assertNull(parser.constructFromObject(
                new JSONObject("{\"data\":{\"access_token\":\"\",\"expires_in\":60}}"), "data"));
        assertNull(parser.constructFromObject(new JSONObject("{\"data\":{\"access_token\":\"t1\"}}"), "data"));
    }

    @Test
    public void envelopeStatusMessageAndData() throws Exception {
        ApiResponse<EmojiList> ok = new ApiResponse<>("{\"status\":0,\"msg\":\"fine\",\"data\":["
                + "{\"emoji_type\":\"gif\",\"emoji\":{\"guid\":\"g1\"}},"
                + "{\"emoji_type\":\"video\",\"emoji\":{\"guid\":\"v1\"}},"
                + "{\"emoji_type\":\"emoji\"}]}", EmojiList.CREATOR);
        assertEquals(0, ok.getStatus());
        assertEquals("fine", ok.getMessage());
        // Unknown types and items without an emoji are dropped.
        assertEquals(1, ok.getData().size());
        assertEquals("g1", ok.getData().getFirst().emoji.getId());
        // toJson is expected to write defaults for the fields the input lacked: width, height and
        // classify as 0 and fsize as -1.
        assertEquals(new JSONArray("[{\"emoji_type\":\"gif\",\"emoji\":{\"guid\":\"g1\",\"width\":0,"
                + "\"height\":0,\"classify\":0,\"fsize\":-1}}]").toString(), ok.getData().toJson().toString());

        // A status of -1 is expected both when the status field is missing and when the body is
        // not JSON at all.
        assertEquals(-1, new ApiResponse<>("{\"msg\":\"no status\"}", JsonFieldParser.STRING).getStatus());
        assertEquals(-1, new ApiResponse<>("<html>", JsonFieldParser.STRING).getStatus());
        // Even with status 0 in the body, a data parser that throws is expected to turn the whole
        // response into status -1.
        ApiResponse<String> badData = new ApiResponse<>("{\"status\":0,\"data\":1}",
                (JsonFieldParser<String>) (object, field) -> {
                    throw new IllegalStateException("unreadable");
                });
        assertEquals(-1, badData.getStatus());
    }
}
