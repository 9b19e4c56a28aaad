/*
 * UI tests of the store activities under Robolectric, on an h2000dp screen so that the
 * ExpandableListView lays out every row. Helpers read a screen as text: texts collects the
 * visible, non-empty TextView texts depth first, find returns the first view with an exact text,
 * and rows turns each list child into its texts. openStore launches DTStorePackageListActivity and
 * waits for "Rings". Downloads go through DownloadManager and are checked against EmojiManager's
 * packages, and ad reports are checked with reported on the server's event log. Tests that point
 * valnezo.store.url at a dead port set it back in finally.
 */
package com.valnezo.store.activity;

import static com.valnezo.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.adapter.StoreCategoryAdapter;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.core.EmojiManager;
import com.ixdetec.bqmmsdk.core.EventStore;
import com.ixdetec.bqmmsdk.core.StoreManager;
import com.ixdetec.bqmmsdk.download.DownloadManager;
import com.ixdetec.bqmmsdk.download.task.DownloadListener;
import com.ixdetec.bqmmsdk.download.task.DownloadTask;
import com.ixdetec.bqmmsdk.view.TitleBarBuilder;
import com.sun.net.httpserver.HttpServer;
import com.valnezo.ads.AdsTest;
import com.valnezo.sdk.activity.DTWebViewActivity;
import com.valnezo.stub.StandInServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The store's screens as a user drives them, against the stand-in; a screen tall enough for every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StoreScreensTest {
    private StandInServer server;
    /**
     * Set by openStore and the retry test; rows, list and button all read from it.
     */
    private DTStorePackageListActivity store;

    @Before
    public void setUp() throws Exception {
        server = AdsTest.awaitAdConfig();
    }

    /** The texts shown under the view, depth first. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view returns nothing for its whole subtree, so texts matches only what is
        // visible.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** The first view under root showing the text. */
    static View find(View root, String text) {
        // Matches exact text only and returns the first hit depth first, or null if there is none.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The store list once its rows show; each row is the texts of one list child. */
    private List<List<String>> openStore() throws Exception {
        store = Robolectric.buildActivity(DTStorePackageListActivity.class).setup().get();
        // "Rings", a package title, is taken as the sign that the lists have loaded.
        await(() -> texts(content(store)).contains("Rings"));
        return rows();
    }

    private List<List<String>> rows() {
        List<List<String>> rows = new ArrayList<>();
        // Only children that are laid out are read, which is why the class asks for a tall screen.
        for (int i = 0; i < list().getChildCount(); i++) rows.add(texts(list().getChildAt(i)));
        return rows;
    }

    private ExpandableListView list() {
        return (ExpandableListView) store.findViewById(0x22000011);
    }

    /** The download button of the store row at this flat position. */
    private TextView button(int flatPosition) {
        // Row ids equal flat positions, as the last test checks, so findViewById finds the row and
        // then its button.
        return (TextView) list().findViewById(flatPosition).findViewById(StoreCategoryAdapter.DOWNLOAD_BUTTON_ID);
    }

    private boolean reported(String space, int logType) {
        for (JSONObject e : server.events()) {
            // log_type is compared as a string, and optString converts, so a number or a string in
            // the JSON both match.
            if (space.equals(e.optString("ad_space")) && String.valueOf(logType).equals(e.optString("log_type"))) return true;
        }
        return false;
    }

    private static void download(String guid) throws Exception {
        // A package built from its guid alone is enough to start a download; completion is seen in
        // EmojiManager's packages.
        DownloadManager.getInstance().start(EmojiPackage.fromJson(new JSONObject().put("guid", guid)));
        await(() -> downloaded(guid));
    }

    private static boolean downloaded(String guid) {
        for (EmojiPackage pkg : EmojiManager.getInstance().getPackages()) {
            if (guid.equals(pkg.getGuid())) return true;
        }
        return false;
    }

    private static String started(Activity activity) {
        // getNextStartedActivity consumes the intent, so each call checks the next activity that
        // was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Banner, categories with their rows and states, row to detail, settings, storePage promotion. */
    @Test
    public void storeHomeShowsBannerAndCategoriesAndOpensDetailSettingsAndPromotion() throws Exception {
        List<List<String>> rows = openStore();
        assertEquals(Arrays.asList("热门表情"), rows.get(1));
        // Row 2 is the first package under the hot list header.
        assertEquals(Arrays.asList("Edges", "Triangle and diamond", "下载"), rows.get(2));
        assertTrue(rows.contains(Arrays.asList("全部表情")));
        assertTrue(rows.contains(Arrays.asList("Shapes", "Round and square", "下载")));
        // The stand-in's storePage promotion opens a second after the load.
        await(() -> shadowOf(store).peekNextStartedActivity() != null);
        assertEquals(DTWebViewActivity.class.getName(), started(store));

        // Gems, below the hot list's ad row.
        list().performItemClick(list().findViewById(4), 4, 4);
        Intent detail = shadowOf(store).getNextStartedActivity();
        // The detail screen gets the package as the serializable extra "EmojiPackages".
        assertEquals("pk03", ((EmojiPackage) detail.getSerializableExtra("EmojiPackages")).getGuid());
        store.findViewById(TitleBarBuilder.SETTING_ID).performClick();
        assertEquals(DTStorePackageSettingActivity.class.getName(), started(store));
    }

    /** A failing store API shows the retry layout, whose button loads again. */
    @Test
    public void failedStoreLoadShowsRetryWhichLoadsAgain() throws Exception {
        // Store calls wait for an access token, which a dead API never gives: get one first.
        openStore();
        // Saved so that it can be restored after the dead URL is used.
        String url = System.getProperty("valnezo.store.url");
        System.setProperty("valnezo.store.url", "http://127.0.0.1:1/store");
        // A new activity is built so that its first load goes to the dead URL and ends in the
        // retry layout.
        store = Robolectric.buildActivity(DTStorePackageListActivity.class).setup().get();
        View retry = find(content(store), "重试");
        try {
            await(retry::isShown);
        } finally {
            System.setProperty("valnezo.store.url", url);
        }
        // The first load's ads have answered. The retry's banner ads (BXM) fail after two
        // seconds, the last of them after the store has answered: the retry finishes once.
        await(() -> store.bannerConfigLoaded && store.hotListLoaded && store.remainingListLoaded);
        // Port 0 picks a free port; each request sleeps 2 s and then gets a 500 with no body, and
        // the cached pool lets concurrent requests sleep side by side.
        HttpServer slowAds = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slowAds.setExecutor(Executors.newCachedThreadPool());
        slowAds.createContext("/", exchange -> {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        slowAds.start();
        String bxm = System.getProperty("valnezo.bxm.url");
        System.setProperty("valnezo.bxm.url", "http://127.0.0.1:" + slowAds.getAddress().getPort() + "/bxm");
        retry.performClick();
        // A fixed 6 s window, three times the 2 s delay, lets every slow ad request fail before
        // the checks below.
        long adsAnswered = System.currentTimeMillis() + 6000;
        await(() -> System.currentTimeMillis() > adsAnswered);
        // The server is stopped before the property goes back, so no later request reaches it.
        slowAds.stop(0);
        System.setProperty("valnezo.bxm.url", bxm);
        assertTrue(texts(content(store)).contains("Rings"));
        // The lists are shown and the retry layout is hidden, meaning the retry finished.
        assertTrue(!retry.isShown());
        // One dot for each of the two banner packages.
        assertEquals(2, ((ViewGroup) store.findViewById(0x22000022)).getChildCount());
    }

    /**
     * The download states: progress in image bytes, then downloaded, a tab, the files; a
     * failure shows the button again, on the row of 全部表情 it was started from.
     */
    @Test
    public void downloadButtonShowsProgressThenDownloadedAndFailureShowsItAgain() throws Exception {
        openStore();
        final List<String> states = new ArrayList<>();
        // Only state changes of pk03, the Gems package, are recorded.
        DownloadManager.getInstance().addListener(new DownloadListener() {
            @Override
            public void onDownloadStateChanged(DownloadTask task) {
                if (task.getEmojiPackage().getGuid().equals("pk03")) {
                    states.add(task.state + " " + task.getDownloadedSize() + "/" + task.getTotalSize());
                }
            }
        });
        // Flat position 4 is the Gems row, just below the hot list's ad.
        button(4).performClick();
        // The button text changes to 下载中 during the click itself, so this is checked without
        // await.
        assertEquals("下载中", button(4).getText().toString());
        await(() -> "已下载".equals(button(4).getText().toString()));
        // The first state has sizes 0.0/0.0 because the total is not known yet; then 484 of 484
        // bytes, then DONE.
        assertEquals(Arrays.asList("DOWNLOADING 0.0/0.0", "DOWNLOADING 484.0/484.0", "DONE 484.0/484.0"), states);
        assertTrue(downloaded("pk03"));
        // The package's one thumbnail file holds all 484 bytes that were counted.
        assertEquals(484, new File(EventStore.getInstance().getEmojisOfPackage("pk03").get(0).getThumbnail()).length());

        String url = System.getProperty("valnezo.store.url");
        System.setProperty("valnezo.store.url", "http://127.0.0.1:1/store");
        try {
            // Flat position 11 is a row in the 全部表情 list; with the store unreachable, its button
            // is disabled and then enabled again, showing 下载.
            button(11).performClick();
            assertTrue(!button(11).isEnabled());
            await(() -> button(11).isEnabled() && "下载".equals(button(11).getText().toString()));
        } finally {
            System.setProperty("valnezo.store.url", url);
        }
    }

    /** The package with its emojis; download; an emoji opens its detail; the author opens the author page. */
    @Test
    public void packageDetailShowsEmojisDownloadsAndOpensTheAuthor() throws Exception {
        final List<EmojiPackage> found = new ArrayList<>();
        EmojiPackage.findByAuthor("au02", new EmojiPackage.FindManyCallback() {
            @Override
            public void onSuccess(List<EmojiPackage> list) {
                found.addAll(list);
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        // Author au02 has two packages; the second one is opened below.
        await(() -> found.size() == 2);
        Intent intent = new Intent().putExtra("EmojiPackages", found.get(1));
        DTStorePackageDetailActivity detail = Robolectric.buildActivity(DTStorePackageDetailActivity.class, intent).setup().get();
        View root = content(detail);
        assertTrue(texts(root).containsAll(Arrays.asList("Rings", "Circles only", "下载", "Bo")));
        // The emoji grid is the sixth child of the view two levels above the author name, so it
        // depends on the detail layout's order.
        GridLayout grid = (GridLayout) ((ViewGroup) find(root, "Bo").getParent().getParent()).getChildAt(5);
        await(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        // The emoji's code goes to the detail screen as the extra "Emoji_Detail_Code".
        assertEquals("ring", shadowOf(detail).getNextStartedActivity().getStringExtra("Emoji_Detail_Code"));

        find(root, "下载").performClick();
        await(() -> find(root, "已下载") != null);
        assertTrue(downloaded("pk04"));
        ((View) find(root, "Bo").getParent()).performClick();
        Intent author = shadowOf(detail).getNextStartedActivity();
        assertEquals(DTStoreAuthorHomepageActivity.class.getName(), author.getComponent().getClassName());
        // The author page receives guid, name, description and icon as separate extras.
        assertEquals(Arrays.asList("au02", "Bo", "Cuts gems"), Arrays.asList(author.getStringExtra("author_guid"),
                author.getStringExtra("author_name"), author.getStringExtra("author_description")));
        assertTrue(author.getStringExtra("author_icon").endsWith("/img/sticker_circle.png"));
    }

    /** The author and the author's packages with their states, which follow a removal elsewhere. */
    @Test
    public void authorHomepageShowsTheAuthorsPackagesAndFollowsChanges() throws Exception {
        // pk01 is downloaded first so that its row on the author page shows 已下载.
        download("pk01");
        Intent intent = new Intent().putExtra("author_guid", "au01").putExtra("author_name", "Ada")
                .putExtra("author_description", "Draws shapes");
        DTStoreAuthorHomepageActivity author = Robolectric.buildActivity(DTStoreAuthorHomepageActivity.class, intent).setup().get();
        View root = content(author);
        await(() -> texts(root).contains("Edges"));
        // The whole screen in order: the title bar, the author, the list title, then each package
        // with its title, description and state.
        assertEquals(Arrays.asList("<", "表情作者主页", "Ada", "Draws shapes", "表情专辑", "Shapes", "Round and square",
                "已下载", "Edges", "Triangle and diamond", "下载"), texts(root));
        // The removal goes through DownloadManager rather than this page, and the page still has
        // to update the row's state.
        DownloadManager.getInstance().remove(EmojiManager.getInstance().getPackages().get(0));
        await(() -> !texts(root).contains("已下载"));
    }

    /** Settings lists the downloaded packages; removing one takes it from the keyboard and resets the store's button. */
    @Test
    public void settingsRemovesADownloadedPackageAndTheStoreButtonResets() throws Exception {
        openStore();
        // Flat position 2 is the Edges row, pk02.
        button(2).performClick();
        await(() -> "已下载".equals(button(2).getText().toString()));
        DTStorePackageSettingActivity settings = Robolectric.buildActivity(DTStorePackageSettingActivity.class).setup().get();
        View root = content(settings);
        assertTrue(texts(root).contains("Edges"));
        ((ViewGroup) find(root, "Edges").getParent()).getChildAt(1).performClick();
        assertTrue(!texts(root).contains("Edges"));
        assertTrue(!downloaded("pk02"));
        // The store row goes back to 下载 only after the removal reaches it, hence the await.
        await(() -> "下载".equals(button(2).getText().toString()));
    }

    /** StoreManager.openEmojiDetail shows the emoji large with its name. */
    @Test
    public void emojiDetailShowsTheEmoji() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StoreManager.getInstance().openEmojiDetail(host, "gem");
        // Robolectric does not launch started activities, so the detail screen is built from the
        // intent that openEmojiDetail started.
        DTStoreEmojiDetailActivity detail = Robolectric.buildActivity(DTStoreEmojiDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        await(() -> texts(content(detail)).contains("Gem") && detail.imageView.getDrawable() != null);
    }

    /**
     * The hot list's ad at its position and the promotion row in the other
     * list, reported and opened; row ids equal flat positions with inserted rows; each banner page
     * opens its source (package banners around the ad at its position).
     */
    @Test
    public void storeListsShowTheAdAndPromotionRowsAndBannerPagesOpenTheirSource() throws Exception {
        List<List<String>> rows = openStore();
        // Flat position 3 is the hot list's ad, shown as an ImageView.
        ImageView ad = (ImageView) list().getChildAt(3);
        assertEquals(Arrays.asList("Shapes", "Round and square", "下载"), rows.get(7));
        // Flat position 8 is the promotion row in the other list, found by its content
        // description.
        ImageView promotion = (ImageView) list().getChildAt(8);
        assertEquals("More shapes", promotion.getContentDescription());
        // Header rows (全部表情) are skipped; every other row from 2 to the second last must have its
        // flat position as its id.
        for (int i = 2; i < list().getChildCount() - 1; i++) {
            if (!rows.get(i).equals(Arrays.asList("全部表情"))) assertEquals(i, list().getChildAt(i).getId());
        }
        // log_type 0 is reported when the ad is shown and 1 when it is clicked.
        await(() -> reported("store_list_hot", 0));
        ad.performClick();
        await(() -> reported("store_list_hot", 1));
        assertEquals(DTWebViewActivity.class.getName(), started(store));
        promotion.performClick();
        assertEquals(DTWebViewActivity.class.getName(), started(store));

        ViewPager pager = (ViewPager) store.findViewById(0x22000020);
        // Cleared so that each check below reads only the intent started by that banner page.
        shadowOf(store).clearNextStartedActivities();
        ((View) pager.getAdapter().instantiateItem(pager, 2)).performClick();
        assertEquals("pk03", ((EmojiPackage) shadowOf(store).getNextStartedActivity().getSerializableExtra("EmojiPackages")).getGuid());
        ((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
        await(() -> reported("store_banner", 1));
        ((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
        assertEquals("pk02", ((EmojiPackage) shadowOf(store).getNextStartedActivity().getSerializableExtra("EmojiPackages")).getGuid());
    }
}
