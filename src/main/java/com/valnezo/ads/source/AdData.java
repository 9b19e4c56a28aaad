/*
 * Immutable value holding one ad's four URLs, all set once in the constructor.
 */
package com.valnezo.ads.source;

/**
 * One ad from a platform: its image, its landing page, and the platform's exposure and click
 * report URLs (null when the platform has none).
 */
public class AdData {
    /**
     * InterstitialHandler will not show an ad whose imageUrl is null.
     */
    public final String imageUrl;
    public final String targetUrl;
    public final String exposureUrl;
    public final String clickUrl;

    public AdData(String imageUrl, String targetUrl, String exposureUrl, String clickUrl) {
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        this.exposureUrl = exposureUrl;
        this.clickUrl = clickUrl;
    }
}
