/*
 * Immutable description of one feed page request, tagged at construction with a key from a
 * process-wide counter.
 */
package com.valnezo.sdk.model.request;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One page of the trending feed or of a search. The key is unique to each request, so a reply can
 * be matched to the request still awaited.
 */
public class PageRequest {
    private static final AtomicInteger sequence = new AtomicInteger();

    public final String key;
    public final boolean trending;
    public final String query;
    public final int page;

    public PageRequest(boolean trending, String query, int page) {
        this.trending = trending;
        this.query = query;
        this.page = page;
        // For trending page 2 built as the fifth request the key is "trending/2#5"; the shared
        // atomic counter keeps keys distinct across threads.
        key = (trending ? "trending" : query) + "/" + page + "#" + sequence.incrementAndGet();
    }
}
