/*
 * Drives ExampleActivity end to end after a StandInServer is started and configured. Each step
 * that depends on loading goes through waitFor, which advances the main looper's clock while
 * giving background threads real time. The keyboard's inner views are found through an id map kept
 * as a tag on its first child, so no resource ids are needed.
 */
package com.valnezo.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valnezo.stub.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the example app under Robolectric against the stand-in server: lets it load, prints what
 * the keyboard shows, then taps a sticker and picks a GIF the way a user does, so the app's
 * listener prints what it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    public static void main(String[] args) {
        // Set before JUnitCore runs, so Robolectric sees it when it starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(ExampleRun.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exit code 0 only when every test passed and 1 otherwise, so a script can check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the main looper and the clock until the condition holds, for at most 30 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass advances the looper by 1 s of virtual time and sleeps 20 ms of real time so
        // replies on other threads can arrive; 1500 passes make the 30 s.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        // The condition is checked once more, so a load that completes on the last pass still
        // succeeds.
        if (!condition.getAsBoolean()) throw new AssertionError("the example did not load in 30 s");
    }


    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(0);
        server.applySettings();
        // setup() takes the activity through create, start and resume, so onCreate has run and its
        // views exist.
        ActivityController<ExampleActivity> controller =
                Robolectric.buildActivity(ExampleActivity.class).setup();
        controller.windowFocusChanged(true);
        ExampleActivity app = controller.get();
        // The user opens the sticker keyboard, as an app's emoji button does.
        app.keyboard.showKeyboard();
        // The keyboard keeps a map from view names to ids as the tag of its first child; the
        // lookups below depend on those names.
        Map<String, Integer> ids = (Map<String, Integer>) app.keyboard.getChildAt(0).getTag();
        ViewGroup strip = (ViewGroup) ((ViewGroup) app.keyboard.findViewById(
                ids.get("pagerSlidingTabStrip"))).getChildAt(0);
        View badge = app.keyboard.findViewById(ids.get("keyboardImageViewEmojiNew"));
        // Loading counts as done when tabs exist and the new-package badge is visible, both of
        // which come from the server's data.
        waitFor(() -> strip.getChildCount() > 0 && badge.getVisibility() == View.VISIBLE);

        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            // Tabs built as an ImageView, for a package cover or the unicode icon, have no text,
            // so they print as (icon).
            tabs.add(tab instanceof TextView ? ((TextView) tab).getText().toString() : "(icon)");
        }
        System.out.println("keyboard tabs: " + tabs);
        System.out.println("store button badge: "
                + (badge.getVisibility() == View.VISIBLE ? "new packages" : "none"));

        // The user opens the first tab and taps its first sticker.
        strip.getChildAt(0).performClick();
        final GridView[] grid = new GridView[1];
        waitFor(() -> {
            List<Fragment> pages = app.getSupportFragmentManager().getFragments();
            // getFragments may return null or hold null entries, so both cases are guarded.
            for (Fragment page : pages != null ? pages : new ArrayList<Fragment>()) {
                // Only the page the pager shows has a true visible hint; its last child is taken
                // as the sticker grid and must already have items.
                if (page != null && page.getUserVisibleHint() && page.getView() instanceof ViewGroup) {
                    ViewGroup view = (ViewGroup) page.getView();
                    View last = view.getChildAt(view.getChildCount() - 1);
                    if (last instanceof GridView && ((GridView) last).getAdapter().getCount() > 0) {
                        grid[0] = (GridView) last;
                    }
                }
            }
            return grid[0] != null;
        });
        System.out.println("user taps the first sticker of the " + tabs.get(0) + " tab");
        // getView(0, null, grid) builds a fresh view for the first item, so the click works even
        // before the grid lays out its children.
        grid[0].performItemClick(grid[0].getAdapter().getView(0, null, grid[0]), 0, 0);

        // The user types a word; the GIFs that match show above the text box.
        System.out.println("user types \"bar\" and taps the first GIF above the text box");
        app.editView.setText("bar");
        // The popup can exist before its results, so its content is awaited separately below.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup gifs = (ViewGroup) popup.getContentView();
        waitFor(() -> gifs.getChildCount() > 0);
        gifs.getChildAt(0).performClick();
    }
}
