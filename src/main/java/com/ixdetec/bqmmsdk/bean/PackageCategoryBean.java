/*
 * Plain holder for one store-list category, pairing a name with its packages; nothing here checks
 * or copies the values it is given.
 */
package com.ixdetec.bqmmsdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of the store list: its name and its packages.
 */
public class PackageCategoryBean {
    private String categoryName;
    /**
     * Starts as an empty list, so the getter returns null only after setEmojiPackages is given
     * null. The getter hands out the live list, not a copy.
     */
    private List<EmojiPackage> emojiPackages = new ArrayList<>();

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public List<EmojiPackage> getEmojiPackages() {
        return emojiPackages;
    }

    public void setEmojiPackages(List<EmojiPackage> emojiPackages) {
        this.emojiPackages = emojiPackages;
    }
}
