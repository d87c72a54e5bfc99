package unnamed;

/**
 * Snapshot produced by the refresh thread. Timestamp and sequence are -1 when no feed entry backs
 * it.
 */
public final class FeedStatus {
    public String message = null;
    public String title = null;
    public String icon = null;
    public String link = null;
    public long timestamp;
    public long sequence;

    /**
     * The first argument is not stored.
     */
    public FeedStatus(FeedManager2 unusedService, String message, String title, String icon, String link, long timestamp, long sequence) {
        this.message = message;
        this.title = title;
        this.icon = icon;
        this.link = link;
        this.timestamp = timestamp;
        this.sequence = sequence;
    }
}
