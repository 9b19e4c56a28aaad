/*
 * The server-specific part of request handling: where to send, how to sign a request, and how to
 * get the identity that signing needs.
 */
package com.valnezo.api.http;

import java.util.Map;

/**
 * What a RequestHandler needs from its server: the base URL, how to sign a request for an
 * identity, and how to obtain that identity.
 */
public interface RequestContract {
    String getBaseUrl();

    /**
     * Returns the parameters to send for the path and identity given.
     */
    Map<String, String> signRequest(String relPath, Identity identity, Map<String, String> params);

    void authorize(IdentityCallback callback);
}
