package unnamed;

/**
 * Snapshot produced by the refresh thread. Timestamp and arrivedTime are -1 when no feed entry backs
 * it.
 */
public final class FeedStatus {
    public String message = null;
    public String title = null;
    public String icon = null;
    public String itemId = null;
    public long timestamp;
    public long arrivedTime;

    /**
     * The first argument is not stored.
     */
    public FeedStatus(FeedStatusManager unusedService, String message, String title, String icon, String itemId, long timestamp, long arrivedTime) {
        this.message = message;
        this.title = title;
        this.icon = icon;
        this.itemId = itemId;
        this.timestamp = timestamp;
        this.arrivedTime = arrivedTime;
    }
}
