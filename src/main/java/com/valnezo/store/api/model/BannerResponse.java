package com.valnezo.store.api.model;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;

import java.util.List;

/**
 * The store index: the packages the banner shows.
 */
public class BannerResponse {
    public final List<EmojiPackage> packages;

    public BannerResponse(List<EmojiPackage> packages) {
        this.packages = packages;
    }
}
