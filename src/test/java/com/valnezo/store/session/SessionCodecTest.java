/*
 * Checks SessionCodec round trips: encode prefixes the text with "@@", and decode recovers both
 * content and session id, even for content longer than a three-digit length header allows. Strings
 * that do not parse come back whole as content, with a null session.
 */
package com.valnezo.store.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SessionCodecTest {

    @Test
    public void encodeThenDecodeGivesContentAndSession() {
        String encoded = new SessionCodec("hello sticker", "s-42").encode();
        assertTrue(encoded.startsWith("@@"));
        SessionCodec decoded = SessionCodec.decode(encoded);
        assertEquals("hello sticker", decoded.content);
        assertEquals("s-42", decoded.sessionId);

        // Content too long for the three-digit length header still decodes whole.
        String longContent = new String(new char[5000]).replace('\0', 'x');
        assertEquals(longContent, SessionCodec.decode(new SessionCodec(longContent, "s-42").encode()).content);
    }

    @Test
    public void plainOrBrokenStringsPassThroughAsContent() {
        assertEquals("circle", SessionCodec.decode("circle").content);
        assertNull(SessionCodec.decode("circle").sessionId);
        assertEquals("@x", SessionCodec.decode("@x").content);
        // Starts with the prefix but does not decode, so it is returned unchanged as content.
        assertEquals("@@not-cipher", SessionCodec.decode("@@not-cipher").content);
    }
}
