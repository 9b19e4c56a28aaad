/*
 * An immutable tagged union: each public constructor fills one kind of row and leaves the other
 * fields null, so readers tell the kind by which field is non-null. An ad row carries both its
 * slot and its data.
 */
package com.valnezo.store.view.item;

import com.valnezo.ads.source.AdData;
import com.valnezo.api.data.entity.CategoryItem;
import com.valnezo.core.api.model.ad.AdSlot;

/**
 * One row of a store category: a package (its index in the category), a promotion item or an
 * ad.
 */
public class ListItem {
    /**
     * Boxed so that null can mean the row is not a package; the int constructor autoboxes the
     * index.
     */
    public final Integer packageIndex;
    public final CategoryItem categoryItem;
    public final AdSlot adConfig;
    public final AdData adData;

    public ListItem(int packageIndex) {
        this(packageIndex, null, null, null);
    }

    public ListItem(CategoryItem categoryItem) {
        this(null, categoryItem, null, null);
    }

    public ListItem(AdSlot adConfig, AdData adData) {
        this(null, null, adConfig, adData);
    }

    private ListItem(Integer packageIndex, CategoryItem categoryItem, AdSlot adConfig, AdData adData) {
        this.packageIndex = packageIndex;
        this.categoryItem = categoryItem;
        this.adConfig = adConfig;
        this.adData = adData;
    }
}
