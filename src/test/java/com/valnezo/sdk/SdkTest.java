package com.valnezo.sdk;

import static com.valnezo.TestSupport.await;
import static com.valnezo.ads.AdsTest.awaitEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valnezo.ads.AdsTest;
import com.valnezo.base.net.model.content.AdItem;
import com.valnezo.sdk.activity.DTWebViewActivity;
import com.valnezo.sdk.activity.ImageDetail;
import com.valnezo.sdk.feed.FeedLoader;
import com.valnezo.sdk.model.DTImage;
import com.valnezo.sdk.ui.view.ItemContainer;
import com.valnezo.sdk.visible.config.ImageViewConfigProvider;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.sdk.widget.PopupContentView;
import com.valnezo.sdk.widget.view.GifDetailView;
import com.valnezo.sdk.widget.view.HeaderView;
import com.valnezo.sdk.widget.view.VideoDetailView;
import com.valnezo.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private StandInServer server;
    /**
     * A one-element array, so that the listener lambda in setUp can write into it.
     */
    private final DTImage[] picked = {null};

    @Before
    public void setUp() throws Exception {
        server = AdsTest.awaitAdConfig();
        ValnezoSdk.setImageListener(image -> picked[0] = image);
    }

    private static boolean imageShown(android.widget.ImageView view) {
        // A ColorDrawable counts as the placeholder; only another drawable means the image has
        // loaded.
        return view.getDrawable() != null && !(view.getDrawable() instanceof ColorDrawable);
    }

    /** Pages with the ad at its position; a newer request wins over a stale reply. */
    @Test
    public void feedLoaderPagesTrendingAndSearch() throws Exception {
        FeedLoader loader = new FeedLoader(2, false);
        int[] loads = {0};
        loader.setListener(new FeedLoader.LoadListener() {
            @Override
            public void onLoaded(FeedLoader feedLoader, AdItem[] data) {
                loads[0]++;
            }

            @Override
            public void onFailed() {
            }
        });
        loader.loadTrending();
        await(() -> loads[0] == 1);
        // The first trending reply gives three items, with gf01 first and the ad at index 1.
        assertEquals(3, loader.items.size());
        assertEquals("gf01", loader.items.get(0).item.id);
        assertTrue(loader.items.get(1).data.imageUrl.endsWith("/img/ad_banner.png"));
        assertTrue(loader.hasMore());
        // loadMore appends: one more item, gf03 at index 3, after which there is nothing more to
        // load.
        loader.loadMore();
        await(() -> loads[0] == 2);
        assertEquals(4, loader.items.size());
        assertEquals("gf03", loader.items.get(3).item.id);
        assertFalse(loader.hasMore());

        // A search replaces the items instead of appending, so only gf02 is left.
        loader.search("square", true);
        await(() -> loads[0] == 3);
        assertEquals(1, loader.items.size());
        assertEquals("gf02", loader.items.get(0).item.id);

        // A search is started and trending is asked for at once; the later trending request must
        // win, and the search reply that comes after it must be dropped.
        loader.search("circle", true);
        loader.loadTrending();
        await(() -> loads[0] == 4);
        // Waits until the stale search has reached the server, then 500 ms and an idle main
        // looper, so that a late reply would already have been delivered before the load count is
        // checked to still be 4.
        await(() -> server.count("/vendor/gif/search") >= 2);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, loads[0]);
        assertTrue(loader.isTrending());
        assertEquals(3, loader.items.size());
    }

    /** The popup shows trending GIFs; a tap hands the GIF to the listener. */
    @Test
    public void showPopupShowsTrendingGifs() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ValnezoSdk.showPopup(activity);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ItemContainer container = (ItemContainer) window.getContentView();
        // Needs at least two cells, and a real image rather than the placeholder in the first one.
        await(() -> container.getChildCount() >= 2
                && imageShown(((PopupContentView) container.getChildAt(0)).imageView));
        PopupContentView first = (PopupContentView) container.getChildAt(0);
        assertEquals("purple circle", first.textView.getText().toString());
        first.performClick();
        assertEquals("gf01", picked[0].id);
        assertTrue(picked[0].url.endsWith("/img/gif_circle.gif"));
        // One tap both hands the GIF to the listener and dismisses the popup.
        assertFalse(window.isShowing());
    }

    /** Typing shows the matching GIFs above the anchor; no match or an empty box shows none. */
    @Test
    public void searchPopupFollowsTheTypedKeyword() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        View anchor = new View(activity);
        EditText input = new EditText(activity);
        layout.addView(anchor, 100, 40);
        layout.addView(input);
        activity.setContentView(layout);
        // The window token stays null until the layout is attached, and the popup must be anchored
        // to an attached view.
        await(() -> anchor.getWindowToken() != null);
        ValnezoSdk.setupSearchPopupAboveView(anchor, input);

        // Each text change starts a search for the typed keyword.
        input.setText("square");
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ItemContainer container = (ItemContainer) window.getContentView();
        await(() -> container.getChildCount() == 1);
        // A word that no GIF holds hides the popup once the search answers.
        input.setText("nothing");
        await(() -> !window.isShowing());
        input.setText("");
        // Emptying the box hides the popup at once, so this is asserted without await.
        assertFalse(window.isShowing());

        input.setText("bar");
        await(() -> container.getChildCount() == 1 && "grey bar".equals(
                ((PopupContentView) container.getChildAt(0)).textView.getText().toString()));
        container.getChildAt(0).performClick();
        assertEquals("gf03", picked[0].id);
    }

    /** The stand-in's image in a DTImageView, at the size asked or the provider's. */
    @Test
    public void loadImageIntoShowsTheImage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The provider's defaults are 50 × 40 with radius 4.
        DTImageView.setConfigProvider(new ImageViewConfigProvider() {
            public int getDefaultWidth() { return 50; }
            public int getDefaultHeight() { return 40; }
            public int getDefaultRadius() { return 4; }
        });
        DTImageView view = new DTImageView(activity);
        boolean[] loaded = {false};
        // A width of 64 is asked for and a height of 0, so the height falls back to the provider's
        // 40.
        ValnezoSdk.loadImageInto(server.baseUrl() + "/img/sticker_circle.png", "st1001", view,
                64, 0, () -> loaded[0] = true);
        await(() -> loaded[0]);
        assertTrue(imageShown(view));
        // MeasureSpec 0 is UNSPECIFIED with size 0, so the measured size is the view's own choice:
        // 64 wide, 40 high.
        view.measure(0, 0);
        assertEquals(64, view.getMeasuredWidth());
        assertEquals(40, view.getMeasuredHeight());
    }

    /** The page under the title bar; another scheme goes to an app; close reports. */
    @Test
    public void webViewActivityShowsThePage() throws Exception {
        String url = server.baseUrl() + "/img/landing.html";
        Activity activity = Robolectric.buildActivity(DTWebViewActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), DTWebViewActivity.class)
                .putExtra("url", url).putExtra("promotion_root_id", "root-web")).setup().get();
        // The first child of the content view is the activity's container, holding the header and
        // then the web view.
        ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        HeaderView header = (HeaderView) container.getChildAt(0);
        assertNull(activity.getActionBar());
        WebView webView = (WebView) container.getChildAt(1);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        await(() -> header.getHeight() > 0);
        // The web view is placed below the header by a RelativeLayout rule that names the header's
        // id.
        assertEquals(header.getId(), ((android.widget.RelativeLayout.LayoutParams)
                webView.getLayoutParams()).getRule(android.widget.RelativeLayout.BELOW));

        // A URL with another scheme is handed to an app: an activity is started whose data is that
        // URL.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "demoapp://open");
        assertEquals("demoapp://open", shadowOf(activity).getNextStartedActivity().getDataString());
        header.closeButton.performClick();
        assertTrue(activity.isFinishing());
        // Closing reports an adLog event carrying the promotion_root_id extra as root_id.
        awaitEvent(server, "adLog", "root_id", "root-web");
    }

    /** A GIF shown large with its count event; a video with its reporting controls. */
    @Test
    public void imageDetailShowsGifsAndVideos() throws Exception {
        Activity gif = Robolectric.buildActivity(ImageDetail.class, new Intent(
                RuntimeEnvironment.getApplication(), ImageDetail.class)
                .putExtra("gif_url", server.baseUrl() + "/img/gif_square.gif")
                .putExtra("gif_id", "gf02").putExtra("gif_width", 64)).setup().get();
        GifDetailView detail = (GifDetailView) ((ViewGroup) gif.findViewById(android.R.id.content)).getChildAt(0);
        assertNull(gif.getActionBar());
        await(() -> imageShown(detail.gifView));
        // Showing a GIF sends a gifDetail event with its gif_id.
        awaitEvent(server, "gifDetail", "gif_id", "gf02");

        Activity video = Robolectric.buildActivity(ImageDetail.class, new Intent(
                RuntimeEnvironment.getApplication(), ImageDetail.class)
                .putExtra("video_url", server.baseUrl() + "/img/clip.mp4")
                .putExtra("video_width", 160).putExtra("video_height", 90)
                .putExtra("video_title", "Clip").putExtra("promotion_root_id", "root-video")).setup().get();
        VideoDetailView player = (VideoDetailView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        // For this intent the ad button stays hidden.
        assertEquals(View.GONE, player.adButton.getVisibility());
        // One tap on play leaves the player not playing, and this is reported as adLog from
        // video_click_pause.
        player.playButton.performClick();
        assertFalse(player.isPlaying());
        awaitEvent(server, "adLog", "from", "video_click_pause");
        player.closeButton.performClick();
        assertTrue(video.isFinishing());
    }
}
