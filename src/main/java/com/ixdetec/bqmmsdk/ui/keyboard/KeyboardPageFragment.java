/*
 * Base of the keyboard's grid pages: onCreateView stacks an optional 48dp header over a GridView,
 * then calls the subclass's loadItems, which feeds items in through setItems. The adapter draws
 * each item through bindItem and routes taps to onItemClick, both supplied by subclasses, while
 * columns sets both the grid width and the cell size. The header and the impression that onShown
 * reports follow the same rule, so the ad is shown and counted only when the tab has no promotion.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetec.baseframe.utils.DisplayUtil;
import com.ixdetec.bqmmsdk.core.StoreManager;
import com.ixdetec.bqmmsdk.util.ImageLoader;
import com.valnezo.ads.source.AdData;
import com.valnezo.api.model.tab.TabData;
import com.valnezo.concurrent.Scheduler;
import com.valnezo.core.api.model.ad.AdSlot;
import com.valnezo.core.api.model.ad.AdSlotType;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.helper.AdClickHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A keyboard page: a grid of items under the tab's promotion or, when it has none, the tab's ad.
 * Its inner position jumps to the end or the start when it becomes the left or right neighbour of
 * the selected tab.
 */
public abstract class KeyboardPageFragment extends Fragment {
    /**
     * The adapter's backing list; it is changed only inside the runnable that setItems posts to
     * the main thread, as the adapter requires.
     */
    private final List<Object> items = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView view = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
            // Pages with more than four columns get 36dp cells and all others get 64dp, so the
            // seven-column unicode page uses the small size.
            int size = DisplayUtil.dpToPx(columns() > 4 ? 36 : 64);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            bindItem(view, items.get(position));
            return view;
        }
    };
    private GridView grid;

    private List<TabData> tabs = new ArrayList<>();
    private AdSlotType.Event adEvent;
    private AdSlot adSlot;
    private AdData adData;
    /**
     * Package-private so subclasses can hand loaded emojis back; it may stay null, and they check
     * for that before using it.
     */
    EmojiDataListener dataListener;

    public void setDataListener(EmojiDataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * The tab's promotions and its ad (null when none), shown above the grid.
     */
    public void setPromotion(List<TabData> tabs, AdSlotType.Event adEvent, AdSlot adSlot, AdData adData) {
        // tabs must not be null, because createPromotionView and onShown call isEmpty on it. The
        // values must be set before the view is created, since the header is built only in
        // onCreateView.
        this.tabs = tabs;
        this.adEvent = adEvent;
        this.adSlot = adSlot;
        this.adData = adData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        View header = createPromotionView();
        if (header != null) {
            root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(48)));
        }
        grid = new GridView(getActivity());
        grid.setNumColumns(columns());
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyboardPageFragment.this.onItemClick(items.get(position));
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs on every view creation, so a rebuilt page loads its items again.
        loadItems();
        return root;
    }

    /**
     * The first promotion of the tab, or else its ad; null when it has neither.
     */
    private View createPromotionView() {
        final ImageView view = new ImageView(getActivity());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (!tabs.isEmpty()) {
            final TabData tab = tabs.get(0);
            ImageLoader.with(view).load(tab.image);
            // The promotion is marked shown as soon as its view is built, not when the tab is
            // selected.
            tab.markShown(getActivity());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdClickHelper.handleClick(getActivity(), tab.target, tab.url, "keyboard", null, null);
                }
            });
            return view;
        }
        if (adSlot != null && adData != null) {
            ImageLoader.with(view).load(adData.imageUrl);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ValnezoSdkCore.handleAdClick(getActivity(), adEvent, adSlot, adData);
                }
            });
            return view;
        }
        return null;
    }

    /**
     * The tab is shown: its ad's impression is reported, unless the keyboard's set holds it.
     */
    public void onShown(Set<AdData> reported) {
        // Set.add returns false for an ad already in the set, so each ad is reported at most once
        // per set the keyboard passes, however often the tab is shown.
        if (tabs.isEmpty() && adSlot != null && adData != null && reported.add(adData)) {
            ValnezoSdkCore.reportAdImpression(adEvent, adSlot, adData);
        }
    }

    protected int columns() {
        return 4;
    }

    /**
     * Shows the items; safe to call from any thread.
     */
    protected void setItems(final List<?> list) {
        Scheduler.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The caller's list is read only when this runnable runs, so the page shows the
                // list's contents at that moment.
                items.clear();
                items.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    protected KeyboardListener listener() {
        return StoreManager.getInstance().getKeyboard().getListener();
    }

    protected abstract void loadItems();

    protected abstract void bindItem(ImageView view, Object item);

    protected abstract void onItemClick(Object item);

    public void onPreviousPage() {
        if (grid != null && !items.isEmpty()) {
            // Jumps to the last item, so paging backwards onto this page lands at its end; nothing
            // happens before the view exists or while the page is empty.
            grid.setSelection(items.size() - 1);
        }
    }

    public void onNextPage() {
        if (grid != null) {
            grid.setSelection(0);
        }
    }
}
