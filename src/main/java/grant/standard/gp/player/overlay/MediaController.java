package grant.standard.gp.player.overlay;

/**
 * The type of GpPlayerActivity's unused mMediaController field; the overlay does its work.
 */
public class MediaController {
}
