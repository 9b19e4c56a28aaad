/*
 * Styles an SDK activity's status bar from SDK-wide settings: its colour from the title-bar config
 * provider and dark icons when the core asks for a light bar.
 */
package com.valnezo.sdk.helper;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.valnezo.concurrent.Scheduler;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.visible.config.TitleBarConfigProvider;

public class SdkActivityHelper {
    /**
     * Colours the status bar like the title bar and, when asked for, gives it dark icons. Call
     * right after super.onCreate; it leaves the decor alone until onCreate is over, so the
     * activity can still request window features.
     */
    public static void attach(Activity activity) {
        final Window window = activity.getWindow();
        TitleBarConfigProvider provider = ValnezoSdkCore.getConfigProvider();
        // setStatusBarColor exists from Lollipop; with no provider the system colour stays.
        if (provider != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(provider.getBackgroundColor());
        }
        if (ValnezoSdkCore.isLightStatusBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Scheduler.mainHandler.post(() -> {
                View decor = window.getDecorView();
                // ORs the flag in so flags already set on the decor are kept; the flag itself
                // exists from Marshmallow.
                decor.setSystemUiVisibility(
                        decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            });
        }
    }
}
