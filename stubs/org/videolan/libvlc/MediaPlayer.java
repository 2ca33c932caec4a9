/*
 * Stand-in for libVLC's MediaPlayer (libVLC is a native media engine that cannot load on the
 * JVM), with libVLC 3's signatures. It decodes and draws nothing. It posts its events on the main
 * looper as libVLC does: Opening then Playing on play, Paused, EndReached then Stopped when the
 * time reaches the media's length, Stopped on stop, and none after release. The time advances
 * with SystemClock while playing; setTime, the scale, the aspect ratio and subtitle slaves are
 * kept. Its video output tells the callbacks that the surfaces exist and the layout listener the
 * video's size from the media's header.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * Runs no native player, unlike libVLC's MediaPlayer, which creates one from the LibVLC it is
 * given; here the LibVLC argument is ignored and playback is only a clock and posted events.
 */
public class MediaPlayer {

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class Equalizer {
    }

    private static final int STOPPED = 0, PLAYING = 1, PAUSED = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VideoOutput videoOutput = new VideoOutput();
    private EventListener listener;
    private Media media;
    private int state = STOPPED;
    private boolean released;
    /** The position at the anchor, and the uptime of the anchor while playing. */
    private long time;
    private long anchor;
    private float scale;
    private String aspectRatio;

    private final Runnable endReached = new Runnable() {
        @Override
        public void run() {
            time = getLength();
            state = STOPPED;
            post(Event.EndReached);
            post(Event.Stopped);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return videoOutput;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    public void play() {
        if (released || media == null || state == PLAYING) return;
        if (state == STOPPED) {
            time = 0;
            post(Event.Opening);
            videoOutput.whenViewReady(new Runnable() {
                @Override
                public void run() {
                    if (!released) videoOutput.newVideoLayout(media.getVideoTrack());
                }
            });
        }
        state = PLAYING;
        anchor = SystemClock.uptimeMillis();
        post(Event.Playing);
        scheduleEnd();
    }

    public void pause() {
        if (state != PLAYING) return;
        time = getTime();
        state = PAUSED;
        handler.removeCallbacks(endReached);
        post(Event.Paused);
    }

    public void stop() {
        if (released || state == STOPPED) return;
        time = getTime();
        state = STOPPED;
        handler.removeCallbacks(endReached);
        post(Event.Stopped);
    }

    public void release() {
        released = true;
        state = STOPPED;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isPlaying() {
        return state == PLAYING;
    }

    public long getLength() {
        return media == null ? 0 : media.getDuration();
    }

    public long getTime() {
        if (state != PLAYING) return time;
        return Math.min(time + SystemClock.uptimeMillis() - anchor, getLength());
    }

    public void setTime(long time) {
        this.time = Math.max(0, Math.min(time, getLength()));
        anchor = SystemClock.uptimeMillis();
        if (state == PLAYING) scheduleEnd();
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setAspectRatio(String aspect) {
        this.aspectRatio = aspect;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Ignores the equalizer and always returns true, whereas libVLC applies it to the native
     * player and returns whether that succeeded.
     */
    public boolean setEqualizer(Equalizer equalizer) {
        return true;
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        return media == null ? null : media.getVideoTrack();
    }

    /**
     * Only records the slave on the media; the select flag is ignored, whereas libVLC hands the
     * slave to the native player, which selects its track when select is true.
     */
    public boolean addSlave(int type, String path, boolean select) {
        if (media == null) return false;
        media.slaves.add(new Media.Slave(type, path));
        return true;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endReached);
        if (getLength() > 0) handler.postDelayed(endReached, getLength() - time);
    }

    private void post(final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && listener != null) listener.onEvent(new Event(type));
            }
        });
    }

    private class VideoOutput implements IVLCVout {
        private final ArrayList<Callback> callbacks = new ArrayList<Callback>();
        private OnNewVideoLayoutListener layoutListener;
        private boolean attached;
        private SurfaceView videoView;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            videoView = videoSurfaceView;
        }

        /**
         * Empty here, so no subtitles surface is kept, whereas libVLC renders subtitles onto the
         * view it is given.
         */
        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
        }

        @Override
        public void attachViews() {
            attachViews(null);
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            layoutListener = onNewVideoLayoutListener;
            attached = true;
            whenViewReady(new Runnable() {
                @Override
                public void run() {
                    if (released || !attached) return;
                    for (Callback callback : new ArrayList<Callback>(callbacks)) callback.onSurfacesCreated(VideoOutput.this);
                }
            });
        }

        @Override
        public void detachViews() {
            attached = false;
            layoutListener = null;
            for (Callback callback : new ArrayList<Callback>(callbacks)) callback.onSurfacesDestroyed(this);
        }

        /**
         * Ignores the size, whereas libVLC passes the window size to its video output.
         */
        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        /** Runs when the video view has been laid out, as its surface then exists. */
        void whenViewReady(Runnable runnable) {
            if (videoView != null) videoView.post(runnable);
            else handler.post(runnable);
        }

        void newVideoLayout(Media.VideoTrack track) {
            if (attached && layoutListener != null && track != null) {
                layoutListener.onNewVideoLayout(this, track.width, track.height, track.width, track.height,
                        track.sarNum, track.sarDen);
            }
        }
    }
}
