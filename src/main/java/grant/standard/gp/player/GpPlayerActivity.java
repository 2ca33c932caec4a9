/*
 * Plays one local video file full screen through LibVLC, with a touch overlay for play, pause,
 * seek, volume, brightness, surface sizing and subtitles. onCreate takes the path from an intent
 * extra or from intent data, builds the overlay controller and calls playVideo, which creates the
 * LibVLC instance and player, attaches the video and subtitle surfaces and starts playback. Player
 * events, overlay callbacks, swipes, double taps and volume keys all read and update shared state
 * such as the size mode, position, duration and the volume and brightness baselines. onStop saves
 * the position to preferences and releases the player; onResume reads it back and rebuilds the
 * player so the Playing event can seek to it.
 */
package grant.standard.gp.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obsez.android.lib.filechooser.ChooserDialog;

import grant.standard.gp.player.overlay.ControllerOverlay;
import grant.standard.gp.player.overlay.MediaController;
import grant.standard.gp.player.overlay.MediaControllerOverlay;
import grant.standard.gp.player.revenue.Revenue;
import grant.standard.gp.player.utility.DialogUtility;
import grant.standard.gp.player.utility.FileUtility;
import grant.standard.gp.player.utility.PathsUtility;
import grant.standard.gp.player.utility.PreferenceUtility;
import grant.standard.gp.player.utility.SdCardUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.AndroidUtil;

/**
 * Besides the Activity lifecycle, it takes LibVLC vout callbacks; surfaces created and new video
 * layout both lead to changeSurfaceLayout.
 */
public class GpPlayerActivity extends Activity implements IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener {

    /**
     * Intent extra key for a file path that is played as given, with no extension check.
     */
    public static final String SELECTED_FILE = "SELECTED_FILE";
    /**
     * Holds the same string as SELECTED_FILE, so reads through this name and the writes through
     * SELECTED_FILE in onStop and onDestroy all touch one stored preference entry.
     */
    public static final String LAST_KNOWN_PLAYING_POSITION = "SELECTED_FILE";

    /**
     * Extension, compared without case, that a path from intent data must end with; paths from the
     * SELECTED_FILE extra skip this check.
     */
    protected static final String FILE_EXTENTION = "3gp";
    /**
     * Size modes, cycled in this numeric order by onChangeSize and onDoubleTap and wrapped from 5
     * back to 0.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_SCREEN = 1;
    private static final int SURFACE_FILL = 2;
    private static final int SURFACE_16_9 = 3;
    private static final int SURFACE_4_3 = 4;
    private static final int SURFACE_ORIGINAL = 5;
    /**
     * Static, so the chosen size mode outlives this activity instance within the process.
     */
    private static int mCurrentSize = SURFACE_BEST_FIT;
    /**
     * Static; set in onCreate and read by playVideo, so every instance in the process shares the
     * last path set.
     */
    private static String FILE_PATH;
    /**
     * Last path segment, shown as the title and, for intent data, used as the name of the cache
     * file deleted in onDestroy.
     */
    private static String VIDEO_TITLE;
    /**
     * Position in milliseconds to seek to on the next Playing event; any negative value means no
     * pending seek.
     */
    int last_play_position = -11111;
    /**
     * Video geometry from onNewVideoLayout. A zero width or height makes changeSurfaceLayout fill
     * the frame instead of computing a fit, and releasePlayer zeroes both.
     */
    private int mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen;
    private LibVLC lib_vlc = null;
    private MediaPlayer media_player = null;
    SurfaceView mSurfaceView = null;
    SurfaceView mSubtitlesSurfaceView = null;
    FrameLayout mSurfaceFrame = null;
    boolean isVideoPlayerReady = false;
    private AudioManager mAudioManager;
    /**
     * -1 means no swipe baseline; onVolumeSlide reads the stream level when it sees -1, and
     * endGesture puts -1 back.
     */
    private int mVolume = -1;
    private int mMaxVolume;
    /**
     * -1 likewise means no brightness swipe baseline, restored by endGesture.
     */
    private float mBrightness = -1f;
    private boolean isPlaying = false;
    private boolean mIsStreaming = false;
    private boolean mDragging = false;
    private boolean mIsLiveStream = false;
    private boolean mIsControlPaused = false;
    private boolean mIsStop = false;
    private boolean mHasPaused = false;
    private boolean mIsChanged = false;
    private boolean mIsFavorite = false;
    /**
     * Raised only while onBrightnessSlide moves the brightness bar, so the bar listener does not
     * pop up the controller.
     */
    private boolean isSlideUpdate = false;
    private boolean showInterstitial = true;
    private int mLastSystemUiVis = 0;
    /**
     * Last known playback position in milliseconds, shown by updateController and used as the base
     * for skips.
     */
    private int mVideoPosition = 0;
    /**
     * Media length in milliseconds, read on each Playing event; it caps fast forward.
     */
    private int mDuration = 0;
    private MediaControllerOverlay mController;
    private TextView videoview_overlay_info;
    private View mLoadingView;
    private TextView mLoadingText;
    private GestureDetector mGestureDetector;
    private View mRootView;
    private MediaController mMediaController;
    Revenue revenue = null;
    /**
     * Shows battery charge as an integer percentage: level 45 of scale 100 gives "45%", and level
     * 3 of scale 4 gives 3 * 100 / 4 = 75.
     */
    private BroadcastReceiver batteryChangedRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                if (mController != null)
                    mController.setSurplusPower(level * 100 / scale + "%", level);
            }
        }
    };
    int mCurrentScreenOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Main-thread handler that runs mProgressChecker.
     */
    private Handler mHandler = new Handler();
    /**
     * Once posted by the Playing event, it reschedules itself every second while a player exists
     * and is not released, refreshing the position and the clock. A released player gets the bar
     * shown at full length; when media_player is null it stops without posting again.
     */
    private final Runnable mProgressChecker = new Runnable() {
        @Override
        public void run() {
            if (media_player != null) {
                if (!media_player.isReleased()) {
                    setProgress();
                    setCurrentTime();
                    mHandler.postDelayed(mProgressChecker, 1000);
                } else {
                    mController.setTimes(mDuration, mDuration);
                }
            }
        }
    };
    /**
     * Message 0 hides the info text. Callers cancel any pending 0 before posting a new one, so the
     * text stays 2.5 s after the latest update.
     */
    private Handler fadeOutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    if (videoview_overlay_info.getVisibility() == View.VISIBLE) {
                        videoview_overlay_info.setVisibility(View.INVISIBLE);
                    }
                    break;
                }
            }
        }
    };
    /**
     * Volume bar listener: each change sets the music stream to the bar value, then shows the
     * level the audio manager actually applied.
     */
    private final SeekBar.OnSeekBarChangeListener audioSeekListener
            = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            mController.show();
        }

        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            mController.show();
            mVolume = progress;
            mAudioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC, mVolume, 0);
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mController.updateVolumeBar(mVolume);
        }
    };
    /**
     * Brightness bar listener: the bar's 0 to 100 maps onto the window brightness override, so 37
     * gives 0.37.
     */
    private final SeekBar.OnSeekBarChangeListener brightnessSeekListener
            = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            mDragging = true;
            mController.show();
        }

        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!isSlideUpdate)
                mController.show();
            // Make sure we have a minimum brightness level
            if (progress == 0) {
                progress = 1;
            }
            // progress = 0...1
            mBrightness = (float) progress / 100;
            WindowManager.LayoutParams layout = getWindow().getAttributes();
            layout.screenBrightness = mBrightness;
            // Values are clamped to 0.01 through 1.0, keeping the window from going fully dark.
            if (layout.screenBrightness > 1.0f) {
                layout.screenBrightness = 1.0f;
            } else if (layout.screenBrightness < 0.01f) {
                layout.screenBrightness = 0.01f;
            }
            getWindow().setAttributes(layout);
            mController.updateBrightnessBar();
        }
    };
    /**
     * Player event handler. Opening shows the loading view. Playing refreshes the overlay, reads
     * the duration, starts the progress checker and applies any pending resume position. Stopped
     * releases the player and leaves the overlay ended with its buttons disabled.
     */
    MediaPlayer.EventListener playListener = new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                case MediaPlayer.Event.Opening: {
                    mController.showLoading();
                    isPlaying = false;
                    break;
                }
                case MediaPlayer.Event.Playing: {
                    if (mController != null) {
                        mController.showPlaying();
                        mController.clearPlayState();
                        mController.showInfoController(VIDEO_TITLE);
                    }
                    // The length is taken here, once playback has begun.
                    mDuration = (int) media_player.getLength();
                    mHandler.post(mProgressChecker);
                    isPlaying = true;
                    // The seek happens only if the player is playing at this moment; the pending
                    // position is cleared either way, so it is used at most once.
                    if (last_play_position >= 0) {
                        if (media_player != null) {
                            if (!media_player.isReleased()) {
                                if (media_player.isPlaying()) {
                                    mVideoPosition = last_play_position;
                                    media_player.setTime(mVideoPosition);
                                    mController.show();
                                }
                            }
                        }
                        last_play_position = -1;
                    }
                    break;
                }
                case MediaPlayer.Event.Paused: {
                    if (mController != null) {
                        mController.showPaused();
                    }
                    isPlaying = false;
                    break;
                }
                case MediaPlayer.Event.Stopped: {
                    // After this release, a replay goes through playVideo, which builds a fresh
                    // LibVLC instance and player.
                    releasePlayer();
                    if (mController != null) {
                        mController.showEnded();
                        mController.setTimes(mDuration, mDuration);
                        mController.setControlButtonEnable(false);
                    }
                    isPlaying = false;
                    break;
                }
                case MediaPlayer.Event.EndReached: {
                    isPlaying = false;
                    break;
                }
                case MediaPlayer.Event.EncounteredError: {
                    isPlaying = false;
                    break;
                }
            }
        }
    };
    /**
     * Overlay callbacks. Transport actions act only on a player that exists and is not released;
     * skips and seeks also need it to be playing.
     */
    ControllerOverlay.Listener controlListener = new ControllerOverlay.Listener() {
        @Override
        public void onPlayPause() {
            if (media_player != null) {
                if (!media_player.isReleased()) {
                    if (media_player.isPlaying()) {
                        media_player.pause();
                        mController.showPaused();
                    } else {
                        media_player.play();
                        mController.showPlaying();
                    }
                }
            }
        }

        // When the overlay appears, it refreshes the times, loads the current and maximum volume
        // into the bars, and hides the info text so the two do not overlap.
        @Override
        public void onShown() {
            mController.show();
            updateController();
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mController.setMaximumVolume(mMaxVolume);
            mController.updateVolumeBar(mVolume);
            mController.updateBrightnessBar();
            videoview_overlay_info.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onHidden() {
        }

        @Override
        public void onReplay() {
            playVideo();
        }

        // Steps to the next size mode, wrapping ORIGINAL (5) to BEST_FIT (0), flashes its label,
        // then lays out the surface again; onDoubleTap does the same.
        @Override
        public void onChangeSize() {
            mController.show();
            mCurrentSize++;
            if (mCurrentSize > SURFACE_ORIGINAL) {
                mCurrentSize = SURFACE_BEST_FIT;
            }
            if (mCurrentSize == SURFACE_BEST_FIT) {
                showInfoVideoView(getString(R.string.size_best_fit));
            }
            if (mCurrentSize == SURFACE_FIT_SCREEN) {
                showInfoVideoView(getString(R.string.size_fit_screen));
            }
            if (mCurrentSize == SURFACE_FILL) {
                showInfoVideoView(getString(R.string.size_fill));
            }
            if (mCurrentSize == SURFACE_16_9) {
                showInfoVideoView(getString(R.string.size_16_9));
            }
            if (mCurrentSize == SURFACE_4_3) {
                showInfoVideoView(getString(R.string.size_4_3));
            }
            if (mCurrentSize == SURFACE_ORIGINAL) {
                showInfoVideoView(getString(R.string.size_original));
            }
            changeSurfaceLayout();
        }

        @Override
        public void onFavoriteVideo(boolean isFavorite) {
        }

        // The next button opens the subtitle picker, only while playing; the previous button does
        // nothing.
        @Override
        public void onNext() {
            if (media_player.isPlaying()) {
                pickSubtitle();
            }

        }

        @Override
        public void onPrev() {

        }

        // Skips 10 s ahead, capped at the duration: at 95 000 ms of 100 000 ms it lands at 100
        // 000.
        @Override
        public void onFfwd() {
            mController.show();
            if (media_player != null) {
                if (!media_player.isReleased()) {
                    if (media_player.isPlaying()) {
                        mVideoPosition = (int) media_player.getTime();
                        mVideoPosition += 10000; // milliseconds
                        if (mVideoPosition > mDuration)
                            mVideoPosition = mDuration;
                        media_player.setTime(mVideoPosition);
                        mController.show();
                    }
                }
            }
        }

        // Skips 10 s back, floored at 0: at 4 000 ms it lands at 0.
        @Override
        public void onRew() {

            if (media_player != null) {
                if (!media_player.isReleased()) {
                    if (media_player.isPlaying()) {
                        mVideoPosition = (int) media_player.getTime();
                        mVideoPosition -= 10000; // milliseconds
                        if (mVideoPosition < 0)
                            mVideoPosition = 0;
                        media_player.setTime(mVideoPosition);
                        mController.show();
                    }
                }
            }


        }

        // While mDragging is set, setProgress stops overwriting mVideoPosition from the player, so
        // the bar follows the finger.
        @Override
        public void onSeekStart() {
            mDragging = true;
        }

        @Override
        public void onSeekMove(int time) {
            mController.show();
            if (mController != null) {
                mController.setTimes(time, mDuration);
            }
        }

        // The seek is applied only while the player is playing; mDragging is cleared first, so
        // progress updates resume either way.
        @Override
        public void onSeekEnd(int time) {
            mDragging = false;
            if (media_player != null) {
                if (!media_player.isReleased()) {
                    if (media_player.isPlaying()) {
                        mVideoPosition = time;
                        media_player.setTime(mVideoPosition);
                        mController.show();
                    }
                }
            }
        }

        // Asks the revenue object for an interstitial before finishing.
        @Override
        public void onExit() {
            if (revenue != null) {
                revenue.onShowInterstitial();
            }
            finish();
        }
    };

    /**
     * Sets up a full-screen window, resolves the file to play, wires the overlay, copies the
     * system brightness into the window, and starts playback before creating the revenue object.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Make it fullscreen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_vob_video_player);
        // Get the root view
        mRootView = findViewById(R.id.player_root);
        // Keep the screen on
        mRootView.setKeepScreenOn(true);
        // An extra path is used as given; intent data goes through path resolution and the
        // extension check.
        if (getIntent().hasExtra(GpPlayerActivity.SELECTED_FILE)) {
            FILE_PATH = getIntent().getExtras().getCharSequence(GpPlayerActivity.SELECTED_FILE).toString();
            // The title is everything after the last slash, so "/sdcard/Movies/a.3gp" gives
            // "a.3gp"; a path with no slash gives the whole string, since lastIndexOf returns -1.
            VIDEO_TITLE = FILE_PATH.substring(FILE_PATH.lastIndexOf("/") + 1);
            showInterstitial = true;
        } else {
            try {
                FILE_PATH = PathsUtility.getPath(this, getIntent().getData());
                if (FILE_PATH == null) {
                    // The raw data string is shown so the user sees what could not be opened; the
                    // activity finishes when the dialog is dismissed.
                    String message = getString(R.string.prompt_cannot_open_file) + "\n\n" + getIntent().getDataString();
                    new AlertDialog.Builder(GpPlayerActivity.this)
                            .setCancelable(false)
                            .setMessage(message)
                            .setPositiveButton(getString(R.string.okay),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    })
                            .create()
                            .show();
                    // Returning here skips the controller and player setup entirely.
                    return;
                }
                VIDEO_TITLE = FILE_PATH.substring(FILE_PATH.lastIndexOf("/") + 1);
                showInterstitial = false;
                if (!FILE_PATH.startsWith("file:")) {
                    FILE_PATH = "file://" + FILE_PATH;
                }
                // Only names ending in ".3gp" pass, in any case: "clip.3GP" passes, while
                // "clip.mp4" shows the dialog and the activity ends when it is dismissed.
                if (!VIDEO_TITLE.toLowerCase(Locale.getDefault()).endsWith("." + FILE_EXTENTION)) {
                    String message = getString(R.string.prompt_cannot_open_file) + "\n\n" + VIDEO_TITLE;
                    new AlertDialog.Builder(GpPlayerActivity.this)
                            .setCancelable(false)
                            .setMessage(message)
                            .setPositiveButton(getString(R.string.okay),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    })
                            .create()
                            .show();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // No path from an earlier session is kept; playVideo finishes on a null path.
                FILE_PATH = null;
            }
        }
        mIsFavorite = false;
        mIsStreaming = false;
        // Stored so changeSurfaceLayout can tell whether the decor view's shape matches the
        // orientation.
        mCurrentScreenOrientation = getResources().getConfiguration().orientation;
        videoview_overlay_info = findViewById(R.id.videoview_overlay_info);
        mLoadingView = findViewById(R.id.video_loading);
        mLoadingText = findViewById(R.id.video_loading_text);
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The overlay view is added inside the root view, over the player layout.
        mController = new MediaControllerOverlay(this);
        ((ViewGroup) mRootView).addView(mController.getView());
        mController.setListener(controlListener);
        mController.setCanReplay(true);
        mController.setMediaTitle(VIDEO_TITLE);
        mController.setIsFavorite(mIsFavorite);
        mController.setMaximumVolume(mMaxVolume);
        mController.showFavoriteButton(false);
        mController.showNextPrevBtn(false);
        // The later call decides the final state of the previous and next buttons.
        mController.showNextPrevBtn(true);
        mController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mController.hide();
            }
        });
        mController.getVolumeSeekBar().setOnSeekBarChangeListener(audioSeekListener);
        mController.getBrightnessSeekBar().setOnSeekBarChangeListener(brightnessSeekListener);
        // Needs mController and its brightness bar, so it must follow the controller setup.
        setScreenBrightness();
        mGestureDetector = new GestureDetector(this, new MyGestureListener());
        // Must run after the controller exists, since playVideo enables its buttons and looks up
        // the surfaces.
        playVideo();
        // Created after playback starts; each lifecycle forward checks it for null.
        revenue = new Revenue(this, null);
        revenue.initializeAdmobSDK(false);
        revenue.showBannerAds(false);
        revenue.setAdSpace(null);
        revenue.initialize();
    }

    /**
     * Returns at once if a live player is already playing. Otherwise it creates a fresh LibVLC
     * instance and player for FILE_PATH, attaches the surfaces and starts playback. After a
     * Stopped event, which released the old player, this is how a replay starts from the
     * beginning.
     */
    private void playVideo() {
        if (media_player != null) {
            if (!media_player.isReleased()) {
                if (media_player.isPlaying()) {
                    return;
                }
            }
        }
        if (mController != null) {
            mController.setControlButtonEnable(true);
        }
        mSurfaceFrame = findViewById(R.id.player_surface_frame);
        mSurfaceView = findViewById(R.id.player_surface);
        mSubtitlesSurfaceView = findViewById(R.id.subtitles_surface);
        // The subtitle surface is drawn above the video surface and is translucent, so subtitles
        // overlay the picture.
        mSubtitlesSurfaceView.setZOrderMediaOverlay(true);
        mSubtitlesSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        if (FILE_PATH == null) {
            finish();
        }
        try {
            ArrayList<String> options = new ArrayList<>();
            options.add("--audio-time-stretch"); // time stretching
            options.add("-vvv"); // verbosity
            lib_vlc = new LibVLC(this, options);
            media_player = new MediaPlayer(lib_vlc);
            media_player.setEventListener(playListener);
            final IVLCVout vlcVout = media_player.getVLCVout();
            vlcVout.setVideoView(mSurfaceView);
            vlcVout.setSubtitlesView(mSubtitlesSurfaceView);
            vlcVout.addCallback(GpPlayerActivity.this);
            // The views must be attached after the callback is added, so that onSurfacesCreated
            // reaches this activity and lays out the surface; the activity also hears the video's
            // layout through onNewVideoLayout.
            vlcVout.attachViews(this);
            final Media media_source = new Media(lib_vlc, Uri.parse(FILE_PATH));
            media_player.setMedia(media_source);
            media_player.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the system brightness setting into the seek bar and the window. The setting runs from
     * 0 to 255, so 128 / 2.55 gives 50 and a window brightness of 0.50. If the setting is missing,
     * brightness stays 0 and the window is clamped to 0.01.
     */
    protected void setScreenBrightness() {
        float curBrightnessValue = 0;
        int brightness = 0;
        try {
            curBrightnessValue = android.provider.Settings.System.getFloat(
                    getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);

            brightness = (int) (curBrightnessValue / (255.0 / 100.0));
            mController.getBrightnessSeekBar().setProgress(brightness);
            mController.updateBrightnessBar();
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        mBrightness = (float) brightness / 100;
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = mBrightness;
        if (layout.screenBrightness > 1.0f) {
            layout.screenBrightness = 1.0f;
        } else if (layout.screenBrightness < 0.01f) {
            layout.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(layout);
        mController.updateBrightnessBar();
    }

    /**
     * Shows a short message over the video and restarts its fade-out on every call.
     */
    private void showInfoVideoView(String message) {
        videoview_overlay_info.setVisibility(View.VISIBLE);
        videoview_overlay_info.setText(message);
        fadeOutHandler.removeMessages(0);
        fadeOutHandler.sendEmptyMessageDelayed(0, 2500);
    }

    /**
     * Called on touch up; resetting both baselines to -1 makes the next swipe read fresh levels
     * from the audio manager and the window.
     */
    private void endGesture() {
        mVolume = -1;
        mBrightness = -1f;
        // Fade out
        fadeOutHandler.removeMessages(0);
        fadeOutHandler.sendEmptyMessageDelayed(0, 2500);
    }

    /**
     * Sets the music volume from a swipe fraction measured from the gesture's start. With a
     * maximum of 15, a baseline of 5 and percent 0.3, index = (int) 4.5 + 5 = 9; the result is
     * clamped to 0 through the maximum.
     */
    private void onVolumeSlide(float percent) {
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0)
                mVolume = 0;
        }
        int index = (int) (percent * mMaxVolume) + mVolume;
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;
        // Change volume
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        // The level is read back after setting it because the audio manager may adjust the index.
        // The percentage is then shown from the real level, for example 9 × 100 / 15 = 60 %. The
        // gesture's baseline in mVolume is kept, because the swipe fraction is measured from the
        // gesture's start.
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        showInfoVideoView(getString(R.string.volume) + "\u00A0" + (volume * 100 / mMaxVolume) + " %");
    }

    /**
     * Sets the window brightness to the baseline plus the swipe fraction, clamped to 0.01 through
     * 1.0: a baseline of 0.4 plus 0.3 gives 0.7, shown as 70.
     */
    private void onBrightnessSlide(float percent) {
        if (mBrightness < 0) {
            // A negative override means the window follows the system setting, so 0.50 is used as
            // the starting point in that case.
            mBrightness = getWindow().getAttributes().screenBrightness;
            if (mBrightness <= 0.00f)
                mBrightness = 0.50f;
            if (mBrightness < 0.01f)
                mBrightness = 0.01f;
        }
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        getWindow().setAttributes(lpa);
        showInfoVideoView(getString(R.string.brightness) + "\u00A0"
                + Math.round(lpa.screenBrightness * 100));
        // The flag is raised around setProgress so the brightness listener knows the change came
        // from the swipe and does not show the controller. The listener also stores the bar's
        // level in mBrightness, so the gesture's baseline is put back after it.
        float baseline = mBrightness;
        isSlideUpdate = true;
        mController.getBrightnessSeekBar().setProgress((int) (lpa.screenBrightness * 100));
        isSlideUpdate = false;
        mBrightness = baseline;
    }

    /**
     * Applies mVolume for the volume keys after clamping it to 0 through the maximum. With a
     * maximum of 15 and the level at 15, pressing up gives 16, clamped back to 15 and shown as 100
     * %. The level shows as text when the overlay is hidden, otherwise on its bar.
     */
    private void manageVolume() {
        if (mVolume > mMaxVolume) {
            mVolume = mMaxVolume;
        } else if (mVolume < 0) {
            mVolume = 0;
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (!mController.isShown()) {
            showInfoVideoView(getString(R.string.volume) + "\u00A0" + (mVolume * 100 / mMaxVolume) + " %");
        } else {
            mController.updateVolumeBar(mVolume);
        }
    }

    /**
     * Refreshes mVideoPosition from the player unless the user is dragging or playback is not
     * running, then pushes it to the overlay; it returns that position in milliseconds.
     */
    private int setProgress() {
        if (!mDragging && media_player != null) {
            if (media_player.isPlaying()) {
                mVideoPosition = (int) media_player.getTime();
            }
        }
        updateController();
        return mVideoPosition;
    }

    private void updateController() {
        mController.setTimes(mVideoPosition, mDuration);
    }

    /**
     * Shows the wall-clock time in the device's 12 or 24 hour format.
     */
    private void setCurrentTime() {
        mController.setCurrentTime(android.text.format.DateFormat.getTimeFormat(this).format(new Date(System.currentTimeMillis())));
    }

    /**
     * Thin setters on the current player; they need media_player to be non-null, which
     * changeSurfaceLayout checks before reaching them.
     */
    public void setEqualizer(MediaPlayer.Equalizer eq) {
        media_player.setEqualizer(eq);
    }

    public void setVideoScale(float interval) {
        media_player.setScale(interval);
    }

    public void setVideoAspectRatio(String videoAspectRatio) {
        media_player.setAspectRatio(videoAspectRatio);
    }

    /**
     * Stops and frees the player and the LibVLC instance, removing the callback and detaching the
     * views first. The lib_vlc null check lets it be reached twice, from the Stopped event and
     * from onStop. Zeroing the video size makes the next layout fill the frame until
     * onNewVideoLayout reports the geometry again.
     */
    private void releasePlayer() {
        if (lib_vlc == null)
            return;
        media_player.stop();
        media_player.getVLCVout().removeCallback(this);
        media_player.getVLCVout().detachViews();
        media_player.release();
        media_player = null;
        mSurfaceView = null;
        mSubtitlesSurfaceView = null;
        lib_vlc.release();
        lib_vlc = null;
        mVideoWidth = 0;
        mVideoHeight = 0;
        isVideoPlayerReady = false;
    }

    /**
     * Sizes the video surface, the subtitle surface and their frame for the current size mode.
     * When the video geometry is unknown, or the activity is in picture-in-picture, the views fill
     * the screen and LibVLC does the scaling; otherwise the sizes are computed here from the
     * display and video aspect ratios.
     */
    private void changeSurfaceLayout() {
        if (media_player == null)
            return;
        int sw;
        int sh;
        sw = getWindow().getDecorView().getWidth();
        sh = getWindow().getDecorView().getHeight();
        double dw = sw, dh = sh;
        boolean isPortrait;
        // A zero width or height means the decor view is not laid out yet.
        if (sw * sh == 0) {
            return;
        }
        // LibVLC is told the window size, so its own scaling works on the real area.
        media_player.getVLCVout().setWindowSize(sw, sh);
        SurfaceView surface = mSurfaceView;
        SurfaceView subtitlesSurface = mSubtitlesSurfaceView;
        FrameLayout surfaceFrame = mSurfaceFrame;
        if (surface == null) return;
        ViewGroup.LayoutParams lp = surface.getLayoutParams();
        if (mVideoWidth * mVideoHeight == 0 || isInPictureInPictureMode()) {
            // Case of OpenGL vouts: handles the placement of the video using MediaPlayer API
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surface.setLayoutParams(lp);
            lp = surfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surfaceFrame.setLayoutParams(lp);
            if (mVideoWidth * mVideoHeight == 0) {
                // Case of OpenGL vouts without UI
                changeMediaPlayerLayout(sw, sh);
            }
            return;
        }
        // When the surface was left at MATCH_PARENT, the player's scale and ratio overrides from
        // changeMediaPlayerLayout are cleared, so the view sizes below alone decide the picture
        // size.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            // We handle the placement of the video using Android View LayoutParams
            setVideoAspectRatio(null);
            setVideoScale(0);
        }

        double ar, vw;
        isPortrait = mCurrentScreenOrientation == Configuration.ORIENTATION_PORTRAIT;

        // If the decor view's shape disagrees with the stored orientation, width and height are
        // swapped so the fit follows the orientation the activity reports.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }

        // compute the aspect ratio
        if (mSarDen == mSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * (double) mSarNum / mSarDen;
            // A frame 720 pixels wide with sample ratio 32:27 gives vw = 853.3; over 480 rows,
            // that is ar ≈ 1.78.
            ar = vw / mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        // Each mode adjusts dw and dh. On a 1920×1080 display with a 640×480 video (ar 1.33, dar
        // 1.78), BEST_FIT keeps dh at 1080 and sets dw to 1440. FIT_SCREEN keeps dw at 1920 and
        // sets dh to 1440, which the frame then crops. FILL has no case, so the surface takes the
        // whole 1920×1080.
        switch (mCurrentSize) {
            case SURFACE_BEST_FIT:
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_FIT_SCREEN:
                if (dar >= ar)
                    dh = dw / ar; /* horizontal */
                else
                    dw = dh * ar; /* vertical */
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_ORIGINAL:
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
        }

        // set display size
        lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
        surface.setLayoutParams(lp);
        subtitlesSurface.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = surfaceFrame.getLayoutParams();
        // The frame is the visible box; when it is smaller than the surface, the excess is cut
        // off.
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        surfaceFrame.setLayoutParams(lp);

        surface.invalidate();
        subtitlesSurface.invalidate();
    }

    /**
     * Before Android N the framework call is skipped and picture-in-picture is reported as off.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean isInPictureInPictureMode() {
        return AndroidUtil.isNougatOrLater && super.isInPictureInPictureMode();
    }

    /**
     * Used when the video geometry is unknown: instead of resizing views, it sets LibVLC's own
     * scale and aspect ratio for the size mode.
     */
    private void changeMediaPlayerLayout(int displayW, int displayH) {
        // Change the aspect-ratio
        switch (mCurrentSize) {
            case SURFACE_BEST_FIT:
                setVideoAspectRatio(null);
                setVideoScale(0);
                break;
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL: {
                // Without a current video track, no change is made.
                Media.VideoTrack vtrack = media_player.getCurrentVideoTrack();
                if (vtrack == null)
                    return;
                // These orientations mean the picture is turned a quarter turn, so its width and
                // height trade places.
                final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                if (mCurrentSize == SURFACE_FIT_SCREEN) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    // The width is corrected by the sample aspect ratio in integer math, so 720 ×
                    // 32 / 27 = 853.
                    if (vtrack.sarNum != vtrack.sarDen)
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                    float videoAspectRatio = videoW / (float) videoH;
                    float displayAspectRatio = displayW / (float) displayH;
                    float scale;
                    // The scale matches the video to the display's wider side: 640×480 on
                    // 1920×1080 has a video ratio of 1.33, below the display's 1.78, so scale =
                    // 1920 / 640 = 3.0 and the top and bottom overflow.
                    if (displayAspectRatio >= videoAspectRatio)
                        scale = displayW / (float) videoW; /* horizontal */
                    else
                        scale = displayH / (float) videoH; /* vertical */
                    setVideoScale(scale);
                    setVideoAspectRatio(null);
                } else {
                    setVideoScale(0);
                    // FILL forces the display's own ratio, such as "1920:1080", swapped for a
                    // turned video.
                    setVideoAspectRatio(!videoSwapped ? "" + displayW + ":" + displayH
                            : "" + displayH + ":" + displayW);
                }
                break;
            }
            case SURFACE_16_9:
                setVideoAspectRatio("16:9");
                setVideoScale(0);
                break;
            case SURFACE_4_3:
                setVideoAspectRatio("4:3");
                setVideoScale(0);
                break;
            case SURFACE_ORIGINAL:
                setVideoAspectRatio(null);
                setVideoScale(1);
                break;
        }
    }

    /**
     * Chooses where the subtitle browser starts. With no SD card path, it opens at primary
     * external storage directly; otherwise a single-choice dialog offers index 0 for local storage
     * and index 1 for the first SD card path.
     */
    private void pickSubtitle() {
        String sdcard = null;
        ArrayList<String> sd = SdCardUtility.getSdCardPaths(this);
        if (sd.size() > 0)
            sdcard = sd.get(0);
        if (sdcard == null)
            pickFile(Environment.getExternalStorageDirectory().getAbsolutePath());
        else {
            final String sdcardRoot = sdcard;
            android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
            alert.setTitle(R.string.select_file_source);
            alert.setSingleChoiceItems(R.array.storage, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: // local storage
                            pickFile(Environment.getExternalStorageDirectory().getAbsolutePath());
                            break;
                        case 1: // SD card
                            pickFile(sdcardRoot);
                            break;
                    }
                    dialog.dismiss();
                }
            });
            alert.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            android.support.v7.app.AlertDialog dialog = alert.create();
            dialog.show();
        }
    }

    /**
     * Opens a file browser at startPath. A chosen path ending in ".srt" or ".sub", in any case, is
     * added to the current player as a selected subtitle track; any other path shows an error
     * dialog.
     */
    public void pickFile(String startPath) {
        new ChooserDialog(this)
                .withFilter(false, false, new String[]{})
                .withStringResources(getString(R.string.prompt_subtitle), getString(R.string.okay), getString(R.string.cancel))
                .withStartFile(startPath)
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String path, File pathFile) {
                        if (!path.toLowerCase(Locale.getDefault()).endsWith(".srt") && !path.toLowerCase(Locale.getDefault()).endsWith(".sub")) {
                            String message = GpPlayerActivity.this.getString(R.string.prompt_wrong_sub);
                            DialogUtility.showDialog(GpPlayerActivity.this, message);

                        } else {
                            if (media_player != null) {
                                media_player.addSlave(Media.Slave.Type.Subtitle, path, true);
                            }
                        }
                    }
                })
                .withOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.cancel();
                    }
                })
                .build()
                .show();
    }

    /**
     * changeSurfaceLayout runs before mCurrentScreenOrientation takes the new value, so its swap
     * test still sees the previous orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        changeSurfaceLayout();
        super.onConfigurationChanged(newConfig);
        mCurrentScreenOrientation = newConfig.orientation;
    }

    /**
     * Called by the vout with the decoded geometry; storing it before changeSurfaceLayout switches
     * the layout from filling the frame to the computed fit.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mSarNum = sarNum;
        mSarDen = sarDen;
        changeSurfaceLayout();
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
        changeSurfaceLayout();
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    /**
     * Volume keys move the music stream one step from its current level through manageVolume and
     * are consumed; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mVolume++;
                manageVolume();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mVolume--;
                manageVolume();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Taps, double taps and scrolls go to the gesture detector first; a lift it does not consume
     * ends the swipe and resets the baselines.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector.onTouchEvent(event))
            return true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                endGesture();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * onStart follows onCreate, so revenue exists here unless onCreate returned early on a
     * rejected file.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (revenue != null) {
            revenue.onStart();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The battery broadcast is sticky, so registering delivers the current level right away.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (revenue != null) {
            revenue.onResume();
        }
        // listen battery change
        registerReceiver(batteryChangedRecv, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The position is read from the shared key that onStop writes and onDestroy resets to -1,
        // and is cleared once read, so a later pause and resume does not seek back to it. A value
        // of 0 or more means a stopped session should resume, so a released player is rebuilt and
        // the Playing event seeks to this time; a player that still exists is kept.
        last_play_position = PreferenceUtility.getIntegerPrefrence(this, LAST_KNOWN_PLAYING_POSITION, -1);
        PreferenceUtility.saveIntegerPrefrence(this, LAST_KNOWN_PLAYING_POSITION, -1);
        if (last_play_position >= 0 && media_player == null) {
            playVideo();
        }
    }

    /**
     * Unregistering here pairs with the registration in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (revenue != null) {
            revenue.onPause();
        }
        // remove listen battery change
        unregisterReceiver(batteryChangedRecv);
    }

    /**
     * The position is written before releasePlayer, since reading it needs the live player. The
     * key is SELECTED_FILE, the same string onResume reads through LAST_KNOWN_PLAYING_POSITION.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (media_player != null) {
            if (!media_player.isReleased()) {
                PreferenceUtility.saveIntegerPrefrence(this, SELECTED_FILE, (int) media_player.getTime());
            }
        }
        releasePlayer();
        if (revenue != null) {
            revenue.onStop();
        }
    }

    /**
     * For files opened through intent data, a file in the cache directory named after the title is
     * deleted. The saved position is reset to -1, so a new launch does not seek.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (revenue != null) {
            revenue.onDestroy();
        }
        if (!getIntent().hasExtra(SELECTED_FILE) && VIDEO_TITLE != null) {
            final File file = new File(getCacheDir(), VIDEO_TITLE);
            if (file.exists()) {
                FileUtility.deleteCacheFile(file.getAbsolutePath());
            }
        }
        PreferenceUtility.saveIntegerPrefrence(this, SELECTED_FILE, -1);
    }

    /**
     * Maps touches on the video: a single tap shows the overlay, a double tap cycles the size
     * mode, and vertical swipes near the side edges set volume or brightness.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            mController.show();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // Before a player exists there is nothing to resize, so the tap is consumed with no
            // change.
            if (media_player == null)
                return true;
            mCurrentSize++;
            if (mCurrentSize > SURFACE_ORIGINAL) {
                mCurrentSize = SURFACE_BEST_FIT;
            }
            if (mCurrentSize == SURFACE_BEST_FIT) {
                showInfoVideoView(getString(R.string.size_best_fit));
            }
            if (mCurrentSize == SURFACE_FIT_SCREEN) {
                showInfoVideoView(getString(R.string.size_fit_screen));
            }
            if (mCurrentSize == SURFACE_FILL) {
                showInfoVideoView(getString(R.string.size_fill));
            }
            if (mCurrentSize == SURFACE_16_9) {
                showInfoVideoView(getString(R.string.size_16_9));
            }
            if (mCurrentSize == SURFACE_4_3) {
                showInfoVideoView(getString(R.string.size_4_3));
            }
            if (mCurrentSize == SURFACE_ORIGINAL) {
                showInfoVideoView(getString(R.string.size_original));
            }
            changeSurfaceLayout();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Either event may be null, in which case the scroll is ignored.
            if (e1 == null || e2 == null)
                return false;
            float mOldX = e1.getX(), mOldY = e1.getY();
            int y = (int) e2.getRawY();
            Display disp = getWindowManager().getDefaultDisplay();
            int windowWidth = disp.getWidth();
            int windowHeight = disp.getHeight();

            // Only swipes that begin in the right fifth (volume) or the left fifth (brightness)
            // act. The fraction is the start Y minus the current Y over the screen height, so an
            // upward swipe is positive: on a 1000 px tall screen, moving from 800 to 500 gives
            // 0.3.
            if (mOldX > windowWidth * 4.0 / 5)
                onVolumeSlide((mOldY - y) / windowHeight);
            else if (mOldX < windowWidth / 5.0)
                onBrightnessSlide((mOldY - y) / windowHeight);

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }
}
