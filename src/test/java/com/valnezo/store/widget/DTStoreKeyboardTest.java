/*
 * Exercises DTStoreKeyboard inside a Robolectric FragmentActivity, next to a DTStoreEditView,
 * after downloading packages by guid. openKeyboard wires the activity, a send listener, the
 * keyboard and the edit view into ValnezoStore, and every sent sticker or image is recorded as a
 * string in sent. Helpers find views through a name-to-id map kept in a tag, and find pages among
 * the fragment manager's fragments. Wherever loading is asynchronous they poll with
 * TestSupport.await until the page shows items. The tests cover tabs, sending, the store button
 * and new-package badge, unicode typing, reloads, and ad impression reporting.
 */
package com.valnezo.store.widget;

import static com.valnezo.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.core.EmojiManager;
import com.ixdetec.bqmmsdk.core.StoreManager;
import com.ixdetec.bqmmsdk.download.DownloadManager;
import com.ixdetec.bqmmsdk.ui.keyboard.CollectionFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.EmojiFragment;
import com.ixdetec.bqmmsdk.ui.keyboard.KeyboardListener;
import com.valnezo.TestSupport;
import com.valnezo.ads.AdsTest;
import com.valnezo.sdk.PromotionApi;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.ValnezoStore;
import com.valnezo.store.activity.DTStorePackageListActivity;
import com.valnezo.store.input.binder.InputBinder;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.visible.messaging.DTStoreSticker;
import com.valnezo.stub.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DTStoreKeyboardTest {
    /**
     * One entry per send: "code file" for a sticker, with the URL cut to its last path segment, or
     * the image id for a DTImage.
     */
    private final List<String> sent = new ArrayList<>();
    private FragmentActivity activity;
    private DTStoreKeyboard keyboard;
    private DTStoreEditView editView;

    /** Downloads the stand-in's package, as the store's download button does. */
    private static void download(String guid) throws Exception {
        TestSupport.initSdk();
        // Starts a download from a package that holds only a guid; await then polls until
        // EmojiManager lists a package with that guid.
        DownloadManager.getInstance().start(EmojiPackage.fromJson(new JSONObject().put("guid", guid)));
        await(() -> {
            for (EmojiPackage pkg : EmojiManager.getInstance().getPackages()) {
                if (guid.equals(pkg.getGuid())) return true;
            }
            return false;
        });
    }

    /** An activity with the app's text box and the keyboard, handed to ValnezoStore. */
    private void openKeyboard() throws Exception {
        // Waits for the promotion config, so the keyboard is built only after it has loaded.
        await(() -> PromotionApi.getPromotionConfig() != null);
        // setup() takes the activity through create, start and resume before the views are added.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        editView = new DTStoreEditView(activity);
        keyboard = new DTStoreKeyboard(activity, activity.getSupportFragmentManager());
        root.addView(editView);
        root.addView(keyboard);
        activity.setContentView(root);
        // Every send is appended to sent, so tests can compare what reached the app.
        ValnezoStore.setSendMessageListener(new DTStoreSendMessageListener() {
            @Override
            public void onSendSticker(DTStoreSticker sticker) {
                sent.add(sticker.getCode() + " " + sticker.getUrl().replaceAll(".*/", ""));
            }

            @Override
            public void onSendDTImage(DTImage image) {
                sent.add(image.id);
            }
        });
        ValnezoStore.setKeyboard(keyboard);
        ValnezoStore.setEditText(editView);
        // Reports window focus to the activity, as a shown window would receive it.
        controller.windowFocusChanged(true);
    }

    private View view(String name) {
        // The keyboard's first child carries a name-to-id map in its tag. An unknown name gives a
        // null id, which fails with a NullPointerException when it is unboxed for findViewById.
        Map<String, Integer> ids = (Map<String, Integer>) keyboard.getChildAt(0).getTag();
        return keyboard.findViewById(ids.get(name));
    }

    /** Each tab's label, or "icon" for a picture. */
    private List<String> tabs() {
        // The strip's first child holds one view per tab, in pager order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) view("pagerSlidingTabStrip")).getChildAt(0);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            tabs.add(tab instanceof TextView ? ((TextView) tab).getText().toString() : "icon");
        }
        return tabs;
    }

    /** The grid of the package's page (the collection's for null), once it shows items. */
    private GridView grid(final String guid) throws Exception {
        // A one-element array lets the polling lambda store the match it finds.
        final GridView[] grid = new GridView[1];
        await(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // A null guid selects the collection page; otherwise the page must be an
                // EmojiFragment whose "guid" argument matches.
                if (fragment != null && fragment.getView() != null && (guid == null ? fragment instanceof CollectionFragment
                        : fragment instanceof EmojiFragment && guid.equals(fragment.getArguments().getString("guid")))) {
                    // The grid is taken to be the page's last child, after any header such as the
                    // ad image.
                    View child = ((ViewGroup) fragment.getView()).getChildAt(((ViewGroup) fragment.getView()).getChildCount() - 1);
                    grid[0] = (GridView) child;
                }
            }
            // Returns false until the grid exists and its adapter has items, so await keeps
            // polling through loading.
            return grid[0] != null && grid[0].getAdapter().getCount() > 0;
        });
        return grid[0];
    }

    /** The page the pager shows. */
    private Fragment shown() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The first fragment with the user-visible hint set counts as the current page; null
            // if none has it.
            if (fragment != null && fragment.getUserVisibleHint()) return fragment;
        }
        return null;
    }

    private String shownGuid() {
        Fragment fragment = shown();
        // Gives null for the collection page and for any page that is not a package page.
        return fragment instanceof EmojiFragment ? fragment.getArguments().getString("guid") : null;
    }

    /** The collection page, once built. */
    private Fragment collectionPage() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CollectionFragment && fragment.getView() != null) return fragment;
        }
        return null;
    }

    private static boolean adShown(Fragment page) {
        // An ad counts as shown when the page's first child is an ImageView holding a drawable; a
        // null page gives false.
        View header = page == null ? null : ((ViewGroup) page.getView()).getChildAt(0);
        return header instanceof ImageView && ((ImageView) header).getDrawable() != null;
    }

    /** The collection tab ad's impressions that reached the stand-in. */
    private static int impressions(StandInServer server) {
        int n = 0;
        for (JSONObject e : server.events()) {
            // Only events for the ad space keyboard_tab_collection with log_type "0" are counted
            // as impressions.
            if ("keyboard_tab_collection".equals(e.optString("ad_space")) && "0".equals(e.optString("log_type"))) n++;
        }
        return n;
    }

    private static void tap(GridView grid, int position) {
        // Builds the item view through the adapter and passes the position as both the position
        // and the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void showsTabsSendsStickersOpensTheStoreAndBadgesNewPackages() throws Exception {
        download("pk01");
        openKeyboard();
        // The first two tabs have fixed labels; the second, "收藏", is the tab the other tests
        // select to reach the collection page.
        assertEquals(Arrays.asList("推荐", "收藏"), tabs().subList(0, 2));
        ViewPager pager = (ViewPager) view("keyboardParentViewPager");
        // The last picture tab is expected to be the page of the package downloaded above.
        pager.setCurrentItem(tabs().lastIndexOf("icon"));
        tap(grid("pk01"), 0);
        // The sticker code followed by the file name of its URL.
        assertEquals(Arrays.asList("circle sticker_circle.png"), sent);

        // The new-package badge appears after the download; clicking the store button opens
        // DTStorePackageListActivity and hides the badge.
        await(() -> view("keyboardImageViewEmojiNew").getVisibility() == View.VISIBLE);
        view("keyboardButtonStore").performClick();
        assertEquals(DTStorePackageListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, view("keyboardImageViewEmojiNew").getVisibility());

        // The activity's view listener is an InputBinder. Tapping the edit view hides the
        // keyboard, and showKeyboard() brings it back.
        assertTrue(ValnezoSdkCore.findViewListener(activity) instanceof InputBinder);
        editView.performClick();
        assertEquals(View.GONE, keyboard.getVisibility());
        keyboard.showKeyboard();
        assertTrue(keyboard.isKeyboardVisible());
    }

    @Test
    public void unicodeTabTypesIntoTheEditViewAndTheShownPackageIsKeptOnReload() throws Exception {
        final Drawable icon = new ColorDrawable(Color.GREEN);
        // Sets up one code point and one string as unicode emoji. Each drawable is coloured by its
        // code point, and the tab icon provider returns a known drawable that is checked at tab
        // index 1.
        ValnezoStore.setUnicodeEmojiSet(new Object[]{0x1F600, "\u2764"});
        ValnezoStore.setUnicodeEmojiDrawableProvider(codePoint -> new ColorDrawable(codePoint));
        ValnezoStore.setUnicodeEmojiTabIconProvider(() -> icon);
        try {
            download("pk01");
            openKeyboard();
            ViewPager pager = (ViewPager) view("keyboardParentViewPager");
            ViewGroup strip = (ViewGroup) ((ViewGroup) view("pagerSlidingTabStrip")).getChildAt(0);
            assertEquals(icon, ((ImageView) strip.getChildAt(1)).getDrawable());
            pager.setCurrentItem(1);
            // The unicode page is found under the guid "defatul_unicode_emoji".
            GridView grid = grid("defatul_unicode_emoji");
            tap(grid, 0);
            tap(grid, 1);
            // The first item types as a surrogate pair, followed by the second item's string.
            assertEquals("\uD83D\uDE00\u2764", editView.getText().toString());
            // The item after the emoji carries a colour filter; tapping it deletes the last thing
            // typed.
            assertTrue(((ImageView) grid.getAdapter().getView(2, null, grid)).getColorFilter() != null);
            tap(grid, 2);
            assertEquals("\uD83D\uDE00", editView.getText().toString());

            // The last tab is pk01's page, which must be shown before the reload.
            pager.setCurrentItem(tabs().size() - 1);
            await(() -> "pk01".equals(shownGuid()));
            Fragment before = shown();
            // The app's own keyboard listener outlives the reload.
            final List<String> taps = new ArrayList<>();
            // The listener is set before the reload so the test can show that the keyboard keeps
            // it.
            keyboard.setKeyBoardListener(new KeyboardListener(StoreManager.getInstance()) {
                @Override
                public void onEmojiClick(String code, String url) {
                    taps.add(code);
                }
            });
            // Downloading pk02 reloads the keyboard: the shown page becomes a new fragment that
            // still shows pk01.
            download("pk02");
            await(() -> shown() != before && "pk01".equals(shownGuid()));
            tap(grid("pk01"), 0);
            assertEquals(Arrays.asList("circle"), taps);
        } finally {
            // Clears the unicode set so that tests expecting the collection tab second see no
            // extra tab.
            ValnezoStore.setUnicodeEmojiSet(new Object[0]);
        }
    }

    @Test
    public void collectionTabShowsTheCollectedSticker() throws Exception {
        TestSupport.initSdk();
        final String[] collected = new String[1];
        // Collects "circle" before the keyboard is built; the next line waits for either outcome.
        ValnezoStore.collectSticker("circle", new DTOutcomeListener() {
            @Override
            public void onSuccess() {
                collected[0] = "ok";
            }

            @Override
            public void onFailure(int errorCode, String reason) {
                collected[0] = String.valueOf(errorCode);
            }
        });
        await(() -> collected[0] != null);
        openKeyboard();
        ((ViewPager) view("keyboardParentViewPager")).setCurrentItem(tabs().indexOf("收藏"));
        GridView grid = grid(null);
        // Taps every item, so the test does not depend on where the sticker sits in the
        // collection.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) tap(grid, i);
        assertTrue(sent.contains("circle sticker_circle.png"));
        // Removes the sticker again, passing no listener.
        ValnezoStore.removeCollectedSticker("circle", null);
    }

    /** A tab's ad is reported when the tab is shown, not when the pager builds it; once per keyboard. */
    @Test
    public void collectionTabAdIsReportedOnceWhenItsTabIsShown() throws Exception {
        // The returned StandInServer records the events that impressions() counts.
        StandInServer server = AdsTest.awaitAdConfig();
        download("pk03");
        // Counts the impressions already recorded, since earlier runs may have sent some.
        int before = impressions(server);
        openKeyboard();
        // The collection page is built, and its ad drawn, while another tab is shown.
        await(() -> adShown(collectionPage()));
        // Gives any report a second to arrive before asserting that none did.
        Thread.sleep(1000);
        assertEquals(before, impressions(server));
        ((ViewPager) view("keyboardParentViewPager")).setCurrentItem(tabs().indexOf("收藏"));
        // Showing the tab adds exactly one impression.
        await(() -> impressions(server) == before + 1);

        // A removal reloads the keyboard and rebuilds its pages.
        Fragment built = collectionPage();
        for (EmojiPackage pkg : EmojiManager.getInstance().getPackages()) {
            // Removing pk03 triggers the keyboard reload.
            if ("pk03".equals(pkg.getGuid())) DownloadManager.getInstance().remove(pkg);
        }
        await(() -> collectionPage() != built && adShown(collectionPage()));
        Thread.sleep(1000);
        // The rebuilt page shows its ad again, yet the count stays one above the start, because
        // this keyboard already reported once.
        assertEquals(before + 1, impressions(server));
    }
}
