/*
 * Shows either an enlarged GIF or a video for a promotion, chosen by which of the "gif_url" or
 * "video_url" extras is non-empty, with the GIF taking precedence. The GIF path reports a
 * "gifDetail" count event and closes on a tap anywhere in the detail frame. The video path builds
 * a VideoDetailView, reports play, pause, replay, end and fullscreen actions as "uaction" logs,
 * and keeps playback position, playing state and fullscreen state across pause and resume.
 * Landscape fullscreen is done by rotating the activity and writing the position back into the
 * Intent, which onCreate reads on its next run.
 */
package com.valnezo.sdk.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.valnezo.base.net.model.content.PromotionOpen;
import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.common.DisplayUtils;
import com.valnezo.sdk.common.layer.VideoLayer;
import com.valnezo.sdk.helper.AdClickHelper;
import com.valnezo.sdk.helper.SdkActivityHelper;
import com.valnezo.sdk.widget.view.GifDetailView;
import com.valnezo.sdk.widget.view.VideoDetailView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageDetail extends Activity {

    private GifDetailView detailView;
    private VideoDetailView videoView;
    /**
     * Stays null when neither media URL is present; only VIDEO changes behaviour in finish and
     * onPause.
     */
    private MediaType mediaType;
    /**
     * Not final because an ad click can replace it with the guid returned by
     * AdClickHelper.handleClick.
     */
    private String promotionGuid;
    private String promotionRootId;
    /**
     * These three fields are filled in onPause only for a video that is not finishing, and read
     * back in onResume.
     */
    private boolean videoPlaying;
    private boolean videoFullscreen;
    private int videoPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkActivityHelper.attach(this);
        final String gifUrl = getIntent().getStringExtra("gif_url");
        final String gifId = getIntent().getStringExtra("gif_id");
        final String videoUrl = getIntent().getStringExtra("video_url");
        promotionGuid = getIntent().getStringExtra("promotion_guid");
        promotionRootId = getIntent().getStringExtra("promotion_root_id");
        // A non-empty gif_url wins even if video_url is also set.
        if (!TextUtils.isEmpty(gifUrl)) {
            mediaType = MediaType.GIF;
            final HashMap<String, String> params = new HashMap<>(1);
            params.put("gif_id", gifId);
            ValnezoSdkCore.reportCountEvent("gifDetail", params);
        } else if (!TextUtils.isEmpty(videoUrl)) {
            mediaType = MediaType.VIDEO;
            final int videoWidth = getIntent().getIntExtra("video_width", -1);
            final int videoHeight = getIntent().getIntExtra("video_height", -1);
            final String videoTitle = getIntent().getStringExtra("video_title");
            final boolean enteringFullscreen = getIntent().getBooleanExtra("is_entering_video_fullscreen", false);
            // This local shadows the field of the same name; it is the position to start from,
            // taken from the Intent, possibly written there by onEnterFullscreen.
            final int videoPosition = getIntent().getIntExtra("saved_video_progress", 0);
            videoView = new VideoDetailView(this, new VideoDetailView.PlaybackListener() {
                @Override
                public void onPauseClicked() {
                    ValnezoSdkCore.reportAdLog(promotionGuid, "uaction", "video_click_pause", null,
                            promotionRootId);
                }

                @Override
                public void onPlayClicked() {
                    ValnezoSdkCore.reportAdLog(promotionGuid, "uaction", "video_click_play", null, promotionRootId);
                }

                @Override
                public void onPlaybackEnded() {
                    ValnezoSdkCore.reportAdLog(promotionGuid, "uaction", "video_end", null, promotionRootId);
                }

                @Override
                public void onReplayClicked() {
                    ValnezoSdkCore.reportAdLog(promotionGuid, "uaction", "video_click_replay", null, promotionRootId);
                }
            });
            setContentView(videoView);
            setupVideo(videoView, videoUrl, videoTitle, videoWidth, videoHeight, videoPosition, enteringFullscreen,
                    (PromotionOpen) getIntent().getSerializableExtra("promotion_open"));
            // Returning here keeps the video path from also building the GIF detail view below.
            return;
        }
        detailView = new GifDetailView(this, promotionGuid, promotionRootId);
        setContentView(detailView);
        // Always true at this point because the VIDEO branch returned; with no media at all, the
        // frame is still shown and closes on tap but no GIF is loaded.
        if (mediaType != MediaType.VIDEO) {
            final LinearLayout detailContainer = detailView.frame.root;
            detailContainer.setClickable(true);
            detailContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageDetail.this.onBackPressed();
                }
            });
            if (mediaType == MediaType.GIF) {
                loadGif(gifUrl);
            }
        }
    }

    @Override
    public void finish() {
        // Reporting in finish rather than in a close handler covers every exit path, including
        // back presses and the video close control.
        if (mediaType == MediaType.VIDEO) {
            ValnezoSdkCore.reportAdLog(promotionGuid, "close", "video", null, promotionRootId);
        }
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both values stay at their defaults for GIFs, so videoView, which is null then, is only
        // touched for videos that were paused mid-play or with progress.
        if (videoPosition > 0 || videoPlaying) {
            videoView.restoreState(videoPosition, videoPlaying, videoFullscreen);
        }
    }

    @Override
    protected void onPause() {
        if (mediaType == MediaType.VIDEO) {
            if (isFinishing()) {
                final long videoLayerKey = getIntent().getLongExtra("video_layer_key", 0);
                if (videoLayerKey != 0) {
                    final WeakReference<VideoLayer> ref = VideoLayer.instances
                            .get(videoLayerKey);
                    if (ref != null) {
                        final VideoLayer viewLayer = ref.get();
                        if (viewLayer != null) {
                            ValnezoSdkCore.removeViewListener(viewLayer);
                        }
                    }
                }
            } else {
                // Snapshot before super.onPause so playback state can be restored when the
                // activity comes back.
                this.videoPosition = videoView.getProgress();
                this.videoPlaying = videoView.isPlaying();
                this.videoFullscreen = videoView.isFullscreen();
            }
        }
        super.onPause();
    }

    private void setupVideo(final VideoDetailView view, final String videoUrl, final String videoTitle,
            final int videoWidth, final int videoHeight, final int videoPosition, final boolean enteringFullscreen,
            final PromotionOpen promotionOpen) {
        view.setVideoInfo(videoTitle, videoWidth, videoHeight);
        // Entering fullscreen before the source is set lets a recreated activity start straight in
        // fullscreen at the saved position.
        if (enteringFullscreen) {
            view.enterFullscreen();
        }
        view.setVideoSource(videoUrl, videoPosition);
        // The ad button is hidden when AdClickHelper cannot handle the promotion, including when
        // no PromotionOpen extra was passed.
        if (!AdClickHelper.canHandle(promotionOpen)) {
            view.hideAdButton();
        }
        view.setControlListener(new VideoDetailView.ControlListener() {
            @Override
            public void onClose() {
                view.release();
                ImageDetail.this.finish();
            }

            @Override
            public void onEnterFullscreen(int position) {
                // A wider-than-tall video, for example 1280x720, rotates the activity to landscape
                // and stores the flag and position in the Intent; a 720x1280 video just goes
                // fullscreen inside the view.
                if (videoWidth > videoHeight) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    getIntent().putExtra("is_entering_video_fullscreen", true);
                    getIntent().putExtra("saved_video_progress", position);
                } else {
                    view.enterFullscreen();
                }
                ValnezoSdkCore.reportAdLog(promotionGuid, "uaction", "video_click_fullscreen", null, promotionRootId);
            }

            @Override
            public void onExitFullscreen(int position) {
                // Uses the flag captured at creation: an activity that started in rotated
                // fullscreen returns to portrait and clears the flag, otherwise the view leaves
                // fullscreen in place.
                if (enteringFullscreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getIntent().putExtra("is_entering_video_fullscreen", false);
                    getIntent().putExtra("saved_video_progress", position);
                } else {
                    view.exitFullscreen();
                }
                ValnezoSdkCore.reportAdLog(promotionGuid, "uaction", "video_click_fullscreen", null, promotionRootId);
            }

            @Override
            public void onAdClick() {
                if (promotionOpen != null) {
                    // Later logs use the returned guid in place of the original one.
                    promotionGuid = AdClickHelper.handleClick(ImageDetail.this, promotionOpen,
                            promotionGuid, "video_adclick", null, promotionRootId);
                }
            }
        });
        view.requestLayout();
    }

    private void loadGif(String url) {
        // Each side is the extra scaled by 2.5, but never below 120dp. With gif_width 100 that
        // gives 250px; at a density of 2 the floor is 240px, so 250 is used. A missing extra gives
        // 0, so the floor applies.
        final int minWidth = DisplayUtils.dpToPx(this, 120.0F);
        final int width = Math.max((int) (2.5F * getIntent().getIntExtra("gif_width", 0)), minWidth);
        final int height = Math.max((int) (2.5F * getIntent().getIntExtra("gif_height", 0)), minWidth);
        detailView.gifView.load(url, width, height, null);
    }

    public enum MediaType {
        GIF,
        VIDEO
    }
}
