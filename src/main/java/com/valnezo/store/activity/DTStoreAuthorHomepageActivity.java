/*
 * Shows one author's profile, taken from intent extras, and the author's sticker packages from
 * EmojiPackage.findByAuthor as a single expanded group of an ExpandableListView below a title bar.
 * Each package's download state is recomputed on a worker thread from EmojiManager's local
 * packages. The result is applied on the main thread through StateHandler, which builds the real
 * adapter on first use. While the screen is resumed, DownloadStateListener writes live progress
 * into the package beans and redraws only the visible button. EmojiManager change notifications
 * rerun the recomputation, and both helper objects hold the activity through weak references.
 */
package com.valnezo.store.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnezo.sdk.helper.SdkActivityHelper;
import com.valnezo.store.StoreController;
import com.ixdetec.bqmmsdk.adapter.StoreCategoryAdapter;
import com.ixdetec.bqmmsdk.view.AuthorHeaderView;
import com.ixdetec.bqmmsdk.view.TitleBarBuilder;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmsdk.download.DownloadManager;
import com.ixdetec.bqmmsdk.download.task.DownloadListener;
import com.ixdetec.bqmmsdk.download.task.DownloadTask;
import com.ixdetec.bqmmsdk.core.EmojiManager;
import com.ixdetec.bqmmsdk.core.event.EventTracker;
import com.ixdetec.bqmmsdk.emoji.EmojiCache;
import com.ixdetec.bqmmsdk.util.ImageLoader;
import com.ixdetec.bqmmsdk.widget.DownloadProgressButton;
import com.ixdetec.bqmmsdk.ui.ResourceHelper;
import com.ixdetec.bqmmsdk.resourceutil.text.StoreStrings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Lists one author's packages with download buttons. It observes EmojiManager only after
 * the package list has loaded.
 */
public class DTStoreAuthorHomepageActivity extends Activity implements Observer {

    /**
     * Null until the first applyDownloadStates; the download listener ignores events until then.
     */
    private StoreCategoryAdapter packageAdapter;
    /**
     * The one category shown; its package list is replaced when findByAuthor succeeds.
     */
    private PackageCategoryBean categoryBean = new PackageCategoryBean();
    private ExpandableListView packageListView;

    /**
     * Registered only between onResume and onPause.
     */
    private DownloadListener downloadListener = new DownloadStateListener(this);

    /**
     * Created on the main thread during construction, so its handleMessage runs on the main
     * looper, where views may be touched.
     */
    private StateHandler stateHandler = new StateHandler(this);


    /**
     * Holds the activity weakly, so a download that outlives the screen does not keep it in
     * memory.
     */
    private static class DownloadStateListener extends DownloadListener {

        WeakReference<DTStoreAuthorHomepageActivity> activityRef;

        DownloadStateListener(DTStoreAuthorHomepageActivity activity) {
            activityRef = new WeakReference<DTStoreAuthorHomepageActivity>(activity);
        }

        @Override
        public void onDownloadStateChanged(DownloadTask task) {
            if (activityRef == null) {
                return;
            }

            DTStoreAuthorHomepageActivity activity = activityRef.get();

            if (activity == null || activity.packageAdapter == null) {
                return;
            }

            // Events for packages outside this author's list give -1 and are dropped.
            int index = activity.indexOfPackage(task.getEmojiPackage().getGuid());
            if (index == -1) {
                return;
            }
            // Download state strings on this screen: "2" downloading, "1" downloaded, "0" not
            // downloaded or failed.
            if (task.state.equals(DownloadTask.State.DOWNLOADING)) {
                float downloadPercent = task.getDownloadedSize() / task.getTotalSize();

                // When nothing has been received yet, -1 is stored, which updateDownloadButton
                // treats as no progress to show; the button is still disabled.
                if (task.getDownloadedSize() == 0) {
                    downloadPercent = -1;
                }
                // The bean keeps the state even when the row is off screen and
                // updateDownloadButton returns early.
                activity.categoryBean.getEmojiPackages().get(index).setDownloadpro(downloadPercent);
                activity.categoryBean.getEmojiPackages().get(index).setDownstate("2");

                activity.updateDownloadButton(index, task, true, downloadPercent);

            } else if (task.state.equals(DownloadTask.State.DONE)) {
                activity.categoryBean.getEmojiPackages().get(index).setDownstate("1");
                activity.categoryBean.getEmojiPackages().get(index).setDownloadpro(-1);

                activity.updateDownloadButton(index, task, false, -1);

            } else if (task.state.equals(DownloadTask.State.FAIL)) {
                // A failed download goes back to "0", and its button is re-enabled below.
                activity.categoryBean.getEmojiPackages().get(index).setDownstate("0");
                activity.categoryBean.getEmojiPackages().get(index).setDownloadpro(-1);

                activity.updateDownloadButton(index, task, false, -1);

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkActivityHelper.attach(this);

        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout totalLayout = new LinearLayout(DTStoreAuthorHomepageActivity.this);
        totalLayout.setBackgroundColor(Color.WHITE);
        totalLayout.setOrientation(LinearLayout.VERTICAL);

        View titleBarView = TitleBarBuilder.build(DTStoreAuthorHomepageActivity.this);
        totalLayout.addView(titleBarView);

        packageListView = new ExpandableListView(this);
        packageListView.setDivider(null);

        packageListView.setVerticalScrollBarEnabled(false);
        packageListView.setScrollingCacheEnabled(true);
        packageListView.setGroupIndicator(null);
        packageListView.setBackgroundColor(Color.WHITE);
        // Added as the list's first header row, so package rows start at flat position 2.
        AuthorHeaderView authorHeaderView = new AuthorHeaderView(this);
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        authorHeaderView.setLayoutParams(params);
        packageListView.addHeaderView(authorHeaderView);
        totalLayout.addView(packageListView);
        setContentView(totalLayout);


        // TitleBarBuilder keeps a map from names to view ids in the tag; the lookups below use it
        // to find the back button and the title text.
        Map<String, Integer> titleBarViewIds = (Map<String, Integer>) titleBarView.getTag();

        LinearLayout leftButton = (LinearLayout) titleBarView.findViewById(titleBarViewIds.get("titleViewButtonBack"));
        leftButton.setClickable(true);
        // Goes back first, then queues the click event on StoreController's background thread.
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DTStoreAuthorHomepageActivity.this.onBackPressed();
                StoreController.reportAction(EventTracker.EventType.clickBackOnPackageDetailPage.toString());
            }
        });
        TextView titleText = (TextView) titleBarView.findViewById(titleBarViewIds.get("titleViewTextViewText"));
        titleText.setText("表情作者主页");

        // A missing or empty description hides its view, since TextUtils.isEmpty also covers null.
        final String authorGuid = getIntent().getStringExtra("author_guid");
        final String authorAvatar = getIntent().getStringExtra("author_icon");
        final String authorName = getIntent().getStringExtra("author_name");
        final String authorDescription = getIntent().getStringExtra("author_description");
        ImageLoader.with(authorHeaderView.avatarView).load(authorAvatar);
        authorHeaderView.nameView.setText(authorName);
        if (!TextUtils.isEmpty(authorDescription)) {
            authorHeaderView.descriptionView.setText(authorDescription);
        } else {
            authorHeaderView.descriptionView.setVisibility(View.GONE);
        }

        // On failure nothing is done, so the empty placeholder adapter stays.
        EmojiPackage.findByAuthor(authorGuid, new EmojiPackage.FindManyCallback() {
            @Override
            public void onSuccess(List<EmojiPackage> list) {
                categoryBean.setEmojiPackages(list);

                // Registered only on success and while the screen is alive; onDestroy removes it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed()) {
                    // Before JELLY_BEAN_MR1, where isDestroyed is unavailable, this runs without
                    // the liveness check.
                    EmojiManager.getInstance().addObserver(DTStoreAuthorHomepageActivity.this);
                }

                // Computes download states for the new list and builds the real adapter.
                refreshPackages();
            }

            @Override
            public void onFailure(String msg) {

            }
        });

        categoryBean.setCategoryName("表情专辑");

        // placeholder adapter until the author's packages have been loaded
        packageListView.setAdapter(new StoreCategoryAdapter(DTStoreAuthorHomepageActivity.this, new ArrayList<PackageCategoryBean>(), null));

    }

    @Override
    protected void onResume() {
        super.onResume();

        DownloadManager.getInstance().addListener(downloadListener);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Events that arrive while paused are not received, so the screen shows the last stored
        // progress until the next event or refresh.
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    @Override
    protected void onDestroy() {
        // Removes the observer added in onSuccess.
        EmojiManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any EmojiManager change reruns the whole state pass.
        refreshPackages();
    }

    private void requestPackageStates() {
        // Starts a new thread for each refresh, which reads EmojiManager's local packages off the
        // main thread and posts the guid list to stateHandler for the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.obj = collectPackageGuids();
                // Must match the case in StateHandler.handleMessage.
                message.what = 74502;
                stateHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * For each package, the precedence from low to high is: "0" by default, an existing "2" kept,
     * "2" when EmojiCache reports "downloading", and "1" when the guid is among the local
     * packages. For example, a package left at "2" by the listener whose guid is now local ends as
     * "1".
     */
    private void applyDownloadStates(List<String> localPackages) {
        for (int i = 0; i < categoryBean.getEmojiPackages().size(); i++) {
            EmojiPackage emojiPackage = categoryBean.getEmojiPackages().get(i);
            if (emojiPackage.getDownstate() != null && emojiPackage.getDownstate().equals("2")) {
            } else {
                categoryBean.getEmojiPackages().get(i).setDownstate("0");
            }

            String state = EmojiCache.getInstance().getDownloadState(emojiPackage.getGuid());

            if (state != null && state.equals("downloading")) {
                emojiPackage.setDownstate("2");
            }
            if (localPackages.contains(emojiPackage.getGuid())) {
                emojiPackage.setDownstate("1");
            }
        }


        // The first call replaces the placeholder with the real adapter and expands the only group
        // so its packages show; later calls just redraw.
        if (packageAdapter == null) {
            List<PackageCategoryBean> categories = new ArrayList<>(1);
            categories.add(categoryBean);
            packageAdapter = new StoreCategoryAdapter(DTStoreAuthorHomepageActivity.this, categories, null);
            packageListView.setAdapter(packageAdapter);
            packageListView.expandGroup(0);
        } else {
            packageAdapter.notifyDataSetChanged();
        }


    }

    private void refreshPackages() {
        requestPackageStates();
    }

    /**
     * Runs on the worker thread started by requestPackageStates.
     */
    private List<String> collectPackageGuids() {
        List<EmojiPackage> localPackages = EmojiManager.getInstance().getPackages();
        List<String> guidList = new ArrayList<String>();
        for (int i = 0; i < localPackages.size(); i++) {
            guidList.add(localPackages.get(i).getGuid());
        }
        return guidList;
    }

    /**
     * Linear search by guid; returns -1 when the guid is absent.
     */
    private int indexOfPackage(String guid) {
        for (int i = 0; i < categoryBean.getEmojiPackages().size(); i++) {
            EmojiPackage emojiPackage = categoryBean.getEmojiPackages().get(i);
            if (emojiPackage.getGuid().equals(guid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Redraws only a visible row; the state of rows out of view stays in the bean.
     */
    private void updateDownloadButton(int index, DownloadTask task, boolean isLoading, float progress) {
        int pos_first = packageListView.getFirstVisiblePosition();
        int pos_last = packageListView.getLastVisiblePosition();
        if (toListPosition(index) == -1) {
            return;
        }

        // Rows outside the visible range have no view to update.
        if (toListPosition(index) > pos_last || toListPosition(index) < pos_first) {
            return;
        }

        // Looks up the row by a view id equal to its flat list position, then finds the button
        // inside it.
        View v = packageListView.findViewById(toListPosition(index));

        // id of the download button inside a package row
        v = v.findViewById(StoreCategoryAdapter.DOWNLOAD_BUTTON_ID);
        if (v != null) {
            if (v instanceof DownloadProgressButton) {

                // While loading, the button is switched to its progress state and disabled.
                if (isLoading) {
                    ((DownloadProgressButton) v).setProgressState(1);
                    // Progress text is set only when a real fraction was stored; for example, 0.42
                    // becomes 42 through Math.round(0.42 * 100).
                    if (categoryBean.getEmojiPackages().get(index).getDownloadpro() != -1) {
                        ((DownloadProgressButton) v).setProgress(StoreStrings.downloading, Math.round(progress * 100.0F));
                        ((DownloadProgressButton) v).setProgressColor(ResourceHelper.getColor("bqmm_download_button_progress_color", Color.WHITE));
                        ((DownloadProgressButton) v).setProgressBackgroundColor(ResourceHelper.getColor("bqmm_download_button_progress_background_color", Color.WHITE));
                    }
                    v.setEnabled(false);

                } else {
                    // Done disables the button and shows it as downloaded; failure re-enables it
                    // with the download label.
                    if (task.state.equals(DownloadTask.State.DONE)) {
                        v.setEnabled(false);
                        ((DownloadProgressButton) v).setProgress(StoreStrings.downloadCompleted, 0.0F);
                        ((DownloadProgressButton) v).setLabel(StoreStrings.downloaded);
                        ((DownloadProgressButton) v).setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_downloaded", 0xFFBCBCBC));
                        ((DownloadProgressButton) v).setBorderColor(ResourceHelper.getColor("bqmm_download_button_border_color_downloaded", 0xFFBCBCBC));
                        v.setBackgroundColor(ResourceHelper.getColor("bqmm_download_button_background_color_downloaded", Color.WHITE));
                        ((DownloadProgressButton) v).setProgressState(0);

                    } else if (task.state.equals(DownloadTask.State.FAIL)) {
                        ((DownloadProgressButton) v).setProgressState(0);
                        v.setEnabled(true);
                        ((DownloadProgressButton) v).setLabel(StoreStrings.download);
                        ((DownloadProgressButton) v).setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_download", 0xFF1AC6DF));
                        ((DownloadProgressButton) v).setBorderColor(ResourceHelper.getColor("bqmm_download_button_border_color_download", 0xFFBCBCBC));
                        v.setBackgroundColor(ResourceHelper.getColor("bqmm_download_button_background_color_download", Color.WHITE));
                    }
                }
            }

        }

    }

    /**
     * Flat position 0 is the author header and 1 is the group row, so package index 0 sits at 2
     * and index 3 at 5.
     */
    private int toListPosition(int index) {
        return index + 2;
    }

    /**
     * Weak reference, so a late result from the worker thread is dropped if the activity is gone.
     */
    private static class StateHandler extends Handler {
        private WeakReference<DTStoreAuthorHomepageActivity> activityRef;

        StateHandler(DTStoreAuthorHomepageActivity activity) {
            activityRef = new WeakReference<DTStoreAuthorHomepageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 74502: {
                    // obj is the guid list built by collectPackageGuids.
                    List<String> localPackages = (List<String>) msg.obj;

                    DTStoreAuthorHomepageActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.applyDownloadStates(localPackages);
                    }
                    break;
                }
            }
        }
    }

}
