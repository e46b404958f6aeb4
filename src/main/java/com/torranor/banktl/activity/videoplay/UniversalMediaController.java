/*
 * Playback controls laid over a video player: a back button and title at the top, and play/pause,
 * position, seek bar and duration at the bottom. setMediaPlayer binds the player, and refresh()
 * copies its state into the views. While the video plays, refresh() reposts itself every 500 ms
 * through updater. During a seek-bar drag the `dragging` flag stops refresh() from moving the
 * thumb, and the seek is applied once on release. Back taps go to the BackLisnter, if any.
 */
package com.torranor.banktl.activity.videoplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torranor.banktl.R;

import java.util.Locale;

/**
 * Controls laid over a UniversalVideoView (layout uvv_media_controller): back and title on top;
 * play/pause, position, seek bar and duration at the bottom. Refreshes twice a second while the
 * video plays.
 */
public class UniversalMediaController extends FrameLayout {

    /**
     * Callback for the back button in the top bar.
     */
    public interface BackLisnter {
        void onclick();
    }

    /**
     * Stays null until setMediaPlayer; each handler and refresh() check it before using it.
     */
    private UniversalVideoView player;
    private BackLisnter backLisnter;
    private TextView uvv_title, uvv_position, uvv_duration;
    private ImageButton uvv_play;
    private SeekBar uvv_seek;
    /**
     * True from the start of a seek-bar touch until its release.
     */
    private boolean dragging;

    /**
     * Posted on this view's own message queue by refresh().
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public UniversalMediaController(Context context) {
        this(context, null);
    }

    public UniversalMediaController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UniversalMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.uvv_media_controller, this);
        uvv_title = findViewById(R.id.uvv_title);
        uvv_position = findViewById(R.id.uvv_position);
        uvv_duration = findViewById(R.id.uvv_duration);
        uvv_play = findViewById(R.id.uvv_play);
        uvv_seek = findViewById(R.id.uvv_seek);
        findViewById(R.id.uvv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the back button does nothing.
                if (backLisnter != null) {
                    backLisnter.onclick();
                }
            }
        });
        uvv_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            }
        });
        uvv_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags rewrite the position label here; refresh() sets the label itself
                // when it moves the bar.
                if (fromUser) {
                    uvv_position.setText(format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                if (player != null) {
                    // Seeks once, at release, to the final progress. Progress is in milliseconds
                    // because the bar's max is the duration.
                    player.seekTo(seekBar.getProgress());
                }
            }
        });
    }

    public void setTitle(String title) {
        uvv_title.setText(title);
    }

    public void setBackLisnter(BackLisnter backLisnter) {
        this.backLisnter = backLisnter;
    }

    /**
     * Binds the player and shows its state at once.
     */
    void setMediaPlayer(UniversalVideoView player) {
        this.player = player;
        refresh();
    }

    /** Shows the player's state now, and again in half a second while it plays. */
    void refresh() {
        // Removing any pending update first keeps repeated calls from stacking several refresh
        // loops.
        removeCallbacks(updater);
        if (player == null) {
            return;
        }
        boolean playing = player.isPlaying();
        uvv_play.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        int duration = player.getDuration();
        // Setting the max to the duration keeps progress in the same milliseconds that seekTo and
        // getCurrentPosition use.
        uvv_seek.setMax(duration);
        uvv_duration.setText(format(duration));
        if (!dragging) {
            int position = player.getCurrentPosition();
            uvv_seek.setProgress(position);
            uvv_position.setText(format(position));
        }
        // Once paused, nothing more is scheduled; only another call to refresh() starts the loop
        // again.
        if (playing) {
            postDelayed(updater, 500);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the refresh loop once the view leaves the window.
        removeCallbacks(updater);
    }

    /**
     * Milliseconds become "mm:ss", or "h:mm:ss" from one hour up. For example, 83000 ms is 83 s
     * and gives "01:23", and 3725000 ms is 3725 s and gives "1:02:05".
     */
    private static String format(int ms) {
        int s = ms / 1000;
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
