/*
 * Copies store API replies into the beans the store screens use. It takes only the packages of a
 * banner reply, and only the name and packages of each category.
 */
package com.ixdetec.bqmmsdk.util;

import android.content.Context;

import com.ixdetec.bqmmsdk.bean.AdBannerInfoBean;
import com.ixdetec.bqmmsdk.bean.PackageCategoryBean;
import com.valnezo.store.api.model.BannerResponse;
import com.valnezo.store.api.model.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns store API replies into the beans the store screens show.
 */
public class BeanConverter {
    public static AdBannerInfoBean toBannerInfo(Context context, BannerResponse response) {
        AdBannerInfoBean bean = new AdBannerInfoBean();
        // response.packages must not be null, because addAll throws a NullPointerException on
        // null.
        bean.getEmojiPackages().addAll(response.packages);
        return bean;
    }

    /**
     * A new list, which the caller may change.
     */
    public static List<PackageCategoryBean> toCategories(Context context, List<CategoryInfo> categories) {
        List<PackageCategoryBean> beans = new ArrayList<>();
        // An empty list in gives an empty list out; otherwise there is one bean per category, in
        // the same order.
        for (CategoryInfo category : categories) {
            PackageCategoryBean bean = new PackageCategoryBean();
            bean.setCategoryName(category.name);
            bean.setEmojiPackages(category.packages);
            beans.add(bean);
        }
        return beans;
    }
}
