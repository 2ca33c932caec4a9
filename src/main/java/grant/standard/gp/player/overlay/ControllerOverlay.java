package grant.standard.gp.player.overlay;

/**
 * A player control overlay, which reports the user's actions to its listener.
 */
public interface ControllerOverlay {

    void setListener(Listener listener);

    interface Listener {
        void onPlayPause();

        void onShown();

        void onHidden();

        /**
         * Sent in place of onPlayPause only while the video has ended and replay is allowed.
         */
        void onReplay();

        /** The size button: the player steps to its next size mode. */
        void onChangeSize();

        /**
         * Carries the new state, already toggled on the overlay.
         */
        void onFavoriteVideo(boolean isFavorite);

        void onNext();

        void onPrev();

        void onFfwd();

        void onRew();

        void onSeekStart();

        /**
         * Seek bar progress, in the units setTimes was given.
         */
        void onSeekMove(int time);

        void onSeekEnd(int time);

        void onExit();
    }
}
