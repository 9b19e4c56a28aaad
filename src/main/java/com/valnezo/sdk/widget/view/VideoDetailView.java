package com.valnezo.sdk.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.valnezo.sdk.common.DisplayUtils;

/**
 * A video player: a top bar with close and the title, the video kept at its aspect ratio, and a
 * bottom bar with play/pause, replay (once it ended), fullscreen and the ad button. Fullscreen
 * hides both bars' titles and fills the screen.
 */
public class VideoDetailView extends LinearLayout {
    private final PlaybackListener playbackListener;
    private ControlListener controlListener;
    private final LinearLayout topBar;
    private final TextView titleView;
    private final VideoView videoView;
    public final TextView playButton;
    public final TextView replayButton;
    public final TextView fullscreenButton;
    public final TextView adButton;
    public final TextView closeButton;
    private int videoWidth;
    private int videoHeight;
    private boolean fullscreen;

    public VideoDetailView(Context context, PlaybackListener playbackListener) {
        super(context);
        this.playbackListener = playbackListener;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);

        topBar = bar(context);
        closeButton = button(topBar, "关闭");
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        topBar.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(topBar);

        FrameLayout videoFrame = new FrameLayout(context);
        videoView = new VideoView(context);
        videoFrame.addView(videoView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        addView(videoFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bottomBar = bar(context);
        playButton = button(bottomBar, "暂停");
        replayButton = button(bottomBar, "重播");
        replayButton.setVisibility(GONE);
        fullscreenButton = button(bottomBar, "全屏");
        adButton = button(bottomBar, "了解详情");
        addView(bottomBar);

        closeButton.setOnClickListener(v -> {
            if (controlListener != null) controlListener.onClose();
        });
        playButton.setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
                this.playbackListener.onPauseClicked();
            } else {
                videoView.start();
                this.playbackListener.onPlayClicked();
            }
            updateButtons();
        });
        replayButton.setOnClickListener(v -> {
            videoView.seekTo(0);
            videoView.start();
            replayButton.setVisibility(GONE);
            this.playbackListener.onReplayClicked();
            updateButtons();
        });
        fullscreenButton.setOnClickListener(v -> {
            if (controlListener == null) return;
            if (fullscreen) {
                controlListener.onExitFullscreen(getProgress());
            } else {
                controlListener.onEnterFullscreen(getProgress());
            }
        });
        adButton.setOnClickListener(v -> {
            if (controlListener != null) controlListener.onAdClick();
        });
        videoView.setOnCompletionListener(mp -> {
            replayButton.setVisibility(VISIBLE);
            updateButtons();
            this.playbackListener.onPlaybackEnded();
        });
    }

    private static LinearLayout bar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xff2e2e2e);
        int padding = DisplayUtils.dpToPx(context, 8);
        bar.setPadding(padding, padding, padding, padding);
        return bar;
    }

    private static TextView button(LinearLayout bar, String text) {
        TextView button = new TextView(bar.getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        int padding = DisplayUtils.dpToPx(bar.getContext(), 8);
        button.setPadding(padding, 0, padding, 0);
        bar.addView(button);
        return button;
    }

    private void updateButtons() {
        playButton.setText(videoView.isPlaying() ? "暂停" : "播放");
        fullscreenButton.setText(fullscreen ? "退出全屏" : "全屏");
    }

    public void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    public void setVideoInfo(String title, int width, int height) {
        titleView.setText(title);
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    /**
     * Plays the video from startPosition milliseconds.
     */
    public void setVideoSource(String url, int startPosition) {
        videoView.setVideoURI(Uri.parse(url));
        if (startPosition > 0) videoView.seekTo(startPosition);
        videoView.start();
        updateButtons();
    }

    public void restoreState(int position, boolean playing, boolean fullscreen) {
        videoView.seekTo(position);
        if (playing) videoView.start();
        if (fullscreen) enterFullscreen();
        updateButtons();
    }

    public int getProgress() {
        return videoView.getCurrentPosition();
    }

    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void enterFullscreen() {
        fullscreen = true;
        topBar.setVisibility(GONE);
        updateButtons();
    }

    public void exitFullscreen() {
        fullscreen = false;
        topBar.setVisibility(VISIBLE);
        updateButtons();
    }

    public void hideAdButton() {
        adButton.setVisibility(GONE);
    }

    public void release() {
        videoView.stopPlayback();
    }

    /**
     * Keeps the video at its aspect ratio inside the space between the bars.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View frame = getChildAt(1);
        if (videoWidth > 0 && videoHeight > 0 && frame.getMeasuredWidth() > 0) {
            int width = frame.getMeasuredWidth();
            int height = Math.min(frame.getMeasuredHeight(), width * videoHeight / videoWidth);
            int fitWidth = height * videoWidth / videoHeight;
            videoView.measure(MeasureSpec.makeMeasureSpec(fitWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    public interface PlaybackListener {
        void onPauseClicked();

        void onPlayClicked();

        void onPlaybackEnded();

        void onReplayClicked();
    }

    public interface ControlListener {
        void onClose();

        void onEnterFullscreen(int position);

        void onExitFullscreen(int position);

        void onAdClick();
    }
}
