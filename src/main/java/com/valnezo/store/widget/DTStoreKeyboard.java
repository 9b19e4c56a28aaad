/*
 * Hosts a paged emoji keyboard with a tab strip, a store button carrying a "new" badge and an
 * optional GIF button. init loads promotion tabs and inflates the root view, and setupViews finds
 * the child views, builds the pager adapter, asks for tab ads and loads the first package list.
 * reloadPackages rebuilds the package list from EmojiManager, adds the built-in tabs and hands it
 * to bindAdapter, which brings back the previously selected tab by its key. EmojiManager updates
 * (through the observer that initKeyboard registers) and refreshByNotify reload at once while the
 * window has focus; otherwise they set needsReload, and the reload runs when focus returns.
 * Visibility changes report keyboard timing events and are passed on to inputBinder.
 */
package com.valnezo.store.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valnezo.api.config.model.promotion.PromotionConfig;
import com.valnezo.api.config.model.promotion.TabSource;
import com.valnezo.core.api.model.ad.AdSlotType;
import com.valnezo.core.api.model.ad.AdSlot;
import com.valnezo.ads.AdCallback;
import com.valnezo.ads.source.AdData;
import com.valnezo.api.model.tab.TabData;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.concurrent.TaskCallback.ExecType;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.PromotionApi;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.activity.DTStorePackageListActivity;
import com.valnezo.store.data.request.StoreRequest;
import com.valnezo.store.data.entity.EmojiCount;
import com.valnezo.store.data.DataCallback;
import com.valnezo.store.observer.WeakObserver;
import com.valnezo.store.StoreController;
import com.valnezo.store.widget.ad.AdTabCallbackBase;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.adapter.EmojiPagerAdapter;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.KeyboardResourceManager;
import com.ixdetec.bqmmsdk.core.StoreManager;
import com.ixdetec.bqmmsdk.core.EmojiManager;
import com.ixdetec.bqmmsdk.core.event.EventTracker;
import com.ixdetec.bqmmsdk.ui.keyboard.EmojiDataListener;
import com.ixdetec.bqmmsdk.ui.keyboard.TopPageListener;
import com.ixdetec.bqmmsdk.ui.keyboard.TabStrip;
import com.ixdetec.bqmmsdk.ui.keyboard.KeyboardListener;
import com.ixdetec.bqmmsdk.ui.keyboard.EmojiFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.ShopFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.GifFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.CollectionFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.RecommendFragment;
import com.ixdetec.bqmmsdk.emoji.EmojiCache;
import com.ixdetec.bqmmsdk.resourceutil.ResourceConfig;
import com.ixdetec.bqmmsdk.view.KeyboardViewFactory;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;
import com.valnezo.store.input.binder.InputBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DTStoreKeyboard extends RelativeLayout implements EmojiDataListener, TopPageListener, Observer {
    private boolean showGifButton = true;
    private ImageView newBadge;
    private EmojiPagerAdapter pagerAdapter;
    private View rootView;
    private List<EmojiPackage> packages;
    /**
     * Tab lists come from the promotion config in init. An empty list makes setupViews request an
     * ad for that tab group.
     */
    private ArrayList<TabData> emojiTabs = new ArrayList<>();
    private List<EmojiPackage> defaultPackages;
    private ArrayList<TabData> recommendTabs = new ArrayList<>();
    private ArrayList<TabData> collectTabs = new ArrayList<>();
    private EmojiCount storeConfig;
    /**
     * Face and preload data are kept per package id and build up over time; the adapter always
     * receives the whole map.
     */
    private Map<String, List<Emoji>> faceDataMap = new HashMap<>();
    private Map<String, List<Emoji>> preloadDataMap = new HashMap<>();
    InputBinder inputBinder;
    private FragmentManager fragmentManager;
    /**
     * attached is used by onVisibilityChanged. detached makes refreshByNotify do nothing until
     * initKeyboard clears it.
     */
    private boolean attached = false;
    private boolean detached;
    /**
     * Reset to 0 on attach and set to 1 on the first focus gain, so a deferred reload only runs
     * from the second focus gain after an attach.
     */
    private int attachCount;
    private boolean windowFocused = false;
    private boolean needsReload;
    /**
     * Key of the selected tab as produced by getTabKey ("0", "1", "3" or a guid). bindAdapter uses
     * it to reselect that tab after a reload.
     */
    private String currentTabType;
    private TabStrip tabStrip;
    private ViewPager viewPager;

    private Context context;
    private KeyboardListener keyboardListener;
    /**
     * Registered with EmojiManager in initKeyboard and removed in onDetachedFromWindow.
     */
    private final WeakObserver weakObserver = new WeakObserver(this);

    public DTStoreKeyboard(Context context) {
        super(context);
        // The cast needs the context to be a FragmentActivity; any other context throws
        // ClassCastException.
        init(context, ((FragmentActivity) context).getSupportFragmentManager());
    }

    public DTStoreKeyboard(Context context, FragmentManager fragmentManager) {
        super(context);
        init(context, fragmentManager);
        // Views built in code never get onFinishInflate, so setupViews is called here directly.
        setupViews();
    }

    public DTStoreKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, ((FragmentActivity) context).getSupportFragmentManager());
    }

    public DTStoreKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, ((FragmentActivity) context).getSupportFragmentManager());
    }

    @Override
    public void update(Observable observable, Object data) {
        // The current tab's key is saved before any reload, so bindAdapter can find the same tab
        // again even if its index shifts.
        int selectedItem = viewPager.getCurrentItem();
        currentTabType = getTabKey(packages, selectedItem);
        if (windowFocused) {
            reloadPackages();
        } else {
            needsReload = true;
        }
    }

    private void init(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;

        // A missing config or a missing source leaves the matching tab list empty.
        PromotionConfig promotionConfig = PromotionApi.getPromotionConfig();
        if (promotionConfig != null) {
            TabSource recommendTabSource = promotionConfig.getTabSource("innerRecommendTab");
            if (recommendTabSource != null) {
                recommendTabs.addAll(recommendTabSource.loadTabs(getContext()));
            }
            TabSource emojiTabSource = promotionConfig.getTabSource("innerEmojiTab");
            if (emojiTabSource != null) {
                emojiTabs.addAll(emojiTabSource.loadTabs(getContext()));
            }
            TabSource collectTabSource = promotionConfig.getTabSource("innerCollectTab");
            if (collectTabSource != null) {
                collectTabs.addAll(collectTabSource.loadTabs(getContext()));
            }
        }
        // showGifButton is still at its initial true here, so the factory receives that value.
        rootView = KeyboardViewFactory.createKeyboardView(context, showGifButton);

        this.addView(rootView);

    }

    public void initKeyboard() {
        EmojiManager.getInstance().addObserver(weakObserver);
        this.detached = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setupViews();
    }

    private void setupViews() {
        // Both managers are initialised before reloadPackages reads packages from EmojiManager
        // further down.
        EmojiManager.getInstance().initialize();
        KeyboardResourceManager.getInstance().initialize();
        // The root view's tag maps view names to their ids.
        Map viewIds = (Map) rootView.getTag();
        Integer storeButtonId = (Integer) viewIds.get("keyboardButtonStore");
        Integer pagerViewId = (Integer) viewIds.get("keyboardParentViewPager");
        Integer newBadgeViewId = (Integer) viewIds.get("keyboardImageViewEmojiNew");
        Integer tabStripId = (Integer) viewIds.get("pagerSlidingTabStrip");
        Integer gifButtonId = (Integer) viewIds.get("SearchGifButton");

        // A view name with no id leaves the matching field null.
        if (pagerViewId != null) {
            viewPager = (ViewPager) rootView.findViewById(pagerViewId);
        }
        if (newBadgeViewId != null) {
            newBadge = (ImageView) rootView.findViewById(newBadgeViewId);
        }
        if (tabStripId != null) {
            tabStrip = (TabStrip) rootView.findViewById(tabStripId);
        }
        // The adapter must exist before the background task and reloadPackages run, because both
        // use it.
        pagerAdapter = new EmojiPagerAdapter(fragmentManager, 1, context,
                emojiTabs, recommendTabs, collectTabs, tabStrip);

        // Runs on the background handler. A tab group that has no promotion tabs requests an ad,
        // and its callback passes the result to the adapter. A group that has tabs gets a null ad
        // straight away.
        Scheduler.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if (collectTabs.isEmpty()) {
                    ValnezoSdkCore.dispatchRequest(AdSlotType.Event.KEYBOARD_TAB_COLLECTION, new GetAdForCollectionTabCallback(DTStoreKeyboard.this));
                } else {
                    pagerAdapter.setCollectionTabAd(null, null);
                }

                if (emojiTabs.isEmpty()) {
                    ValnezoSdkCore.dispatchRequest(AdSlotType.Event.KEYBOARD_TAB_EMOJI, new GetAdForEmojiTabCallback(DTStoreKeyboard.this));
                } else {
                    pagerAdapter.setEmojiTabAd(null, null);
                }

                if (recommendTabs.isEmpty()) {
                    ValnezoSdkCore.dispatchRequest(AdSlotType.Event.KEYBOARD_TAB_RECOMMEND, new GetAdForRecommendTabCallback(DTStoreKeyboard.this));
                } else {
                    pagerAdapter.setRecommendTabAd(null, null);
                }
            }
        });

        tabStrip.setTopPageListener(this);

        // The click is reported before the popup opens; the cast needs the context to be an
        // Activity.
        if (showGifButton && gifButtonId != null) {
            rootView.findViewById(gifButtonId).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoreController.reportAction(EventTracker.EventType.clickGIFButton.toString());
                    ValnezoStore.showValnezoPopup((Activity) context);
                }
            });
        }

        // The store check is asynchronous; its callback sets the badge later, while reloadPackages
        // fills the pager now.
        checkStoreUpdate();
        reloadPackages();
        if (storeButtonId != null) {
            rootView.findViewById(storeButtonId).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    getContext().startActivity(new Intent(
                            getContext(),
                            DTStorePackageListActivity.class));
                    // The badge's visibility is read before saving the version hides it, so the
                    // click is reported with isNew "1" while the badge shows.
                    boolean badgeShown = newBadge.getVisibility() == VISIBLE;
                    // The version is saved only when the store reported new items. For example,
                    // version "v2" with a new count of 3 saves "v2" and hides the badge, and the
                    // next checkStoreUpdate finds the versions equal and keeps it hidden. A failed
                    // check leaves storeConfig null, so nothing is saved.
                    if (storeConfig != null
                            && storeConfig.getNewCount() != 0) {
                        EmojiCache.getInstance().saveLastVersion(storeConfig.getVersion());
                        newBadge.setVisibility(View.GONE);
                    }
                    BQMMEventParam eventParamIsNew = new BQMMEventParam();
                    BQMMEventParam eventParamIndex = new BQMMEventParam();
                    if (badgeShown) {
                        eventParamIsNew.setIsNew("1");
                    } else {
                        eventParamIsNew.setIsNew("0");
                    }
                    // The store button is always reported as tab index 0.
                    eventParamIndex.setIndex(0);
                    StoreController.reportEvent(EventTracker.EventType.clickShopTab.toString(), eventParamIsNew);
                    StoreController.reportEvent(EventTracker.EventType.clickTabAt.toString(), eventParamIndex);
                }
            });
        }
    }

    /**
     * Always false; search mode never shows in this view.
     */
    public boolean getIsInSearchMode() {
        return false;
    }

    private void reloadPackages() {
        needsReload = false;
        // addBuiltInTabs inserts its entries into the list that getPackages returns and returns
        // that same list.
        packages = addBuiltInTabs(EmojiManager.getInstance().getPackages());
        defaultPackages = EmojiManager.getInstance().getDefaultPackages();
        // A leading tab of type "0" is kept only while default packages or recommend tabs exist.
        if (isNotEmpty(defaultPackages) || isNotEmpty(recommendTabs)) {
            // With default packages present, a list such as ["2", "-1", P] from addBuiltInTabs has
            // no leading "0", so one is inserted, giving ["0", "2", "-1", P].
            if ((packages.size() == 0)
                    || !"0".equals(packages.get(0)
                    .getTab_type())) {
                EmojiPackage item = new EmojiPackage();
                item.setTab_type("0");
                packages.add(0, item);
            }
        } else if (isNotEmpty(packages)) {
            if (packages == null) {
                Logger.log("");
            }
            if ("0".equals(packages.get(0).getTab_type())) {
                packages.remove(0);
            }
        }
        bindAdapter();
    }

    /**
     * Always puts a "-1" tab at index 0. When unicode emoji are on, the first package marked as
     * default ("0") is replaced by a built-in unicode package of type "2" at the very front.
     * Example: [A(default), B] becomes ["-1", A, B], then ["-1", B], then ["2", "-1", B]. The list
     * must not be null.
     */
    private List<EmojiPackage> addBuiltInTabs(List<EmojiPackage> packageList) {
        EmojiPackage item1 = new EmojiPackage();
        item1.setTab_type("-1");
        packageList.add(0, item1);
        if (StoreManager.getInstance().useUnicodeEmoji()) {
            EmojiPackage pack = findDefaultPackage(packageList);
            if (pack != null) {
                packageList.remove(pack);
            }
            EmojiPackage item = new EmojiPackage();
            item.setGuid("defatul_unicode_emoji");
            item.setIsDefaultPackage("0");
            item.setIshaddown(true);
            item.setTab_type("2");
            packageList.add(0, item);
        }
        return packageList;
    }

    private void bindAdapter() {
        // Keeps a listener set earlier through setKeyBoardListener; creates one only when none
        // exists.
        createKeyboardListener();

        pagerAdapter.setPackages(packages);
        pagerAdapter
                .setDataListener(this);
        pagerAdapter.setDefaultPackages(defaultPackages);
        // The first bind attaches the adapter. Later binds refresh it and move to the saved tab. A
        // saved key with no match gives -1, which is stored in ResourceConfig but does not move
        // the pager.
        if (viewPager.getAdapter() != null) {
            int selectIndex = findTabIndex(packages, currentTabType);
            ResourceConfig.selectedTabIndex = selectIndex;
            pagerAdapter.notifyDataSetChanged();
            if (selectIndex != -1) {
                viewPager.setCurrentItem(selectIndex);
            }
        } else {
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(1);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // The adapter is told which page is selected so it can track the current page.
                pagerAdapter.setSelectedPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // The tab strip is bound to the pager again once the adapter holds the new list.
        tabStrip.setViewPager(viewPager);
        tabStrip.setVisibility(View.VISIBLE);
    }

    /**
     * Turns a key from getTabKey back into an index. "0" always maps to 0, "1" to the first tab of
     * type "1", "3" to the first package marked as default, and any other value to the package
     * with that guid. A null key or no match gives -1. Example: ["0", "2", "-1", P(guid "abc")]
     * with key "abc" gives 3.
     */
    private int findTabIndex(List<EmojiPackage> list, String type) {
        if (type == null) {
            return -1;
        }
        switch (type) {
            case "0":
                return 0;
            case "1":
                for (int i = 0; i < list.size(); i++) {
                    if ("1".equals(list.get(i).getTab_type())) {
                        return i;
                    }
                }
                break;
            case "3":
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getIsDefaultPackage() != null
                            && list.get(i).getIsDefaultPackage().equals("0")) {
                        return i;
                    }
                }
                break;
            default:
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getGuid() != null
                            && list.get(i).getGuid().equals(type)) {
                        return i;
                    }
                }
                break;
        }
        return -1;
    }

    private <T> boolean isNotEmpty(List<T> list) {
        return list != null && list.size() > 0;
    }

    private void checkStoreUpdate() {
        // ExecType.UI makes the callbacks run on the UI thread, so the badge can be changed
        // directly.
        new StoreRequest().request(new DataCallback<EmojiCount>(ExecType.UI) {
            @Override
            public void onSuccess(EmojiCount data, long requestTime) {
                storeConfig = data;
                String lastPackageVersion = EmojiCache.getInstance().getLastVersion();
                // The badge shows when the server version differs from the cached last version,
                // including when none is cached, and hides when they match. A null version leaves
                // the badge as it was.
                if (storeConfig.getVersion() != null
                        && !storeConfig.getVersion().equals(lastPackageVersion)) {
                    newBadge.setVisibility(View.VISIBLE);
                } else if (storeConfig.getVersion() != null
                        && storeConfig.getVersion().equals(lastPackageVersion)) {
                    newBadge.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Cleared so the store button click skips saving a version.
                storeConfig = null;
                Logger.log("errorcode =" + errorCode + ' ' + msg
                        + " when getErrorCode");
            }
        });
    }

    /**
     * Returns only the first package whose isDefaultPackage is "0", or null.
     */
    private EmojiPackage findDefaultPackage(List<EmojiPackage> packageList) {
        for (int i = 0; i < packageList.size(); i++) {
            if (packageList.get(i).getIsDefaultPackage() != null
                    && packageList.get(i).getIsDefaultPackage().equals("0")) {
                return packageList.get(i);
            }
        }
        return null;
    }

    private void createKeyboardListener() {
        // One set through setKeyBoardListener is kept.
        if (keyboardListener == null) {
            keyboardListener = new KeyboardListener(StoreManager.getInstance());
        }
    }

    public void refreshByNotify(String action) {
        // Notifications after a detach are ignored until initKeyboard runs again.
        if (this.detached) {
            return;
        }
        applyNotifyAction(action);
        if (windowFocused) {
            reloadPackages();
        } else {
            needsReload = true;
        }
    }

    private String getTabKey(List<EmojiPackage> list,
                                         int currentItem) {
        if (isNotEmpty(list)) {
            // Indexes past the end are clamped to the last item. For example, a size of 4 with
            // currentItem 6 reads index 3.
            int showIndex = currentItem >= list.size() ? list.size() - 1
                    : currentItem;
            if ("0".equals(list.get(showIndex).getTab_type())) {
                return "0";
            } else if ("1".equals(list.get(showIndex).getTab_type())) {
                return "1";
            } else if (TextUtils.equals(list.get(showIndex).getIsDefaultPackage(), "0") && list.get(showIndex).getGuid() == null) {
                return "3";
            } else {
                return list.get(showIndex).getGuid();
            }
        }
        // A null or empty list gives an empty key.
        return "";
    }

    private void applyNotifyAction(String action) {
        // action must not be null. "keyboard_init" clears the default package's ishaddown flag,
        // and "keyboard_init_fail" sets it. Any other action changes nothing before the reload.
        if (action.equals("keyboard_init")) {
            if (packages == null) {
                // With no list yet, the raw EmojiManager list is taken without built-in tabs.
                // reloadPackages replaces it when it runs.
                packages = EmojiManager.getInstance().getPackages();
            } else {
                EmojiPackage pack = findDefaultPackage(packages);
                if (pack != null) {
                    pack.setIshaddown(false);
                }
            }
        } else if (action.equals("keyboard_init_fail")) {
            if (packages == null) {
                packages = EmojiManager.getInstance().getPackages();
            } else {
                EmojiPackage pack = findDefaultPackage(packages);
                if (pack != null) {
                    pack.setIshaddown(true);
                }
            }
        }
    }

    /**
     * A listener set before bindAdapter runs is kept, because createKeyboardListener creates one
     * only when none is set.
     */
    public void setKeyBoardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    public void showKeyboard() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
    }

    public void hideKeyboard() {
        if (getVisibility() != GONE) {
            setVisibility(GONE);
        }
    }

    public boolean isKeyboardVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * A second call for the same package id replaces its list. The adapter receives the whole map
     * only once it exists.
     */
    public void onInitFaceData(String packageId, List<Emoji> emojiList) {
        faceDataMap.put(packageId, emojiList);
        if (pagerAdapter != null) {
            pagerAdapter.setFaceData(faceDataMap);
        }
    }

    /**
     * instantiateItem returns the adapter's fragment for that position. Example: index 2 of 5 tabs
     * notifies pages 1 and 3, index 0 of 3 notifies page 1, index 4 of 5 notifies page 3, and a
     * single tab notifies nothing.
     */
    @Override
    public void onTopPageChanged(int currentTabIndex,
                                 int alreadyopenTabCount) {
        // Notify the pages on either side of the selected one.
        if (pagerAdapter != null) {
            if (currentTabIndex > 0 && currentTabIndex < alreadyopenTabCount - 1) {
                preparePreviousPage((Fragment) pagerAdapter.instantiateItem(viewPager, currentTabIndex - 1));
                prepareNextPage((Fragment) pagerAdapter.instantiateItem(viewPager, currentTabIndex + 1));
            } else if (currentTabIndex == 0 && alreadyopenTabCount > 1) {
                prepareNextPage((Fragment) pagerAdapter.instantiateItem(viewPager, 1));
            } else if (currentTabIndex == alreadyopenTabCount - 1
                    && alreadyopenTabCount > 1) {
                preparePreviousPage((Fragment) pagerAdapter.instantiateItem(viewPager, currentTabIndex - 1));
            }
        }
    }

    /**
     * Only these five fragment types are told; any other fragment is skipped.
     */
    private void preparePreviousPage(Fragment fragment) {
        if (fragment instanceof EmojiFragment) {
            ((EmojiFragment) fragment).onPreviousPage();
        } else if (fragment instanceof ShopFragment) {
            ((ShopFragment) fragment).onPreviousPage();
        } else if (fragment instanceof GifFragment) {
            ((GifFragment) fragment).onPreviousPage();
        } else if (fragment instanceof CollectionFragment) {
            ((CollectionFragment) fragment).onPreviousPage();
        } else if (fragment instanceof RecommendFragment) {
            ((RecommendFragment) fragment).onPreviousPage();
        }
    }

    private void prepareNextPage(Fragment fragment) {
        if (fragment instanceof EmojiFragment) {
            ((EmojiFragment) fragment).onNextPage();
        } else if (fragment instanceof ShopFragment) {
            ((ShopFragment) fragment).onNextPage();
        } else if (fragment instanceof GifFragment) {
            ((GifFragment) fragment).onNextPage();
        } else if (fragment instanceof CollectionFragment) {
            ((CollectionFragment) fragment).onNextPage();
        } else if (fragment instanceof RecommendFragment) {
            ((RecommendFragment) fragment).onNextPage();
        }
    }

    @Override
    public void onInitPreloadData(String packageId, List<Emoji> emojiList) {
        preloadDataMap.put(packageId, emojiList);
        if (pagerAdapter != null) {
            pagerAdapter.setPreloadData(preloadDataMap);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
        // Resetting the count means the first focus gain after an attach only marks the view as
        // focused and does not reload.
        this.attachCount = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
        EmojiManager.getInstance().deleteObserver(this.weakObserver);
        this.detached = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        this.windowFocused = hasWindowFocus;
        if (hasWindowFocus) {
            // Example: after attach the count is 0, so the first focus gain skips the reload and
            // sets the count to 1. Focus is then lost, an update sets needsReload, and the next
            // focus gain reloads.
            if (attachCount > 0 && needsReload) {
                reloadPackages();
            }
            this.attachCount = 1;
            // The invalidate leads to onDraw, which keeps redrawing while inputBinder is
            // animating.
            invalidate();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Timing for the keyboard ends when the window is gone, before the superclass handles the
        // change.
        if (visibility == View.GONE) {
            StoreController.reportPageViewEnd(EventTracker.EventType.visitTimeOnKeyboard.toString());
        }
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == View.VISIBLE) {
            if (attached) {
                // inputBinder is told only when the change is on a view other than the activity's
                // decor view; the cast needs the context to be an Activity. Events are reported
                // only while the view is attached.
                if (changedView != ((Activity) getContext()).getWindow().getDecorView() && inputBinder != null) {
                    inputBinder.onViewShown(changedView);
                    pagerAdapter.refreshTabs();
                }
                EmojiManager.getInstance().onKeyboardShown();
                StoreController.reportPageViewStart(EventTracker.EventType.visitTimeOnKeyboard.toString());
                StoreController.reportAction(EventTracker.EventType.openKeyboard.toString());
            }
        } else {
            // Unlike the shown case, the hidden case reports close events whether or not the view
            // is attached.
            if (changedView != ((Activity) getContext()).getWindow().getDecorView() && inputBinder != null) {
                inputBinder.onViewHidden(changedView);
            }
            StoreController.reportPageViewEnd(EventTracker.EventType.visitTimeOnKeyboard.toString());
            StoreController.reportAction(EventTracker.EventType.closeKeyboard.toString());
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each frame asks for another while inputBinder animates, which keeps redrawing until the
        // animation ends.
        if (inputBinder != null && inputBinder.isAnimating()) {
            invalidate();
        }
    }

    public KeyboardListener getListener() {
        return keyboardListener;
    }

    /**
     * Each ad callback reads the keyboard through keyboardRef. When get() returns null, nothing
     * happens. Success passes the slot and ad data to the adapter; failure passes nulls, the same
     * as when the tab group already has tabs.
     */
    private static class GetAdForCollectionTabCallback
            extends AdTabCallbackBase implements AdCallback {

        GetAdForCollectionTabCallback(DTStoreKeyboard keyboard) {
            super(keyboard);
        }

        @Override
        public void onSuccess(final AdData adData, final AdSlot config) {
            // The result is handed to the adapter from the background handler, on the same thread
            // as the first ad requests in setupViews.
            Scheduler.backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    DTStoreKeyboard keyboard = keyboardRef.get();
                    if (keyboard != null) {
                        keyboard.pagerAdapter.setCollectionTabAd(config, adData);
                    }
                }
            });
        }

        @Override
        public void onFailure(final int errorCode, String msg) {
            Scheduler.backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    DTStoreKeyboard keyboard = keyboardRef.get();
                    if (keyboard != null) {
                        keyboard.pagerAdapter.setCollectionTabAd(null, null);
                    }
                }
            });
        }
    }

    /**
     * Same flow as the collection callback, for the emoji tab ad.
     */
    private static class GetAdForEmojiTabCallback extends AdTabCallbackBase
            implements AdCallback {

        GetAdForEmojiTabCallback(DTStoreKeyboard keyboard) {
            super(keyboard);
        }

        @Override
        public void onSuccess(final AdData adData, final AdSlot config) {
            Scheduler.backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    DTStoreKeyboard keyboard = keyboardRef.get();
                    if (keyboard != null) {
                        keyboard.pagerAdapter.setEmojiTabAd(config, adData);
                    }
                }
            });
        }

        @Override
        public void onFailure(final int errorCode, String msg) {
            Scheduler.backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    DTStoreKeyboard keyboard = keyboardRef.get();
                    if (keyboard != null) {
                        keyboard.pagerAdapter.setEmojiTabAd(null, null);
                    }
                }
            });
        }
    }

    /**
     * Same flow as the collection callback, for the recommend tab ad.
     */
    private static class GetAdForRecommendTabCallback
            extends AdTabCallbackBase implements AdCallback {

        GetAdForRecommendTabCallback(DTStoreKeyboard keyboard) {
            super(keyboard);
        }

        @Override
        public void onSuccess(final AdData adData, final AdSlot config) {
            Scheduler.backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    DTStoreKeyboard keyboard = keyboardRef.get();
                    if (keyboard != null) {
                        keyboard.pagerAdapter.setRecommendTabAd(config, adData);
                    }
                }
            });
        }

        @Override
        public void onFailure(final int errorCode, String msg) {
            Scheduler.backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    DTStoreKeyboard keyboard = keyboardRef.get();
                    if (keyboard != null) {
                        keyboard.pagerAdapter.setRecommendTabAd(null, null);
                    }
                }
            });
        }
    }
}
