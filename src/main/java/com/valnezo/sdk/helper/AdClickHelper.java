/*
 * Turns a promotion tap into a log entry, a tracked url naming the click, and an opened target.
 * Web and app targets pass through openUrl, which sends http or https links to the SDK's web page
 * and any other link to OpenAppHelper; gif and video targets open ImageDetail with size, title and
 * tracking extras.
 */
package com.valnezo.sdk.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valnezo.base.net.model.content.PromotionOpen;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.activity.DTWebViewActivity;
import com.valnezo.sdk.activity.ImageDetail;
import com.valnezo.sdk.common.layer.VideoLayer;

/**
 * Opens promotions and ad pages and reports what the user did with them.
 */
public class AdClickHelper {

    /**
     * Reports a user action (e.g. "page_openapp") on the promotion guid.
     */
    public static void report(String guid, String action, String extra, String rootId) {
        // Always logs under the "uaction" kind, passing the promotion, action, extra and root id
        // through unchanged.
        ValnezoSdkCore.reportAdLog(guid, "uaction", action, extra, rootId);
    }

    /**
     * True for a target of a type this SDK opens.
     */
    public static boolean canHandle(PromotionOpen target) {
        // A null or empty url rejects the target whatever its type.
        return target != null && !TextUtils.isEmpty(target.url)
                && ("web".equals(target.type) || "app".equals(target.type)
                || "gif".equals(target.type) || "video".equals(target.type));
    }

    /**
     * Reports the click (from where) on the promotion url, then opens the target. Returns the
     * tracked url that names this click; the root id stays that of the first click.
     */
    public static String handleClick(Activity activity, PromotionOpen target, String url,
                                     String from, String extra, String rootId) {
        // The report comes before the type check, so a click on a target this class cannot open is
        // still logged.
        report(url, from, extra, rootId);
        String guid = buildTrackedUrl(url, from, extra, rootId);
        if (canHandle(target)) {
            // With no root id, this click's own tracked url becomes the root, so the pages it
            // opens report it as their root.
            String root = rootId != null ? rootId : guid;
            if ("web".equals(target.type) || "app".equals(target.type)) {
                openUrl(activity, target.url, guid, root);
            } else {
                Intent intent = new Intent(activity, ImageDetail.class);
                // Anything that passed canHandle but is not web or app is gif or video; the flag
                // picks which key set ImageDetail receives.
                boolean gif = "gif".equals(target.type);
                // Only url, width and height switch keys by kind; the title goes under
                // "video_title" for both.
                intent.putExtra(gif ? "gif_url" : "video_url", target.url)
                        .putExtra(gif ? "gif_width" : "video_width", target.width)
                        .putExtra(gif ? "gif_height" : "video_height", target.height)
                        .putExtra("video_title", target.title)
                        .putExtra("promotion_open", target)
                        .putExtra("promotion_guid", guid)
                        .putExtra("promotion_root_id", root)
                        .putExtra("video_layer_key", new VideoLayer(activity).key);
                activity.startActivity(intent);
            }
        }
        // Returned even when nothing was opened, and null when url is null.
        return guid;
    }

    /**
     * The url with where it was opened from, an extra and the root id added to its query; null
     * for a null url.
     */
    public static String buildTrackedUrl(String url, String from, String extra, String rootId) {
        if (url == null) return null;
        // For url "a?x=1" and from "pop" this gives "a?x=1&from=pop"; a url with no '?' gets
        // "?from=pop" instead.
        StringBuilder tracked = new StringBuilder(url).append(url.contains("?") ? '&' : '?')
                .append("from=").append(Uri.encode(from));
        if (extra != null) tracked.append("&extra=").append(Uri.encode(extra));
        if (rootId != null) tracked.append("&root_id=").append(Uri.encode(rootId));
        return tracked.toString();
    }

    /**
     * An id for a link in the popup: the item, the kind of link and its package, when there.
     */
    public static String createRequestId(String id, String type, String packageId, String extra) {
        // For type "author", id "7" and package "p1" this gives "author:7:p1"; null parts are
        // skipped rather than left empty.
        StringBuilder requestId = new StringBuilder(type).append(':').append(id);
        if (packageId != null) requestId.append(':').append(packageId);
        if (extra != null) requestId.append(':').append(extra);
        return requestId.toString();
    }

    /**
     * Opens a web page in DTWebViewActivity; any other link goes to OpenAppHelper.
     */
    public static void openUrl(Activity activity, String url, String guid, String rootId) {
        if (url == null) return;
        if (url.matches("^https?://.*")) {
            activity.startActivity(new Intent(activity, DTWebViewActivity.class)
                    .putExtra("url", url)
                    .putExtra("promotion_guid", guid)
                    .putExtra("promotion_root_id", rootId)
                    .putExtra("web_page_layer_key", new VideoLayer(activity).key));
        } else {
            OpenAppHelper.open(activity, url, guid, rootId);
        }
    }
}
