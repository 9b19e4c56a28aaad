/*
 * Shows the emoji package store as an expandable list of package categories under an
 * auto-scrolling banner, with promotion and ad rows mixed into the first two groups. bindViews
 * builds the views and calls clearAndReload, which fires an index request, up to three ad-slot
 * requests and a category request. Each result is posted to the main thread, sets one of five
 * loaded flags and calls tryFinishLoading, which builds the list and the banner only once all five
 * are set. Download state reaches the categories beans and the visible download buttons from
 * DownloadStateListener, registered between onResume and onPause, and from EmojiManager
 * notifications through update. The banner advances on handler message 0, which a scheduled
 * executor sends; the executor starts on idle or restart and is shut down on drag or stop.
 */
package com.valnezo.store.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.ads.AdCallback;
import com.valnezo.ads.source.AdData;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.core.api.model.ad.AdSlot;
import com.valnezo.core.api.model.ad.AdSlotType;
import com.valnezo.api.config.model.promotion.PromotionConfig;
import com.valnezo.api.config.model.promotion.BannerImage;
import com.valnezo.api.config.model.promotion.BannerItem;
import com.valnezo.api.config.model.promotion.PageInfo;
import com.valnezo.api.data.entity.CategoryItem;
import com.valnezo.sdk.data.model.Entity;
import com.valnezo.api.util.ListUtils;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.PromotionApi;
import com.valnezo.sdk.helper.AdClickHelper;
import com.valnezo.sdk.helper.SdkActivityHelper;
import com.valnezo.sdk.common.DisplayUtils;
import com.valnezo.sdk.widget.asset.AssetDrawableLoader;
import com.valnezo.store.StoreController;
import com.valnezo.store.data.DataCallback;
import com.valnezo.store.api.model.BannerResponse;
import com.valnezo.store.api.model.CategoryInfo;
import com.valnezo.store.api.request.CategoryListRequest;
import com.valnezo.store.api.request.PackageIndexRequest;
import com.valnezo.store.view.item.ListItem;
import com.ixdetec.baseframe.ui.KJActivity;
import com.ixdetec.baseframe.utils.DisplayUtil;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.adapter.StoreCategoryAdapter;
import com.ixdetec.bqmmsdk.bean.AdBannerInfoBean;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmsdk.core.EventStore;
import com.ixdetec.bqmmsdk.core.EmojiManager;
import com.ixdetec.bqmmsdk.core.event.EventTracker;
import com.ixdetec.bqmmsdk.download.DownloadManager;
import com.ixdetec.bqmmsdk.download.task.DownloadListener;
import com.ixdetec.bqmmsdk.download.task.DownloadTask;
import com.ixdetec.bqmmsdk.resourceutil.ResourceConfig;
import com.ixdetec.bqmmsdk.resourceutil.text.StoreStrings;
import com.ixdetec.bqmmsdk.util.BeanConverter;
import com.ixdetec.bqmmsdk.emoji.EmojiCache;
import com.ixdetec.bqmmsdk.util.ImageLoader;
import com.ixdetec.bqmmsdk.view.state.EmptyLayout;
import com.ixdetec.bqmmsdk.view.state.FailedLoadLayout;
import com.ixdetec.bqmmsdk.views.DrawableFactory;
import com.ixdetec.bqmmsdk.views.StoreViewFactory;
import com.ixdetec.bqmmsdk.widget.DownloadProgressButton;
import com.ixdetec.bqmmsdk.ui.ResourceHelper;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 商店main页面
 */
public class DTStorePackageListActivity extends KJActivity implements
        ExpandableListView.OnChildClickListener, Observer {

    /**
     * Created on the first applyDownloadStates pass and reused afterwards. flatPosition reads
     * child counts from it, and DownloadStateListener treats null as meaning the list is not built
     * yet.
     */
    private StoreCategoryAdapter categoryAdapter;
    /**
     * Category beans indexed by group; each package's downstate and downloadpro live on these
     * beans. loadCategories replaces the list object, and clearAndReload empties it.
     */
    List<PackageCategoryBean> categories = new ArrayList<PackageCategoryBean>();
    private View contentView;
    /**
     * Kept in a field so that the same instance is added in onResume and removed in onPause.
     */
    private DownloadListener downloadListener = new DownloadStateListener(
            this);
    /**
     * Rows are addressed by the flat positions from flatPosition, which count the banner header.
     */
    private ExpandableListView listview;
    /**
     * 下载失败界面
     */
    FailedLoadLayout failedLoadLayout;
    /**
     * 下载界面 菊花
     */
    EmptyLayout emptyLayout;
    /**
     * One row list per category, parallel to categories by group index. A row built from a package
     * holds that package's index in its category, so row index and package index differ once
     * promotion or ad rows are inserted before it.
     */
    private ArrayList<List<ListItem>> mGroupedItems;
    /**
     * Its current item only grows; BannerPagerAdapter maps each position back to an image with a
     * modulo.
     */
    private ViewPager bannerPager;


    /**
     * viewPager滚动时显示的小圆点
     */
    private RadioGroup bannerRg;
    /**
     * viewPager滚动时显示的小圆点RadioButton集合
     */
    private final ArrayList<RadioButton> bannerRbs = new ArrayList<RadioButton>();
    /**
     * True means the next idle scroll state may start a new auto-scroll executor. It is cleared
     * when one starts and set again on drag, so each drag cycle starts at most one executor.
     */
    private boolean isAutoScroll = true;
    /**
     * Replaced whenever auto-scroll starts again; shut down on drag and in onStop.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Fetched at click time, just before the local emoji count of a banner package is read.
     */
    private EventStore packageDbHelper;

    /**
     * Packages behind the package banner images, in image order; bindBannerClicks picks from it by
     * package index.
     */
    private List<EmojiPackage> bannerPackages;

    /**
     * Tracked click URLs, one slot per promotion banner item, filled by showBanner and read by
     * bindBannerClicks at the same index.
     */
    private String bannerUrls[];
    /**
     * Hidden once the index response arrives.
     */
    private ImageView bannerError;
    /**
     * Built from the index response; its package list feeds showBanner.
     */
    AdBannerInfoBean bannerInfo;
    /**
     * Banners from the promotion page "bannerPage". When present, the three ad-slot requests are
     * skipped and no ad banner or ad row is added.
     */
    private BannerItem bannerItems[];

    /**
     * Makes openStore run loadRunnable at most once per activity instance.
     */
    private boolean loadRequested = false;


    /**
     * Only attaches the SDK helper after the base onCreate; views are built in initLayout and
     * bindViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkActivityHelper.attach(this);

    }
    /**
     * 全局UI控制Handler
     */
    private Handler handler = new Handler() {
        // Created in a field initializer, so it is bound to the looper of the thread that
        // constructs the activity. Both cases touch views, and the banner messages arrive from the
        // executor thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                /**
                 * 刷新各包的下载状态
                 */
                case 74502:
                    // Sent by startLoadingPackages with the GUIDs of the packages that
                    // EmojiManager holds.
                    List<String> list = (List<String>) msg.obj;
                    applyDownloadStates(list);
                    break;
                case 0:
                    // Message 0 comes from AutoScrollTask, since obtainMessage leaves what at 0,
                    // and from the first delayed send in showBanner. The adapter's huge count lets
                    // the index keep increasing.
                    bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Forwards DownloadManager callbacks to the activity through a weak reference, so a
     * registration that outlives the activity does not keep it in memory. It does nothing until
     * categoryAdapter exists.
     */
    private static class DownloadStateListener extends DownloadListener {
        WeakReference<DTStorePackageListActivity> activityRef = null;

        DownloadStateListener(DTStorePackageListActivity activity) {
            activityRef = new WeakReference<DTStorePackageListActivity>(activity);
        }

        @Override
        public void onDownloadStateChanged(DownloadTask taskInfo) {
            if (activityRef == null || activityRef.get() == null){
                return;
            }

            DTStorePackageListActivity self = activityRef.get();
            // Without an adapter there are no row lists yet, so there is no button to find.
            if (self.categoryAdapter == null) {
                return;
            }
            // A package listed in several categories is updated in each of its rows.
            for (String position : self.findPackagePositions(taskInfo.getEmojiPackage()
                    .getGuid())) {
                onPackageStateChanged(self, taskInfo, position);
            }
        }

        /**
         * Positions come as "group@index", for example "1@3".
         */
        private void onPackageStateChanged(DTStorePackageListActivity self, DownloadTask taskInfo,
                                           String position) {
            // Both halves of "group@index", as written by findPackagePositions, parsed back to
            // ints.
            int groupIndex = Integer.valueOf(position.split("@")[0]);
            int packageIndex = Integer.valueOf(position.split("@")[1]);
            // -1 means no percentage is known; updateDownloadButton skips the progress text for
            // it.
            float downloadpro = -1;
            if (taskInfo.state.equals(DownloadTask.State.DOWNLOADING)) {
                downloadpro = taskInfo.getDownloadedSize() / taskInfo.getTotalSize();
                // Before any bytes arrive the button shows the downloading state without a
                // percentage.
                if (taskInfo.getDownloadedSize() == 0) {
                    downloadpro = -1;
                }

                self.categories.get(groupIndex).getEmojiPackages().get(packageIndex)
                        .setDownloadpro(downloadpro);
                // "2" is the downloading state that applyDownloadStates keeps instead of resetting
                // it to "0".
                self.categories.get(groupIndex).getEmojiPackages().get(packageIndex)
                        .setDownstate("2");
                // 更新下载按钮
                self.updateDownloadButton(groupIndex, packageIndex, taskInfo, true,
                        downloadpro);

            } else if (taskInfo.state.equals(DownloadTask.State.DONE)) {
                // "1" also results when applyDownloadStates finds the GUID among EmojiManager's
                // packages.
                self.categories.get(groupIndex).getEmojiPackages().get(packageIndex)
                        .setDownstate("1");
                self.categories.get(groupIndex).getEmojiPackages().get(packageIndex)
                        .setDownloadpro(-1);
                // 下载完毕
                self.updateDownloadButton(groupIndex, packageIndex, taskInfo, false,
                        -1);
            } else if (taskInfo.state.equals(DownloadTask.State.FAIL)) {
                // "0" goes with the FAIL branch of updateDownloadButton, which enables the button
                // again.
                self.categories.get(groupIndex).getEmojiPackages().get(packageIndex)
                        .setDownstate("0");
                self.categories.get(groupIndex).getEmojiPackages().get(packageIndex)
                        .setDownloadpro(-1);
                self.updateDownloadButton(groupIndex, packageIndex, taskInfo, false,
                        -1);
            }
        }
    }


    // 以下更新下载button相关
    @Override
    public void update(Observable observable, Object data) {
        // Called when EmojiManager, with which tryFinishLoading registers this activity, notifies
        // its observers. Downloaded states are then recomputed from its packages on a background
        // thread.
        refreshPackages();
    }

    /**
     * Repaints only the download button of a package row that is on screen. Off-screen rows are
     * left alone; the caller has already stored downstate and downloadpro on categories.
     * childPosition is the package index inside categories, not the row index.
     */
    private void updateDownloadButton(int groupPosition, int childPosition,
                                      DownloadTask taskInfo, boolean isDownloading, float progress) {
        // The visible range in flat positions, which include the header.
        int first = listview.getFirstVisiblePosition();
        int last = listview.getLastVisiblePosition();
        // Returns early when an adapter child count of -1 makes flatPosition return -1.
        if (flatPosition(groupPosition, childPosition) == -1) {
            return;
        }
        // 查找该包在分组列表中的位置
        List<ListItem> rows = mGroupedItems.get(groupPosition);
        // Maps the package index to its row index, which is higher by the number of promotion or
        // ad rows inserted before it in the group.
        int rowIndex = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).packageIndex == null) {
                // 不是emoji数据 跳过
                continue;
            }

            if (rows.get(i).packageIndex != childPosition) {
                continue;
            } else {
                rowIndex = i;
                break;
            }
        }

        // If no row in the group holds this package index, there is nothing to repaint.
        if (rowIndex == -1) {
            return;
        }
        // Example: group 0 has 5 rows and the package sits at row 3 of group 1, so its flat
        // position is 2 + 1 + 5 + 3 = 11. It is repainted only if 11 lies between first and last.
        if (flatPosition(groupPosition, rowIndex) <= last
                && flatPosition(groupPosition, rowIndex) >= first) {
            // Looks the row view up by passing its flat position as a view id.
            View v = listview.findViewById(flatPosition(groupPosition,
                    rowIndex));
            // Only a DownloadProgressButton is updated; any other view found under that id is left
            // alone.
            View buttonView = v.findViewById(StoreCategoryAdapter.DOWNLOAD_BUTTON_ID);
            if (buttonView != null
                    && buttonView instanceof DownloadProgressButton) {
                // 正在下载
                if (isDownloading) {
                    ((DownloadProgressButton) buttonView).setProgressState(1);
                    // 设置下载进度
                    if (categories.get(groupPosition).getEmojiPackages()
                            .get(childPosition).getDownloadpro() != -1) {
                        ((DownloadProgressButton) buttonView).setProgress(
                                StoreStrings.downloading,
                                Math.round(progress * 100));
                        ((DownloadProgressButton) buttonView).setProgressColor(ResourceHelper.getColor(
                                "bqmm_download_button_progress_color", Color.WHITE));
                        ((DownloadProgressButton) buttonView).setProgressBackgroundColor(ResourceHelper.getColor(
                                "bqmm_download_button_progress_background_color", Color.WHITE));
                    }
                    // Disabled so the button takes no taps while the download runs.
                    buttonView.setEnabled(false);
                    return;
                } else if (taskInfo.state.equals(DownloadTask.State.DONE)) {
                    // On DONE the button gets the fixed downloaded label and colors and stays
                    // disabled.
                    buttonView.setEnabled(false);
                    // 进度设为初始值
                    ((DownloadProgressButton) buttonView).setProgress(StoreStrings.downloadCompleted, 0.0F);
                    ((DownloadProgressButton) buttonView).setLabel(StoreStrings.downloaded);
                    ((DownloadProgressButton) buttonView).setTextColor(ResourceHelper.getColor(
                            "bqmm_download_button_text_color_downloaded",
                            -4408132));
                    ((DownloadProgressButton) buttonView).setBorderColor(ResourceHelper.getColor(
                            "bqmm_download_button_border_color_downloaded",
                            -4408132));
                    buttonView.setBackgroundColor(ResourceHelper.getColor(
                            "bqmm_download_button_background_color_downloaded",
                            Color.WHITE));
                    ((DownloadProgressButton) buttonView).setProgressState(0);
                    return;
                } else if (taskInfo.state.equals(DownloadTask.State.FAIL)) {
                    ((DownloadProgressButton) buttonView).setProgressState(0);
                    // On FAIL the button is enabled again with the download label and colors, so
                    // the user can tap it once more.
                    buttonView.setEnabled(true);
                    ((DownloadProgressButton) buttonView).setLabel(StoreStrings.download);
                    ((DownloadProgressButton) buttonView).setTextColor(ResourceHelper.getColor(
                            "bqmm_download_button_text_color_download",
                            -15022369));
                    ((DownloadProgressButton) buttonView).setBorderColor(ResourceHelper.getColor(
                            "bqmm_download_button_border_color_download",
                            -4408132));
                    buttonView.setBackgroundColor(ResourceHelper.getColor(
                            "bqmm_download_button_background_color_download", Color.WHITE));
                }

            }

        }
    }

    // 查找该包的位置信息
    private List<String> findPackagePositions(String guid) {
        // One entry per occurrence, so a package listed in two categories gives two positions,
        // such as "0@2" and "3@0". No match gives an empty list.
        List<String> positions = new ArrayList<String>();
        for (int i = 0; i < categories.size(); i++) {
            PackageCategoryBean category = categories.get(i);
            for (int j = 0; j < category.getEmojiPackages().size(); j++) {
                if (category.getEmojiPackages().get(j).getGuid().equals(guid)) {
                    positions.add(i + "@" + j);
                }
            }
        }
        return positions;
    }

    /**
     * Returns 2 + the sum over earlier groups of (1 for the group row + its child count) +
     * childPosition. Example: child 3 of group 2, with groups 0 and 1 holding 4 and 6 children,
     * gives 2 + 5 + 7 + 3 = 17. Child counts come from categoryAdapter, so it must exist.
     */
    private int flatPosition(int groupPosition, int childPosition) {
        // 列表位置从2开始计算
        int position = 2;
        for (int i = 0; i < groupPosition; i++) {
            position++; // 加1的意思是得到了一个group
            // A -1 child count from the adapter makes the whole position unknown.
            if (categoryAdapter.getChildrenCount(i) == -1)
                return -1;
            position += categoryAdapter.getChildrenCount(i);
        }
        position += childPosition;
        return position;
    }

    /**
     * One flag per request. tryFinishLoading proceeds only when all five are true, and
     * clearAndReload resets them together.
     */
    boolean categoryLoaded = false;

    boolean bannerInfoLoaded = false;
    /**
     * Ad slot and data for the store banner; an ad image is added only when both are non-null.
     */
    AdSlot bannerAdConfig;
    AdData bannerAdData;
    boolean bannerConfigLoaded = false;

    /**
     * Ad slot and data for a row in group 0, used only if no promotion item went into that group.
     */
    AdSlot hotAdConfig;
    AdData hotAdData;
    boolean hotListLoaded = false;

    /**
     * Ad slot and data for a row in group 1, under the same rule as the group 0 ad.
     */
    AdSlot remainingAdConfig;
    AdData remainingAdData;
    boolean remainingListLoaded = false;




    /**
     * True until the first complete load. It keeps onResume from starting a page-view timer before
     * tryFinishLoading starts the first one.
     */
    private boolean firstLoad = true;

    /**
     * The promotion page "storePage" takes precedence: its entity is opened through AdClickHelper
     * when it should show and has a target. Only when that page is absent is the STORE_OPEN ad
     * slot requested, and its handler shows the ad if canShow allows.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            PageInfo innerInfo = null;
            PromotionConfig conf = PromotionApi.getPromotionConfig();
            if (conf != null) {
                innerInfo = conf.getPage("storePage");
            }

            if (innerInfo != null) {
                Entity innerEntity = innerInfo.getEntity(DTStorePackageListActivity.this);
                if (innerEntity != null && innerEntity.shouldShow(DTStorePackageListActivity.this)) {
                    if (innerEntity.target != null) {
                        AdClickHelper.handleClick(DTStorePackageListActivity.this, innerEntity.target, innerEntity.url, "shop", null, null);
                    }
                    // Marked shown whenever shouldShow passed, even when there is no target to
                    // open.
                    innerEntity.markShown(DTStorePackageListActivity.this);
                }
            } else {
                ValnezoSdkCore.dispatchRequest(AdSlotType.Event.STORE_OPEN, new AdCallback() {
                    @Override
                    public void onSuccess(final AdData adData, AdSlot adConfig) {
                        AdSlotType.Handler handler = adConfig.getHandler();
                        if (handler.canShow(activity, adConfig, adData)) {
                            handler.show(activity, adConfig, adData);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String error) {
                        Log.w("ValnezoStore", "GAI error " + errorCode + " " + error);
                    }
                });
            }
        }
    };

    /**
     * initLayout calls this one second after setting the content view; the flag keeps later calls
     * from requesting again.
     */
    public void openStore() {
        if (!loadRequested) {
            loadRequested = true;
            loadRunnable.run();
        }
    }

    /**
     * Keeps the dot row in step with the pager, and starts or stops the auto-scroll executor as
     * the user drags.
     */
    private class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
        private ArrayList<ImageView> images;

        public BannerPageChangeListener(ArrayList<ImageView> images) {
            this.images = images;
        }

        @Override
        public void onPageSelected(int position) {
            // The pager position can run far past the image count; the modulo picks the dot.
            // Example: position 7 with 3 images checks dot 1.
            position %= images.size();
            RadioButton bannerRb = bannerRbs.get(position);
            bannerRb.setChecked(true);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    if (isAutoScroll) {
                        // 如果开启了自动切换则设置每隔4秒切换一次图片
                        isAutoScroll = false;
                        // 安排执行轮播任务
                        scheduledExecutorService = Executors
                                .newSingleThreadScheduledExecutor();
                        // First tick 4 s after going idle, then one every 4 s. Each tick posts
                        // message 0 to the main handler.
                        scheduledExecutorService.scheduleAtFixedRate(
                                new AutoScrollTask(DTStorePackageListActivity.this), 4, 4, TimeUnit.SECONDS);
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isAutoScroll = true;
                    if (scheduledExecutorService != null) {
                        // Shutdown stops future ticks, and removing message 0 also drops any
                        // advance already queued.
                        scheduledExecutorService.shutdown();
                        // 拖动时取消自动切换最后一图
                        handler.removeMessages(0);
                    }
                    break;
            }
        }
    }

    /**
     * Holds one ImageView per image and re-parents it on request, so the same view serves every
     * pager position that maps to its image.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        private ArrayList<ImageView> images;

        public BannerPagerAdapter(ArrayList<ImageView> images) {
            this.images = images;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position modulo the count picks the view. It is detached from any old parent
            // first because a view can have only one parent.
            View view = images.get(position % images.size());
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * One or two images give a plain count. More than two give Integer.MAX_VALUE so the pager
         * can keep moving forward, and no images give 0. Example: with 3 images, page 5 shows
         * image 2.
         */
        @Override
        public int getCount() {
            if (images.size() == 1 || images.size() == 2)
                return images.size();
            else if (images.size() > 2)
                return Integer.MAX_VALUE;
            return 0;
        }

        /**
         * The older View-based overload. It brings the position into 0..size-1, adding size back
         * for a negative remainder, before the same re-parenting.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            if (images.size() == 1) {
                // With a single image, auto-scrolling is stopped here.
                scheduledExecutorService.shutdown();
            }
            if (null != images && images.size() > 0) {
                position %= images.size();
            }
            if (position < 0) {
                position = images.size() + position;
            }
            ImageView imageView = images.get(position);
            ViewParent vp = imageView.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(imageView);
            }
            ((ViewPager) container).addView(imageView);
            return imageView;
        }

        @Override
        public Parcelable saveState() {
            // There is no pager state to save, so null is returned.
            return null;
        }
    }

    /**
     * Runs on the executor thread and only posts message 0; the page change itself happens in
     * handleMessage on the main thread. The weak reference lets the activity be collected while
     * the executor still runs.
     */
    private static class AutoScrollTask implements Runnable {
        private WeakReference<DTStorePackageListActivity> activityRef;

        public AutoScrollTask(DTStorePackageListActivity activity) {
            activityRef = new WeakReference<DTStorePackageListActivity>(activity);
        }

        @Override
        public void run() {
            if (activityRef.get() != null) {
                // Locks on the pager object while the message is posted.
                synchronized (activityRef.get().bannerPager) {
                    activityRef.get().handler.obtainMessage()
                            .sendToTarget();
                }
            }
        }

    }

    @Override
    public void initData() {
        // No data setup beyond the base class.
        super.initData();
    }

    @Override
    public void initLayout() {
        // The content view carries a tag map of view ids, read in bindViews.
        contentView = StoreViewFactory.createStoreListView(this);
        setContentView(contentView);
        // openStore is delayed 1 s after layout; loadRequested still limits it to one run.
        Scheduler.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openStore();
            }
        }, 1000);

    }

    @Override
    public void bindViews() {
        super.bindViews();

        // View ids are looked up by name in tag maps that the view factory attaches. The title bar
        // carries its own map in its own tag.
        Map idMap = (Map) contentView.getTag();
        Map titleViewMap = (Map) findViewById((Integer) idMap
                .get("storeListViewTitleView")).getTag();
        LinearLayout back = (LinearLayout) contentView
                .findViewById((Integer) titleViewMap.get("titleViewButtonBack"));
        back.setClickable(true);

        ImageView setting = (ImageView) contentView
                .findViewById((Integer) titleViewMap
                        .get("titleViewImageViewAdd"));
        setting.setClickable(true);

        TextView title = (TextView) contentView.findViewById((Integer) titleViewMap
                .get("titleViewTextViewText"));

        listview = (ExpandableListView) contentView
                .findViewById((Integer) idMap.get("storeListExpandableListView"));
        failedLoadLayout = (FailedLoadLayout) contentView
                .findViewById((Integer) idMap.get("storeListFailedlLoadLayout"));
        emptyLayout = (EmptyLayout) contentView
                .findViewById((Integer) idMap.get("storeListEmptyLayout"));

        // Back leaves the page and reports the click.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
                StoreController
                        .reportAction(EventTracker.EventType.clickBackButtonOnShopPage
                                .toString());
            }
        });
        // The settings icon opens the package settings page and reports the click.
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showActivity(activity,
                        DTStorePackageSettingActivity.class);
                StoreController
                        .reportAction(EventTracker.EventType.clickSettingButtonOnShopPage
                                .toString());
            }
        });
        setting.setVisibility(ImageView.VISIBLE);
        title.setText(StoreStrings.storeTitle);
        // Retry shows the loading state, restarts every request and hides the failure view.
        failedLoadLayout.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.setState(EmptyLayout.LOADING);
                clearAndReload();
                failedLoadLayout.setVisibility(View.GONE);
            }
        });

        // 去除tableView分割线
        listview.setDivider(new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));
        // A transparent divider and selector remove row separators and the pressed highlight.
        listview.setSelector(new ColorDrawable(getResources().getColor(
                android.R.color.transparent)));

        View bannerView = StoreViewFactory.createBannerView(this);
        Map bannerIdMap = (Map) bannerView.getTag();

        // The banner is a list header, so it takes up flat positions before the first group.
        listview.addHeaderView(bannerView);
        // The footer is a centered icon 106 x 14 dp, with 10 dp margins above and below.
        RelativeLayout container = new RelativeLayout(this);
        container.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        int icon_width = DisplayUtil.dpToPx(106.0F);
        int icon_height = DisplayUtil.dpToPx(14.0F);
        int margin = DisplayUtil.dpToPx(10.0F);


        ImageView icon = new ImageView(this);
        icon.setImageDrawable(AssetDrawableLoader.load(this, "dt_icon_shop_footer.png"));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(icon_width, icon_height);
        layoutParams.alignWithParent = true;
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        icon.setLayoutParams(layoutParams);

        container.addView(icon);

        listview.addFooterView(container);

        bannerError = (ImageView) bannerView.findViewById((Integer) bannerIdMap
                .get("bannerImageViewError"));
        bannerPager = (ViewPager) bannerView.findViewById((Integer) bannerIdMap
                .get("bannerViewPager"));
        bannerRg = (RadioGroup) bannerView.findViewById((Integer) bannerIdMap
                .get("bannerRadioGroupPoints"));

        listview.setOnChildClickListener(this);
        // Starts the first load as soon as the views are bound.
        reload();
    }

    /**
     * Builds the banner images in order: promotion items first, then packages from the index
     * response, then at most one ad image inserted at its slot position. A dot is appended per
     * image. It then sets a new adapter, binds clicks, installs the page listener and schedules
     * the first advance after 4 s.
     */
    private void showBanner(final AdSlot adConfig, final AdData adData, List<EmojiPackage> emojiPackages) {
        // Results can arrive after the activity is destroyed. From API 17, the level where
        // isDestroyed exists, the banner is then skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()){
            return;
        }

        // The old dots are dropped from the list that onPageSelected indexes.
        bannerRbs.clear();

        final ArrayList<ImageView> images = new ArrayList<ImageView>();

        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                ResourceConfig.bannerPointSize,
                ResourceConfig.bannerPointSize);
        params.leftMargin = DisplayUtils.dpToPx(this, 10.0F);

        if (bannerItems != null) {
            // Indexed like bannerItems; an item without an action leaves its slot null.
            bannerUrls = new String[bannerItems.length];

            for (int i = 0; i < bannerItems.length; i++) {
                final BannerItem bannerItem = bannerItems[i];

                Runnable reportSuc = null;
                Runnable reportFail = null;//上报加载成功和失败

                // Only items with an action get a tracked URL and runnables that report load
                // success or failure; other items load their image with null callbacks.
                if (bannerItem.action != null) {
                    final String originalUrl = bannerItem.action.url;
                    final String finalUrl = AdClickHelper.buildTrackedUrl(originalUrl, "shop_banner", null, null);
                    bannerUrls[i] = finalUrl;

                    reportSuc = new Runnable() {
                        @Override
                        public void run() {
                            ValnezoSdkCore.reportAdLog(originalUrl, "open_suc", "shop_banner", null, finalUrl);
                        }
                    };
                    reportFail = new Runnable() {
                        @Override
                        public void run() {
                            ValnezoSdkCore.reportAdLog(originalUrl, "open_fail", "shop_banner", null, finalUrl);
                        }
                    };
                }

                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(mParams);

                BannerImage bannerImage = bannerItem.image;
                if (bannerImage != null) {
                    ImageLoader.with(imageView).placeholder("bqmm_ui_image_bg").onLoaded(reportSuc).onFailed(reportFail).load(bannerImage.url);
                }
                images.add(imageView);

                RadioButton rb = new RadioButton(this);
                rb.setBackgroundDrawable(DrawableFactory.createBannerPointDrawable());
                rb.setButtonDrawable(DrawableFactory.createBannerPointDrawable());
                bannerRg.addView(rb, params);
                if (i == 0) {
                    rb.setChecked(true);
                }
                bannerRbs.add(rb);
            }
        }

        bannerPackages = emojiPackages;
        // This local array shadows the field, so the field keeps the promotion URLs that
        // bindBannerClicks reads.
        String[] bannerUrls = new String[emojiPackages.size()];
        for (int i = 0; i < emojiPackages.size(); i++) {
            bannerUrls[i] = emojiPackages.get(i).getBanner();
        }
        for (int i = 0; i < emojiPackages.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(mParams);

            ImageLoader.with(imageView).placeholder("bqmm_ui_image_bg").load(bannerUrls[i]);

            images.add(imageView);

            RadioButton rb = new RadioButton(activity);
            rb.setBackgroundDrawable(DrawableFactory.createBannerPointDrawable());
            rb.setButtonDrawable(DrawableFactory.createBannerPointDrawable());
            bannerRg.addView(rb, params);
            // The first package dot is checked only if no promotion dot was added before it.
            if (bannerRbs.size() == 0) {
                rb.setChecked(true);
            }
            bannerRbs.add(rb);
        }

        int adInsertPosition = -1;
        // An ad banner is added only when there are no promotion items and both the ad slot and
        // the ad data arrived.
        if (bannerItems == null && adConfig != null && adData != null) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(mParams);

            // The impression is reported once the ad image has loaded.
            ImageLoader.with(imageView).placeholder("bqmm_ui_image_bg").onLoaded(new Runnable() {
                @Override
                public void run() {
                    ValnezoSdkCore.reportAdImpression(AdSlotType.Event.STORE_BANNER, adConfig, adData);
                }
            }).load(adData.imageUrl);

            // adConfig.position is 1-based. The index ListUtils.insert returns is what
            // bindBannerClicks uses to find the ad image.
            adInsertPosition = ListUtils.insert(adConfig.position - 1, images, imageView);
            RadioButton rb = new RadioButton(this);
            rb.setBackgroundDrawable(DrawableFactory.createBannerPointDrawable());
            rb.setButtonDrawable(DrawableFactory.createBannerPointDrawable());
            bannerRg.addView(rb, params);
            if (bannerRbs.size() == 0) {
                rb.setChecked(true);
            }
            bannerRbs.add(rb);
        }

        // A new adapter is built on each call, so a reload replaces every page.
        bannerPager.setAdapter(new BannerPagerAdapter(images));
        bannerPager.setCurrentItem(0);

        bindBannerClicks(adConfig, adData, adInsertPosition, images);

        bannerPager.setOnPageChangeListener(new BannerPageChangeListener(images));

        // The first advance comes after 4 s; the resulting scroll reaches the idle state, which
        // starts the repeating executor.
        handler.sendEmptyMessageDelayed(0, 4000);
    }

    /**
     * Maps each image index to a promotion item, a package index or the ad marker -2, then gives
     * each image a click listener that acts on its mapping.
     */
    private void bindBannerClicks(final AdSlot adConfig, final AdData adData,
                                  int adInsertPosition, ArrayList<ImageView> images) {
        for (int i = 0; i < images.size(); ++i) {
            final BannerItem bannerItem;
            final String bannerUrl;
            final EmojiPackage pkg;
            final int packageIndex;

            // With promotion items, indices below bannerItems.length are items and the rest are
            // packages shifted down. Example: with 2 items, image 3 is package 1.
            if (bannerItems != null) {
                if (i < bannerItems.length) {
                    bannerItem = bannerItems[i];
                    bannerUrl = bannerUrls[i];
                    packageIndex = -1;
                } else {
                    bannerItem = null;
                    bannerUrl = null;
                    packageIndex = i - bannerItems.length;
                }
            } else {
                bannerItem = null;
                bannerUrl = null;

                if (adConfig == null || adData == null) {
                    // Without an ad, image i is package i.
                    packageIndex = i;
                } else {
                    if (i == adInsertPosition) {
                        packageIndex = -2;
                    } else {
                        // Example: with the ad at index 1, images 0, 1, 2 and 3 map to package 0,
                        // the ad, package 1 and package 2.
                        packageIndex = i < adInsertPosition ? i : i - 1;
                    }
                }
            }

            // -1 for a promotion item and -2 for the ad both leave pkg null.
            if (packageIndex >= 0) {
                pkg = bannerPackages.get(packageIndex);
            } else {
                pkg = null;
            }

            images.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in a fixed order: the ad first, then a promotion item with a
                    // target, then a package.
                    if (packageIndex == -2) {
                        assert adData != null;
                        // 广告
                        ValnezoSdkCore.handleAdClick(DTStorePackageListActivity.this, AdSlotType.Event.STORE_BANNER, adConfig, adData);
                    } else if (bannerItem != null && bannerItem.action != null && bannerItem.action.target != null) {
                        // 新banner
                        AdClickHelper.handleClick(DTStorePackageListActivity.this, bannerItem.action.target, bannerItem.action.url, "shop_banner_adclick", null, bannerUrl);
                    } else if (pkg != null) {
                        // The downstate is taken from the local emoji count at click time, "1"
                        // when the package has stored emojis and "0" otherwise, before the bean
                        // goes to the detail page.
                        packageDbHelper = EventStore.getInstance();
                        if (packageDbHelper.getEmojisOfPackage(pkg.getGuid()).size() > 0) {
                            pkg.setDownstate("1");
                        } else {
                            pkg.setDownstate("0");
                        }
                        Intent intent = new Intent(DTStorePackageListActivity.this,
                                DTStorePackageDetailActivity.class);
                        Bundle b = new Bundle();
                        // Same extra key as onChildClick, so the detail page reads both the same
                        // way.
                        b.putSerializable("EmojiPackages", pkg);
                        intent.putExtras(b);
                        launchActivity(DTStorePackageListActivity.this, intent);
                        BQMMEventParam param = new BQMMEventParam();
                        param.setPackageId(pkg.getGuid());
                        // The index reported is the package index, not the image index.
                        param.setIndex(packageIndex);
                        StoreController
                                .reportEvent(EventTracker.EventType.clickShopBanner
                                        .toString(), param);
                    }
                }
            });
        }
    }

    private void reload() {
        // Only delegates to clearAndReload.
        clearAndReload();
    }

    /**
     * Clears the dots, categories and loaded flags before requesting again. Results arrive through
     * tryFinishLoading.
     */
    private void clearAndReload() {
        // The reset makes tryFinishLoading wait for fresh results from all five requests.
        bannerRbs.clear();
        categories.clear();
        categoryLoaded = bannerInfoLoaded = bannerConfigLoaded = hotListLoaded = remainingListLoaded = false;
        // Both load methods return at once; their results come back in callbacks.
        loadAllData();
        loadCategories();
    }

    /**
     * Called after each result, always on the main thread, and does nothing until all five flags
     * are true. It then registers the activity with EmojiManager, refreshes package states,
     * reports success, shows the banner, dismisses the loading view and starts the page-view
     * timer.
     */
    void tryFinishLoading() {
        if (categoryLoaded
                && bannerInfoLoaded
                && bannerConfigLoaded
                && hotListLoaded
                && remainingListLoaded) {
            // category, banner都完成了

            // Loading can finish after the activity has gone, and onDestroy has removed it already.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
                EmojiManager.getInstance().addObserver(this);
            }

            // The refresh is asynchronous; the list adapter appears only when message 74502 is
            // handled.
            refreshPackages();

            reportLoadResult(true);

            failedLoadLayout.setVisibility(View.GONE);
            // bannerInfo is set here, because bannerInfoLoaded becomes true only after it has been
            // assigned.
            showBanner(bannerAdConfig, bannerAdData, bannerInfo
                    .getEmojiPackages());
            emptyLayout.dismiss();

            firstLoad = false;
            StoreController
                    .reportPageViewStart(EventTracker.EventType.visitTimeOnShopPage
                            .toString());
        }
    }

    /**
     * Sends the index request and, when there are no promotion banners, three ad-slot requests.
     * Every result is posted to the main thread before it touches fields or views.
     */
    private void loadAllData() {
        new PackageIndexRequest().request("index", new DataCallback<Object>(TaskCallback.ExecType.Current) {
            @Override
            public void onSuccess(Object object, long requestTime) {
                handleResponse((BannerResponse) object, requestTime);
            }

            // On failure bannerInfoLoaded stays false, so tryFinishLoading cannot finish until a
            // retry.
            @Override
            public void onFailure(int errorCode, String error) {
                Scheduler.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        emptyLayout.dismiss();
                        failedLoadLayout.setVisibility(View.VISIBLE);
                    }
                });
            }

            public void handleResponse(final BannerResponse response, long requestTime) {
                Scheduler.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        bannerInfo = BeanConverter.toBannerInfo(
                                activity,
                                response);
                        bannerError.setVisibility(View.GONE);
                        bannerInfoLoaded = true;
                        tryFinishLoading();
                    }
                });
            }
        });

        // Promotion banners come from the "bannerPage" page of the promotion config, if there is
        // one.
        PageInfo bannerPage = null;
        PromotionConfig conf = PromotionApi.getPromotionConfig();

        if (conf != null) {
            bannerPage = conf.getPage("bannerPage");
        }
        if (bannerPage != null) {
            bannerItems = bannerPage.banners;
        }

        // Each ad request sets its flag on both success and failure, so a failed ad never blocks
        // the page.
        if (bannerItems == null) {
            ValnezoSdkCore.dispatchRequest(AdSlotType.Event.STORE_BANNER, new AdCallback() {
                @Override
                public void onSuccess(final AdData adData, final AdSlot adPlatformConfig) {
                    Scheduler.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            bannerAdConfig = adPlatformConfig;
                            bannerAdData = adData;
                            bannerConfigLoaded = true;
                            tryFinishLoading();
                        }
                    });
                }

                @Override
                public void onFailure(final int errorCode, final String error) {
                    Scheduler.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.w("ValnezoStore", "GAI error " + errorCode + " " + error);
                            // Clearing the data is enough to suppress the ad, since every use
                            // checks data and config together.
                            bannerAdData = null;
                            bannerConfigLoaded = true;
                            tryFinishLoading();
                        }
                    });
                }
            });
            ValnezoSdkCore.dispatchRequest(AdSlotType.Event.STORE_LIST_HOT, new AdCallback() {
                @Override
                public void onSuccess(final AdData adData, final AdSlot adPlatformConfig) {
                    Scheduler.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hotAdConfig = adPlatformConfig;
                            hotAdData = adData;
                            hotListLoaded = true;
                            tryFinishLoading();
                        }
                    });
                }

                @Override
                public void onFailure(final int errorCode, final String error) {
                    Scheduler.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.w("ValnezoStore", "GAI error " + errorCode + " " + error);
                            hotAdData = null;
                            hotListLoaded = true;
                            tryFinishLoading();
                        }
                    });
                }
            });
            ValnezoSdkCore.dispatchRequest(AdSlotType.Event.STORE_LIST_REMAINING, new AdCallback() {
                @Override
                public void onSuccess(final AdData adData, final AdSlot adPlatformConfig) {
                    Scheduler.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            remainingAdConfig = adPlatformConfig;
                            remainingAdData = adData;
                            remainingListLoaded = true;
                            tryFinishLoading();
                        }
                    });
                }

                @Override
                public void onFailure(final int errorCode, final String error) {
                    Scheduler.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.w("ValnezoStore", "GAI error " + errorCode + " " + error);
                            remainingAdData = null;
                            remainingListLoaded = true;
                            tryFinishLoading();
                        }
                    });
                }
            });
        } else {
            // With promotion banners no ads are used, and all three flags are set in one posted
            // task.
            Scheduler.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    bannerAdData = null;
                    bannerConfigLoaded = true;

                    hotAdData = null;
                    hotListLoaded = true;

                    remainingAdData = null;
                    remainingListLoaded = true;

                    tryFinishLoading();
                }
            });
        }
    }

    private void loadCategories() {
        // Asks for the category list; the result replaces categories on the main thread.
        new CategoryListRequest().request(new DataCallback<Object>(TaskCallback.ExecType.UI) {
            public void handleResult(final List<CategoryInfo> list, long requestTime) {

                Scheduler.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        categories.clear();
                        // An empty or null list still counts as loaded, leaving categories empty.
                        if (list != null && list.size() > 0) {
                            // Replaces the list object rather than filling the existing one.
                            categories = BeanConverter.toCategories(activity, list);
                            categoryLoaded = true;
                            tryFinishLoading();
                        } else {
                            categoryLoaded = true;
                            tryFinishLoading();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final int errorCode, final String error) {
                Scheduler.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure categoryLoaded stays false, and the failure view with its
                        // retry button is shown.
                        emptyLayout.dismiss();
                        failedLoadLayout.setVisibility(View.VISIBLE);
                        reportLoadResult(false);
                        Logger.log("errorcode =" + errorCode + ' ' + error
                                + " when getCategoryList");
                    }
                });
            }

            @Override
            public void onSuccess(Object object, long requestTime) {
                handleResult((List<CategoryInfo>) object, requestTime);
            }
        });
    }

    private void reportLoadResult(boolean result) {
        if (result) {
            // Reports either the success or the failure of the whole page load.
            StoreController
                    .reportAction(EventTracker.EventType.loadShopPageSuccess
                            .toString());
        } else {
            StoreController
                    .reportAction(EventTracker.EventType.loadShopPageFail
                            .toString());
        }
    }

    @Override
    public void onReady() {
        // No extra setup beyond the base class.
        super.onReady();

    }

    /**
     * Reads the installed packages off the main thread and hands the GUID list to handler as
     * message 74502, so applyDownloadStates runs on the main thread.
     */
    private void startLoadingPackages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.obj = collectDownloadedGuids();
                msg.what = 74502;
                handler.sendMessage(msg);

            }
        }).start();
    }

    private void refreshPackages() {
        startLoadingPackages();
    }

    /**
     * Sets each package's downstate in three steps, where later steps win, then builds the list on
     * the first pass or refreshes it afterwards.
     */
    private void applyDownloadStates(List<String> downloadedGuids) {
        for (int i = 0; i < categories.size(); i++) {
            PackageCategoryBean onlineInfo = categories.get(i);
            for (int j = 0; j < onlineInfo.getEmojiPackages().size(); j++) {
                EmojiPackage packInfo = onlineInfo.getEmojiPackages().get(j);
                // Reset to "0" unless it is already "2", so downloads in progress stay marked.
                if (packInfo.getDownstate() == null
                        || !packInfo.getDownstate().equals(
                        "2")) {
                    categories.get(i).getEmojiPackages().get(j)
                            .setDownstate("0");
                }
                // A "downloading" state in EmojiCache also yields "2".
                String status = EmojiCache.getInstance()
                        .getDownloadState(packInfo.getGuid());
                if (status != null
                        && status.equals("downloading")) {

                    packInfo.setDownstate("2");
                }

                // Installed wins: a GUID among EmojiManager's packages ends as "1" whatever was
                // set before.
                if (downloadedGuids.contains(packInfo.getGuid())) {
                    packInfo.setDownstate("1");
                }
            }
        }


        // The first pass builds the row model and the adapter; later passes only notify it.
        if (categoryAdapter == null) {


            mGroupedItems = new ArrayList<List<ListItem>>();
            for (int i = 0; i < categories.size(); ++i) {
                List<ListItem> group = new ArrayList<ListItem>();
                mGroupedItems.add(group);
                PackageCategoryBean info = categories.get(i);
                for (int j = 0; j < info.getEmojiPackages().size(); ++j) {
                    // Each package row records its index within its category.
                    ListItem item = new ListItem(j);
                    group.add(item);
                }
            }


            // Promotion rows come from the page "innerStorePage".
            PromotionConfig conf = PromotionApi.getPromotionConfig();
            PageInfo innerInfo = null;
            if (conf != null) {
                innerInfo = conf.getPage("innerStorePage");
            }

            boolean topAdInserted = false;
            boolean bottomAdInserted = false;

            if (innerInfo != null) {
                ArrayList<CategoryItem> list = innerInfo.getInsertItems(this);

                // Runs backwards so that items sharing a position keep their list order: the later
                // item is inserted first and the earlier one is then placed before it.
                for (int i = list.size() - 1; i >= 0; --i) {
                    CategoryItem cat = list.get(i);
                    int index;
                    // "hot" items go to group 0 and all others to group 1; an item whose group
                    // does not exist is dropped.
                    if (TextUtils.equals(cat.type, "hot")) {
                        index = 0;
                        topAdInserted = true;
                    } else {
                        index = 1;
                        bottomAdInserted = true;
                    }

                    if (index < mGroupedItems.size()) {
                        List<ListItem> group = mGroupedItems.get(index);

                        int position;
                        // 1-based position, clamped to the group. Example: in a group of 5 rows,
                        // position 3 gives index 2, position 9 gives 5 (the end), and 0 or less
                        // gives 0.
                        if (cat.position <= 0) {
                            position = 0;
                        } else if (cat.position <= group.size()) {
                            position = cat.position - 1;
                        } else {
                            position = group.size();
                        }

                        group.add(position, new ListItem(cat));
                    }
                }
            }

            // Ad rows are fallbacks: a group gets its ad only if no promotion item went into it
            // and both slot and data arrived. The slot position is 1-based.
            if (!topAdInserted && mGroupedItems.size() > 0 && hotAdData != null && hotAdConfig != null) {
                List<ListItem> group = mGroupedItems.get(0);
                ListUtils.insert(hotAdConfig.position - 1, group, new ListItem(hotAdConfig, hotAdData));
            }

            if (!bottomAdInserted && mGroupedItems.size() > 1 && remainingAdData != null && remainingAdConfig != null) {
                List<ListItem> group = mGroupedItems.get(1);
                ListUtils.insert(remainingAdConfig.position - 1, group, new ListItem(remainingAdConfig, remainingAdData));
            }



            // The adapter gets both the category beans and the row lists, and every group is
            // expanded so that all rows show.
            categoryAdapter = new StoreCategoryAdapter(DTStorePackageListActivity.this,
                    categories, mGroupedItems);
            listview.setAdapter(categoryAdapter);
            for (int i = 0; i < categories.size(); ++i) {
                listview.expandGroup(i);
            }
        } else {
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // Ad and promotion rows count in childPosition; only a package row opens its detail.
        Integer packageIndex = mGroupedItems.get(groupPosition).get(childPosition).packageIndex;
        if (packageIndex == null) {
            return false;
        }
        // The detail page receives the package bean as a Serializable extra under "EmojiPackages",
        // the same key the banner clicks use.
        Intent intent = new Intent(this, DTStorePackageDetailActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("EmojiPackages", categories
                .get(groupPosition).getEmojiPackages().get(packageIndex));
        intent.putExtras(b);
        launchActivity(this, intent);
        return false;
    }

    // 收集已下载的包信息
    private List<String> collectDownloadedGuids() {
        // Runs on the background thread of startLoadingPackages. It returns GUIDs in
        // EmojiManager's order, and an empty list when it holds no packages.
        List<EmojiPackage> bqmmPackages = EmojiManager.getInstance()
                .getPackages();
        List<String> guids = new ArrayList<String>();
        for (int i = 0; i < bqmmPackages.size(); i++) {
            guids.add(bqmmPackages.get(i).getGuid());
        }
        return guids;
    }



    /**
     * Starts a new 4-second auto-scroll executor to replace the one onStop shut down.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (handler != null) {
            scheduledExecutorService = Executors
                    .newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(new AutoScrollTask(
                    DTStorePackageListActivity.this), 4, 4, TimeUnit.SECONDS);
        }
    }

    /**
     * The download listener is active only while the page is resumed. After the first load, each
     * resume starts the page-view timer again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DownloadManager.getInstance()
                .addListener(downloadListener);
        if (!firstLoad) {
            StoreController
                    .reportPageViewStart(EventTracker.EventType.visitTimeOnShopPage
                            .toString());
        }
    }

    /**
     * Paired with onResume: stops download callbacks and ends the page-view timer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DownloadManager.getInstance()
                .removeListener(downloadListener);
        StoreController
                .reportPageViewEnd(EventTracker.EventType.visitTimeOnShopPage
                        .toString());
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in tryFinishLoading; Observable.deleteObserver does nothing
        // for an observer that was never added.
        EmojiManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }
    /**
     * Stops the auto-scroll ticks while the page is not visible; onRestart starts a new executor.
     */
    @Override
    public void onStop() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }

        super.onStop();
    }
}
