/*
 * Maps the keyboard's package list to pages and tab views. getItem picks a fragment by the
 * package's tab type and hands it its data, and createTabView makes the matching tab. Callers set
 * the packages, face and preload data and the listener before the pager asks for pages. Tab ads
 * arrive from other threads and are stored on the main thread. They take effect because every data
 * change rebuilds all pages. The set of reported ads lives here, so it outlasts the pages that are
 * recreated.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.core.StoreManager;
import com.ixdetec.bqmmsdk.emoji.source.SdkOptions;
import com.ixdetec.bqmmsdk.ui.keyboard.CollectionFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.EmojiDataListener;
import com.ixdetec.bqmmsdk.ui.keyboard.EmojiFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.GifFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.KeyboardPageFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.RecommendFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.TabStrip;
import com.ixdetec.bqmmsdk.util.ImageLoader;
import com.valnezo.ads.source.AdData;
import com.valnezo.api.model.tab.TabData;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.core.api.model.ad.AdSlot;
import com.valnezo.core.api.model.ad.AdSlotType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The keyboard's pages, one per tab, by tab type: "-1" the collection, "0" the default packages,
 * "1" the GIF page, "2" the unicode emojis and a package's guid otherwise.
 */
public class EmojiPagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<TabData> emojiTabs;
    private final ArrayList<TabData> recommendTabs;
    private final ArrayList<TabData> collectTabs;
    private final TabStrip tabStrip;
    private List<EmojiPackage> packages = new ArrayList<>();
    private List<EmojiPackage> defaultPackages = new ArrayList<>();
    private EmojiDataListener dataListener;
    /**
     * Sticker lists keyed by package guid; a package with no entry gives its page null.
     */
    private Map<String, List<Emoji>> faceData = new HashMap<>();
    private Map<String, List<Emoji>> preloadData = new HashMap<>();
    /**
     * For each tab event, the ad slot and ad data stored as Object[]{slot, data} and unpacked in
     * promote.
     */
    private final HashMap<AdSlotType.Event, Object[]> tabAds = new HashMap<>();
    /** The tab ads whose impression this keyboard has reported. */
    private final Set<AdData> shownAds = new HashSet<>();

    public EmojiPagerAdapter(FragmentManager fragmentManager, int mode, Context context, ArrayList<TabData> emojiTabs,
                             ArrayList<TabData> recommendTabs, ArrayList<TabData> collectTabs, TabStrip tabStrip) {
        super(fragmentManager);
        this.emojiTabs = emojiTabs;
        this.recommendTabs = recommendTabs;
        this.collectTabs = collectTabs;
        this.tabStrip = tabStrip;
    }

    public void setCollectionTabAd(AdSlot slot, AdData data) {
        setTabAd(AdSlotType.Event.KEYBOARD_TAB_COLLECTION, slot, data);
    }

    public void setEmojiTabAd(AdSlot slot, AdData data) {
        setTabAd(AdSlotType.Event.KEYBOARD_TAB_EMOJI, slot, data);
    }

    public void setRecommendTabAd(AdSlot slot, AdData data) {
        setTabAd(AdSlotType.Event.KEYBOARD_TAB_RECOMMEND, slot, data);
    }

    /**
     * Called off the main thread; the pages are rebuilt on it to show the ad.
     */
    private void setTabAd(final AdSlotType.Event event, final AdSlot slot, final AdData data) {
        Scheduler.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                tabAds.put(event, new Object[]{slot, data});
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the list that getCount and getItem read; it does not notify, so pages follow the
     * new list only after notifyDataSetChanged.
     */
    public void setPackages(List<EmojiPackage> packages) {
        this.packages = packages;
    }

    public void setDefaultPackages(List<EmojiPackage> defaultPackages) {
        this.defaultPackages = defaultPackages;
    }

    public void setDataListener(EmojiDataListener dataListener) {
        this.dataListener = dataListener;
    }

    public void setFaceData(Map<String, List<Emoji>> faceData) {
        this.faceData = faceData;
    }

    public void setPreloadData(Map<String, List<Emoji>> preloadData) {
        this.preloadData = preloadData;
    }

    public void setSelectedPage(int position) {
        tabStrip.onPageSelected(position);
    }

    public void refreshTabs() {
        tabStrip.rebuild();
    }

    @Override
    public int getCount() {
        // One page per package, special tabs included, so the tab strip and the pager share
        // indexes.
        return packages.size();
    }

    @Override
    public Fragment getItem(int position) {
        EmojiPackage pkg = packages.get(position);
        String type = pkg.getTab_type();
        KeyboardPageFragment fragment;
        if ("1".equals(type)) {
            // The GIF page gets neither a promotion nor the data listener.
            return new GifFragment();
        } else if ("-1".equals(type)) {
            fragment = promote(new CollectionFragment(), collectTabs, AdSlotType.Event.KEYBOARD_TAB_COLLECTION);
        } else if ("0".equals(type)) {
            RecommendFragment recommend = new RecommendFragment();
            recommend.setPackages(defaultPackages, preloadData);
            fragment = promote(recommend, recommendTabs, AdSlotType.Event.KEYBOARD_TAB_RECOMMEND);
        } else {
            // Type "2" marks the unicode emoji page; any other type, null included, is a package
            // page keyed by its guid.
            EmojiFragment emoji = EmojiFragment.newInstance(pkg.getGuid(), "2".equals(type));
            emoji.setFaceData(faceData.get(pkg.getGuid()));
            fragment = promote(emoji, emojiTabs, AdSlotType.Event.KEYBOARD_TAB_EMOJI);
        }
        fragment.setDataListener(dataListener);
        return fragment;
    }

    /**
     * An ad is passed only when one is stored for this event; otherwise slot and data are null and
     * the page gets only its tabs.
     */
    private KeyboardPageFragment promote(KeyboardPageFragment fragment, List<TabData> tabs, AdSlotType.Event event) {
        Object[] ad = tabAds.get(event);
        fragment.setPromotion(tabs, event, ad != null ? (AdSlot) ad[0] : null, ad != null ? (AdData) ad[1] : null);
        return fragment;
    }

    /**
     * The page now shown reports its tab's ad.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The same shownAds set goes to every page, so the record of reported ads outlasts pages
        // that are rebuilt.
        super.setPrimaryItem(container, position, object);
        if (object instanceof KeyboardPageFragment) {
            ((KeyboardPageFragment) object).onShown(shownAds);
        }
    }

    /**
     * Every page is rebuilt when the data set changes, so a reload shows the new packages.
     */
    @Override
    public int getItemPosition(Object object) {
        // With POSITION_NONE every page is destroyed and recreated on notifyDataSetChanged, which
        // is how a stored tab ad reaches its page.
        return POSITION_NONE;
    }

    /**
     * The tab of a page: a package's cover, the app's unicode tab icon or a short label.
     */
    public View createTabView(Context context, int position) {
        EmojiPackage pkg = packages.get(position);
        String type = pkg.getTab_type();
        SdkOptions options = StoreManager.getInstance().getOptions();
        // An icon is used for a null type (the package cover) or for type "2" when the app set a
        // tab icon; type "2" without one falls through to the Emoji label.
        if (type == null || ("2".equals(type) && options != null && options.getTabIcon() != null)) {
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (type == null) {
                ImageLoader.with(icon).load(pkg.getCover());
            } else {
                icon.setImageDrawable(options.getTabIcon());
            }
            return icon;
        }
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        // Labels follow the getItem types: "-1", "0" and "1" each have their own text, and
        // anything else reads Emoji.
        label.setText("-1".equals(type) ? "收藏" : "0".equals(type) ? "推荐" : "1".equals(type) ? "GIF" : "Emoji");
        return label;
    }
}
