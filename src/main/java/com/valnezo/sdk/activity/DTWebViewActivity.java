/*
 * Hosts a full-screen WebView below a header bar to show a promotion page whose URL, promotion
 * guid and root id arrive as Intent extras. Every navigation is intercepted: http and https links
 * load in the same WebView, while any other scheme is handed to OpenAppHelper and reported as a
 * "page_openapp" click. Page results are reported once: "open_suc" when loading finishes without a
 * failure of the starting URL, "open_fail" when that URL fails, and "close" when the header's
 * close button is tapped. On finishing, the VideoLayer registered under the "web_page_layer_key"
 * extra is detached from ValnezoSdkCore.
 */
package com.valnezo.sdk.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.common.IdGenerator;
import com.valnezo.sdk.common.layer.VideoLayer;
import com.valnezo.sdk.helper.AdClickHelper;
import com.valnezo.sdk.helper.OpenAppHelper;
import com.valnezo.sdk.helper.SdkActivityHelper;
import com.valnezo.sdk.widget.view.HeaderView;

import java.lang.ref.WeakReference;

public class DTWebViewActivity extends Activity {
    private RelativeLayout container;
    private HeaderView toolbar;
    private WebView webView;
    /**
     * Set only when the starting URL itself fails and never cleared, so every later onPageFinished
     * in this activity skips the success report.
     */
    private boolean pageFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkActivityHelper.attach(this);
        final String extraUrl = getIntent().getStringExtra("url");
        final String extraPromotionGuid = getIntent().getStringExtra("promotion_guid");
        final String extraPromotionRootId = getIntent().getStringExtra("promotion_root_id");
        container = new RelativeLayout(this);
        toolbar = new HeaderView(this, ValnezoSdkCore.getConfigProvider());
        // The generated id lets the WebView's layout params anchor BELOW the toolbar; without an
        // id the BELOW rule would have nothing to refer to.
        final int toolbarId = IdGenerator.nextId();
        toolbar.setId(toolbarId);
        container.addView(toolbar);
        toolbar.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValnezoSdkCore.reportAdLog(extraPromotionGuid, "close", "page", null, extraPromotionRootId);
                DTWebViewActivity.this.finish();
            }
        });
        webView = new WebView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        lp.addRule(RelativeLayout.BELOW, toolbarId);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        webView.setLayoutParams(lp);
        // Both shouldOverrideUrlLoading overloads are kept because the String form is called on
        // older platform versions and the WebResourceRequest form on newer ones; each returns true
        // so the WebView never navigates on its own.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null) {
                    if (url.matches("^https?://.*")) {
                        view.loadUrl(url);
                    } else {
                        OpenAppHelper.open(DTWebViewActivity.this, url, extraPromotionGuid, extraPromotionRootId);
                        AdClickHelper.report(extraPromotionGuid, "page_openapp", null, extraPromotionRootId);
                    }
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                final Uri data = request.getUrl();
                if (data != null) {
                    final String scheme = data.getScheme();
                    // A URL without a scheme is silently ignored, since true is still returned
                    // below.
                    if (scheme != null) {
                        if (scheme.matches("^https?$")) {
                            view.loadUrl(request.getUrl().toString());
                        } else {
                            OpenAppHelper.open(DTWebViewActivity.this, request.getUrl().toString(),
                                    extraPromotionGuid, extraPromotionRootId);
                            AdClickHelper.report(extraPromotionGuid, "page_openapp", null,
                                    extraPromotionRootId);
                        }
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The header title follows the title of whichever page last finished loading.
                toolbar.titleView.setText(view.getTitle());
                super.onPageFinished(view, url);
                if (!pageFailed) {
                    ValnezoSdkCore.reportAdLog(extraPromotionGuid, "open_suc", "page", null,
                            extraPromotionRootId);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Errors for sub-pages or other URLs are ignored; only the starting URL counts as
                // a failed open.
                if (TextUtils.equals(failingUrl, extraUrl)) {
                    pageFailed = true;
                    ValnezoSdkCore.reportAdLog(extraPromotionGuid, "open_fail", "page", null,
                            extraPromotionRootId);
                }
            }
        });
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(false);
        container.addView(webView);

        setContentView(container);
        // A missing or non-http(s) "url" extra leaves the WebView blank and no success or failure
        // is ever reported.
        if (extraUrl != null && extraUrl.matches("^https?://.*")) {
            webView.loadUrl(extraUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumeTimers and pauseTimers act on all WebViews in the process, so they are paired here
        // with onResume and onPause.
        webView.resumeTimers();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        webView.onPause();
        webView.pauseTimers();
        super.onPause();
        // Listener removal happens only when the activity is really closing, not on a temporary
        // pause; a key of 0 means no layer was passed.
        if (isFinishing()) {
            final long webPageLayerKey = getIntent().getLongExtra("web_page_layer_key", 0);
            if (webPageLayerKey != 0) {
                // The layer is held weakly, so it may already be gone, in which case nothing is
                // removed.
                final WeakReference<VideoLayer> ref = VideoLayer.instances
                        .get(webPageLayerKey);
                if (ref != null) {
                    final VideoLayer viewLayer = ref.get();
                    if (viewLayer != null) {
                        ValnezoSdkCore.removeViewListener(viewLayer);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView before super releases its resources while the activity still owns
        // it.
        webView.destroy();
        super.onDestroy();
    }
}
