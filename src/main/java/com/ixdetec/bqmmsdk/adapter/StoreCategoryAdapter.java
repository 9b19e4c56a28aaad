/*
 * Feeds an expandable list of store categories, one group per category. Each child row is built
 * fresh from a ListItem that points at a package, a promotion item or an ad. With no grouped rows,
 * the adapter derives one package row per package. A package row carries a download button whose
 * look follows the package's download state, and a tap changes that state before the download
 * starts. Promotion and ad rows count their showing through the shared shown set.
 */
package com.ixdetec.bqmmsdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.baseframe.utils.DisplayUtil;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmsdk.download.DownloadManager;
import com.ixdetec.bqmmsdk.resourceutil.text.StoreStrings;
import com.ixdetec.bqmmsdk.ui.ResourceHelper;
import com.ixdetec.bqmmsdk.util.ImageLoader;
import com.ixdetec.bqmmsdk.widget.DownloadProgressButton;
import com.valnezo.api.data.entity.CategoryItem;
import com.valnezo.core.api.model.ad.AdSlotType;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.helper.AdClickHelper;
import com.valnezo.store.view.item.ListItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The store's categories and their rows: packages with their download button, promotion items and
 * ads. Each row's view id is its flat list position (one list header before the groups), which
 * the screens use to find a row again.
 */
public class StoreCategoryAdapter extends BaseExpandableListAdapter {
    /**
     * The id of the download button inside a package row.
     */
    public static final int DOWNLOAD_BUTTON_ID = 570425348;

    private final Context context;
    private final List<PackageCategoryBean> categories;
    /**
     * Runs parallel to categories: groupedRows.get(i) holds the rows of category i.
     */
    private final List<List<ListItem>> groupedRows;
    /**
     * The promotion and ad rows shown so far, so each counts once however often its row is built.
     */
    private final Set<ListItem> shown = new HashSet<>();

    /**
     * Null rows give one row per package.
     */
    public StoreCategoryAdapter(Context context, List<PackageCategoryBean> categories, List<List<ListItem>> groupedRows) {
        this.context = context;
        this.categories = categories;
        this.groupedRows = groupedRows;
    }

    private List<ListItem> rows(int group) {
        if (groupedRows != null) {
            return groupedRows.get(group);
        }
        // Built anew on every call, so these rows are new objects each time.
        List<ListItem> rows = new ArrayList<>();
        for (int i = 0; i < categories.get(group).getEmojiPackages().size(); i++) {
            rows.add(new ListItem(i));
        }
        return rows;
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return rows(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return rows(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change when rows move, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new TextView is made on every call; convertView is not reused.
        TextView view = new TextView(context);
        int padding = DisplayUtil.dpToPx(12);
        // The halved bottom padding pulls the header toward its first row.
        view.setPadding(padding, padding, padding, padding / 2);
        view.setTextColor(0xFF333333);
        view.setText(categories.get(groupPosition).getCategoryName());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // rows() runs again here, so with null groupedRows a fresh list is made for each row view.
        ListItem item = rows(groupPosition).get(childPosition);
        View view;
        // A row is a package when it has a package index, a promotion when it has a category item,
        // and an ad otherwise.
        if (item.packageIndex != null) {
            view = packageRow(categories.get(groupPosition).getEmojiPackages().get(item.packageIndex));
        } else if (item.categoryItem != null) {
            view = promotionRow(item);
        } else {
            // Ads in the first category report as STORE_LIST_HOT, and ads in later categories as
            // STORE_LIST_REMAINING.
            view = adRow(item, groupPosition == 0 ? AdSlotType.Event.STORE_LIST_HOT : AdSlotType.Event.STORE_LIST_REMAINING);
        }
        // Flat position: 0 is the list header, and each group takes one slot for its header, then
        // its children. With 3 rows in group 0, its header is 1 and its rows are 2 to 4, group 1's
        // header is 5, and its first row is 2 + 0 + (1 + 3) = 6.
        int position = 2 + childPosition;
        for (int i = 0; i < groupPosition; i++) {
            position += 1 + getChildrenCount(i);
        }
        view.setId(position);
        return view;
    }

    private View packageRow(final EmojiPackage pkg) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DisplayUtil.dpToPx(12);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        ImageView cover = new ImageView(context);
        ImageLoader.with(cover).load(pkg.getCover());
        row.addView(cover, new LinearLayout.LayoutParams(DisplayUtil.dpToPx(56), DisplayUtil.dpToPx(56)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        TextView name = new TextView(context);
        name.setText(pkg.getName());
        name.setTextColor(0xFF333333);
        texts.addView(name);
        TextView intro = new TextView(context);
        intro.setText(pkg.getIntro());
        intro.setTextColor(0xFF999999);
        texts.addView(intro);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        final DownloadProgressButton button = new DownloadProgressButton(context);
        // Every package row's button shares this id, so a button is found by searching inside its
        // own row.
        button.setId(DOWNLOAD_BUTTON_ID);
        showState(button, pkg);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state becomes downloading before the download starts, so the button shows
                // progress at once and is disabled against a second tap.
                pkg.setDownstate("2");
                showState(button, pkg);
                DownloadManager.getInstance().start(pkg);
            }
        });
        row.addView(button, new LinearLayout.LayoutParams(DisplayUtil.dpToPx(64), DisplayUtil.dpToPx(28)));
        return row;
    }

    /**
     * "1" downloaded, "2" downloading (with its progress when known), else ready to download.
     */
    private static void showState(DownloadProgressButton button, EmojiPackage pkg) {
        if ("1".equals(pkg.getDownstate())) {
            button.setProgressState(0);
            button.setLabel(StoreStrings.downloaded);
            button.setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_downloaded", 0xFFBCBCBC));
            button.setEnabled(false);
        } else if ("2".equals(pkg.getDownstate())) {
            // downloadpro -1 means no known progress: the plain state is used and the bar gets 0,
            // while 0.42 gives 42.
            button.setProgressState(pkg.getDownloadpro() != -1 ? 1 : 0);
            button.setProgress(StoreStrings.downloading, Math.round(Math.max(pkg.getDownloadpro(), 0) * 100));
            button.setProgressColor(ResourceHelper.getColor("bqmm_download_button_progress_color", 0xFF1AC6DF));
            button.setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_download", 0xFF1AC6DF));
            button.setEnabled(false);
        } else {
            button.setProgressState(0);
            button.setLabel(StoreStrings.download);
            button.setTextColor(ResourceHelper.getColor("bqmm_download_button_text_color_download", 0xFF1AC6DF));
            button.setEnabled(true);
        }
    }

    private View promotionRow(ListItem row) {
        final CategoryItem item = row.categoryItem;
        // add returns true only the first time this row object is seen, so markShown runs once per
        // row.
        if (shown.add(row)) {
            item.markShown(context);
        }
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(80)));
        ImageLoader.with(view).load(item.image);
        view.setContentDescription(item.title);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click goes to AdClickHelper with the item's target and URL under the
                // shop_list source; context must be an Activity for the cast.
                AdClickHelper.handleClick((Activity) context, item.target, item.url, "shop_list", null, null);
            }
        });
        return view;
    }

    private View adRow(final ListItem item, final AdSlotType.Event event) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(80)));
        // The impression is reported from the loader's onLoaded callback rather than when the row
        // is built, and only once per row through shown.
        ImageLoader.with(view).onLoaded(new Runnable() {
            @Override
            public void run() {
                if (shown.add(item)) {
                    ValnezoSdkCore.reportAdImpression(event, item.adConfig, item.adData);
                }
            }
        }).load(item.adData.imageUrl);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click carries the same event as the impression, so both are filed under the
                // same list section.
                ValnezoSdkCore.handleAdClick((Activity) context, event, item.adConfig, item.adData);
            }
        });
        return view;
    }
}
