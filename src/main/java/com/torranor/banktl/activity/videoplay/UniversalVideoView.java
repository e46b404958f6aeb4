/*
 * Wraps one MediaPlayer behind a SurfaceView: setVideoURI builds and prepares a fresh player, the
 * surface callbacks attach or detach its display, and the player's listeners report back into this
 * view. The fields prepared, playWhenReady and pendingSeek are the state that lets start() and
 * seekTo() be called at any time, and onPrepared replays them. After each state change the
 * attached controller is refreshed, and play, pause, buffering and scale changes go to the
 * optional VideoViewCallback. Detaching from the window releases the player.
 */
package com.torranor.banktl.activity.videoplay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.IOException;

/**
 * Plays one video with a MediaPlayer, prepared asynchronously as soon as the uri is set; the
 * picture goes to the surface once it exists. start() and seekTo() before the player is ready
 * take effect when it is. The video keeps its aspect ratio inside the space it is given.
 */
public class UniversalVideoView extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * onStart and onPause fire only when start() or pause() actually change the player's state,
     * not on every call.
     */
    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    /**
     * Null before the first setVideoURI, after a failed data source and after detaching; each uri
     * gets a new instance.
     */
    private MediaPlayer player;
    /**
     * Set only in onPrepared and cleared by release and onError; start, pause, seekTo and the
     * getters check it before touching the player.
     */
    private boolean prepared;
    /**
     * Kept even while unprepared, so onPrepared can start playback; pause, completion and errors
     * clear it.
     */
    private boolean playWhenReady;
    /**
     * In milliseconds, -1 meaning none; a second seekTo before preparation replaces the first.
     */
    private int pendingSeek = -1;
    /**
     * Zero until onVideoSizeChanged, and onMeasure skips the aspect fit while either is zero.
     */
    private int videoWidth, videoHeight;
    /**
     * Held while the surface exists so a player created later can still be given the display.
     */
    private SurfaceHolder surfaceHolder;
    private UniversalMediaController controller;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private VideoViewCallback callback;

    public UniversalVideoView(Context context) {
        this(context, null);
    }

    public UniversalVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getHolder().addCallback(this);
    }

    public void setMediaController(UniversalMediaController controller) {
        this.controller = controller;
        // Links both ways: this view refreshes the controller and the controller is handed this
        // view; a null controller throws here.
        controller.setMediaPlayer(this);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.callback = callback;
    }

    public void setVideoURI(Uri uri) {
        // release clears prepared, but playWhenReady and pendingSeek are left alone, so a start()
        // or seekTo() from before carries over to the new video.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnVideoSizeChangedListener(this);
        try {
            player.setDataSource(getContext(), uri);
            // If the surface doesn't exist yet, surfaceCreated sets the display later.
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            release();
            showError();
        }
    }

    public void start() {
        // Recorded first so that a call before preparation still starts playback from onPrepared.
        playWhenReady = true;
        // The isPlaying check keeps onStart from firing again while already playing.
        if (prepared && !player.isPlaying()) {
            player.start();
            if (callback != null) {
                callback.onStart(player);
            }
            updateController();
        }
    }

    public void pause() {
        // Cleared even when unprepared, so an early pause cancels an early start.
        playWhenReady = false;
        if (prepared && player.isPlaying()) {
            player.pause();
            if (callback != null) {
                callback.onPause(player);
            }
            updateController();
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public void seekTo(int msec) {
        // Example: seekTo(30000) right after setVideoURI leaves pendingSeek at 30000 until
        // onPrepared applies it.
        if (prepared) {
            player.seekTo(msec);
            updateController();
        } else {
            pendingSeek = msec;
        }
    }

    /**
     * Full screen turns the screen to landscape, otherwise portrait (the activity must handle the
     * orientation change itself); the callback hears of it.
     */
    public void setFullscreen(boolean fullscreen) {
        // With any other context only the callback is told.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(fullscreen
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (callback != null) {
            callback.onScaleChange(fullscreen);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set first so the start() below, and any call the outside listener makes, sees the player
        // as ready.
        prepared = true;
        // Applied before auto-start and then reset, so it isn't repeated on a later prepare.
        if (pendingSeek >= 0) {
            mp.seekTo(pendingSeek);
            pendingSeek = -1;
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
        if (playWhenReady) {
            start();
        } else {
            // The controller still refreshes now that the getters return real values.
            updateController();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback stays stopped at the end instead of a later start() being implied.
        playWhenReady = false;
        updateController();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        playWhenReady = false;
        updateController();
        showError();
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (callback != null) {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                callback.onBufferingStart(mp);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                callback.onBufferingEnd(mp);
            }
        }
        // False reports the info as not handled; only the two buffering codes reach the callback.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // A new size changes the ratio onMeasure keeps, so layout must run again.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec size for EXACTLY or AT_MOST and the video size only when
        // UNSPECIFIED.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplying compares ratios without floats. Example: 1920x1080 video in
            // 1000x1000 gives 1920000 > 1080000, so height = 1000*1080/1920 = 562.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                // Example: 720x1280 video in 1000x1000 gives 720000 < 1280000, so width =
                // 1000*720/1280 = 562.
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /** The screen went away (background): keep the player, pause it and drop its display. */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first so a later setVideoURI won't attach the gone surface.
        surfaceHolder = null;
        if (player != null) {
            // pause() also clears playWhenReady, so playback does not resume on its own when
            // surfaceCreated runs again.
            pause();
            player.setDisplay(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view needs a new setVideoURI to play after reattaching.
        release();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    private void updateController() {
        if (controller != null) {
            controller.refresh();
        }
    }

    private void showError() {
        Toast.makeText(getContext(), "视频无法播放", Toast.LENGTH_SHORT).show();
    }
}
