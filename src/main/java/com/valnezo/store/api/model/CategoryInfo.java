package com.valnezo.store.api.model;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;

import java.util.List;

/**
 * One store category: its name and packages.
 */
public class CategoryInfo {
    public final String name;
    public final List<EmojiPackage> packages;

    public CategoryInfo(String name, List<EmojiPackage> packages) {
        this.name = name;
        this.packages = packages;
    }
}
