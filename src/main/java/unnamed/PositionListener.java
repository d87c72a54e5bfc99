package unnamed;

/**
 * Told by PlaybackTicker the player's current position.
 */
public interface PositionListener {

    void seek(long seconds);
}
