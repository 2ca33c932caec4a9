/*
 * Wraps an inflated control layout in a FrameLayout. The constructor looks up its views and routes
 * every button click and user seek to the one Listener, while callers push state in through the
 * setters and show methods. The canReplay and ended flags decide whether the play button asks for
 * a replay or a play/pause toggle. show() and hide() share hideRunnable, so the overlay vanishes
 * HIDE_DELAY_MILLIS after the latest show. Times, volume and brightness arrive as numbers and
 * become bar positions and label text here.
 */
package grant.standard.gp.player.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import grant.standard.gp.player.R;

import java.util.Locale;

/**
 * The player's control overlay: title, clock, battery, brightness and volume bars, the seek bar
 * with its times, and the play, skip, subtitle, size and exit buttons. Shown, it hides itself
 * again after a few seconds.
 */
public class MediaControllerOverlay extends FrameLayout implements ControllerOverlay {

    /**
     * Counted from the latest show call, since each call cancels and reposts the hide.
     */
    private static final long HIDE_DELAY_MILLIS = 3000;

    /**
     * Null until setListener is called; every callback checks it, so events before then are
     * dropped.
     */
    private Listener listener;
    /**
     * Together with ended, decides whether a play click means replay; only setCanReplay sets it.
     */
    private boolean canReplay;
    /**
     * Set by showEnded and cleared only by clearPlayState; showPlaying and showPaused leave it as
     * it is.
     */
    private boolean ended;
    private boolean isFavorite;

    private final TextView title;
    private final TextView clock;
    private final TextView battery;
    private final TextView volumeLabel;
    private final TextView brightnessLabel;
    private final TextView timeCurrent;
    private final TextView timeTotal;
    private final SeekBar volumeBar;
    private final SeekBar brightnessBar;
    private final SeekBar seekBar;
    private final Button favoriteButton;
    private final Button prevButton;
    private final Button rewButton;
    private final Button playButton;
    private final Button ffwdButton;
    private final Button nextButton;

    /**
     * One instance is kept in a field so that removeCallbacks can cancel the very Runnable that
     * was posted.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public MediaControllerOverlay(Context context) {
        super(context);
        // Attaching to this view makes the layout's views children here, so the lookups below find
        // them.
        LayoutInflater.from(context).inflate(R.layout.media_controller_overlay, this, true);
        // Starts hidden, so the first show counts as a change and fires onShown.
        setVisibility(GONE);

        title = findViewById(R.id.overlay_title);
        clock = findViewById(R.id.overlay_clock);
        battery = findViewById(R.id.overlay_battery);
        volumeLabel = findViewById(R.id.overlay_volume_label);
        brightnessLabel = findViewById(R.id.overlay_brightness_label);
        timeCurrent = findViewById(R.id.overlay_time_current);
        timeTotal = findViewById(R.id.overlay_time_total);
        volumeBar = findViewById(R.id.overlay_volume);
        brightnessBar = findViewById(R.id.overlay_brightness);
        seekBar = findViewById(R.id.overlay_seek);
        favoriteButton = findViewById(R.id.overlay_favorite);
        prevButton = findViewById(R.id.overlay_prev);
        rewButton = findViewById(R.id.overlay_rew);
        playButton = findViewById(R.id.overlay_play);
        ffwdButton = findViewById(R.id.overlay_ffwd);
        nextButton = findViewById(R.id.overlay_next);

        // One handler serves all eight buttons and dispatches on view id; the size and exit
        // buttons are reached only through the id list below.
        OnClickListener buttons = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener == null) return;
                int id = view.getId();
                if (id == R.id.overlay_play) {
                    if (ended && canReplay) listener.onReplay();
                    else listener.onPlayPause();
                } else if (id == R.id.overlay_rew) {
                    listener.onRew();
                } else if (id == R.id.overlay_ffwd) {
                    listener.onFfwd();
                } else if (id == R.id.overlay_next) {
                    listener.onNext();
                } else if (id == R.id.overlay_prev) {
                    listener.onPrev();
                } else if (id == R.id.overlay_size) {
                    listener.onChangeSize();
                } else if (id == R.id.overlay_exit) {
                    listener.onExit();
                } else if (id == R.id.overlay_favorite) {
                    // Flipped before the callback so the listener gets the new state: from false,
                    // the button turns selected and onFavoriteVideo(true) follows.
                    setIsFavorite(!isFavorite);
                    listener.onFavoriteVideo(isFavorite);
                }
            }
        };
        // Only ids listed here reach the handler, so a new button needs both an entry here and a
        // branch above.
        for (int id : new int[]{R.id.overlay_play, R.id.overlay_rew, R.id.overlay_ffwd, R.id.overlay_next,
                R.id.overlay_prev, R.id.overlay_size, R.id.overlay_exit, R.id.overlay_favorite}) {
            findViewById(id).setOnClickListener(buttons);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) listener.onSeekStart();
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // setTimes moves the bar with fromUser false, so playback updates are not reported
                // back as seeks.
                if (fromUser && listener != null) listener.onSeekMove(progress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Reports the final position, in the same units that setTimes puts on the bar.
                if (listener != null) listener.onSeekEnd(bar.getProgress());
            }
        });
    }

    public View getView() {
        return this;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCanReplay(boolean canReplay) {
        this.canReplay = canReplay;
    }

    public void setMediaTitle(String mediaTitle) {
        title.setText(mediaTitle);
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
        favoriteButton.setSelected(isFavorite);
    }

    public void setMaximumVolume(int maxVolume) {
        volumeBar.setMax(maxVolume);
    }

    public void showFavoriteButton(boolean show) {
        favoriteButton.setVisibility(show ? VISIBLE : GONE);
    }

    public void showNextPrevBtn(boolean show) {
        prevButton.setVisibility(show ? VISIBLE : GONE);
        nextButton.setVisibility(show ? VISIBLE : GONE);
    }

    public SeekBar getVolumeSeekBar() {
        return volumeBar;
    }

    public SeekBar getBrightnessSeekBar() {
        return brightnessBar;
    }

    /**
     * Makes the overlay visible and restarts the timer that hides it; the listener hears onShown
     * only when it was hidden before.
     */
    public void show() {
        boolean wasHidden = getVisibility() != VISIBLE;
        setVisibility(VISIBLE);
        // Repeated shows push the hide back: shows at 0 s and 2 s hide the overlay at 5 s.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY_MILLIS);
        if (wasHidden && listener != null) listener.onShown();
    }

    public void hide() {
        removeCallbacks(hideRunnable);
        setVisibility(GONE);
        // Each hide call reports onHidden, the timer's call included, whether or not the overlay
        // was visible.
        if (listener != null) listener.onHidden();
    }

    public void showLoading() {
        playButton.setText(R.string.loading);
        playButton.setEnabled(false);
    }

    public void showPlaying() {
        playButton.setText(R.string.pause);
        playButton.setEnabled(true);
    }

    public void showPaused() {
        playButton.setText(R.string.play);
        playButton.setEnabled(true);
    }

    public void showEnded() {
        ended = true;
        // Without replay the button shows play but stays disabled, and setControlButtonEnable does
        // not change it.
        playButton.setText(canReplay ? R.string.replay : R.string.play);
        playButton.setEnabled(canReplay);
    }

    public void clearPlayState() {
        ended = false;
    }

    public void showInfoController(String mediaTitle) {
        setMediaTitle(mediaTitle);
        show();
    }

    public void setTimes(int currentTime, int totalTime) {
        // The max is set first because SeekBar clamps progress to its current max; otherwise a
        // new, longer total would cut the position short.
        seekBar.setMax(totalTime);
        seekBar.setProgress(currentTime);
        timeCurrent.setText(formatTime(currentTime));
        timeTotal.setText(formatTime(totalTime));
    }

    /**
     * Enables or disables the controls that act on a playing video; the play button stays usable
     * so that an ended video can be replayed.
     */
    public void setControlButtonEnable(boolean enable) {
        seekBar.setEnabled(enable);
        rewButton.setEnabled(enable);
        ffwdButton.setEnabled(enable);
        prevButton.setEnabled(enable);
        nextButton.setEnabled(enable);
    }

    public void updateVolumeBar(int volume) {
        volumeBar.setProgress(volume);
        // The percent uses integer division: a max of 15 and a volume of 7 give 700 / 15 = 46,
        // shown after the label and a non-breaking space. A max of 0 shows 0 %.
        volumeLabel.setText(getContext().getString(R.string.volume) + "\u00A0"
                + (volumeBar.getMax() > 0 ? volume * 100 / volumeBar.getMax() : 0) + " %");
    }

    public void updateBrightnessBar() {
        // Shows the bar's raw progress, not a percentage.
        brightnessLabel.setText(getContext().getString(R.string.brightness) + "\u00A0" + brightnessBar.getProgress());
    }

    public void setSurplusPower(String text, int level) {
        battery.setText(text);
    }

    public void setCurrentTime(String time) {
        clock.setText(time);
    }

    /** "m:ss", or "h:mm:ss" from an hour on. */
    private static String formatTime(int millis) {
        // Negative input counts as 0. For example, 3725000 ms is 3725 s, which is 1 hour, giving
        // "1:02:05"; 65000 ms gives "1:05".
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
