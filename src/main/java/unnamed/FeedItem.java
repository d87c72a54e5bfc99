package unnamed;

public final class FeedItem {
    private String feedTitle;
    private String icon = null;
    private String keyPrefix;
    private long timestamp;
    private String title;
    private String description;
    private String link;
    private String imagePath = null;
    private String imageKey = null;
    private String summary = null;
    private String subtitle = null;
    private String viewCount = null;

    /**
     * feedKey, itemId, title, description and link must be non-null, else IllegalArgumentException.
     * itemId and arrivedTime are otherwise unused.
     */
    public FeedItem(String feedKey, String feedTitle, String itemId, long timestamp, String title, String description, String link, long arrivedTime, String viewCount) {
        if (feedKey == null || itemId == null || title == null || description == null || link == null) {
            throw new IllegalArgumentException();
        }
        // A unique "feed_N" captured at construction later drives the image key.
        this.keyPrefix = FeedManager.getInstance().nextFeedId();
        this.feedTitle = feedTitle;
        this.title = title;
        this.timestamp = timestamp;
        this.link = link;
        this.description = description;
        this.viewCount = viewCount;
        // The icon comes from the feed's FeedSource data. An unknown feed key falls back to
        // "feed16".
        FeedSource common = (FeedSource) FeedManager.getInstance().getMessages().get(feedKey);
        if (common != null) {
            this.feedTitle = feedTitle;
            this.icon = common.data;
        } else {
            this.icon = "feed16";
        }
    }

    public final String getFeedTitle() {
        return this.feedTitle;
    }

    public final String getIcon() {
        return this.icon;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getLink() {
        return this.link;
    }

    public final String getImagePath() {
        return this.imagePath;
    }

    public final void setImagePath(String path) {
        this.imagePath = path;
        // The key comes from the item's own "feed_N", for example "feed_3_img".
        this.imageKey = new StringBuffer().append(this.keyPrefix).append("_img").toString();
    }

    public final String getImageKey() {
        return this.imageKey;
    }

    /**
     * Does nothing until setImagePath has set a key.
     */
    public final void clearImage() {
        if (this.imageKey != null) {
            ImageStore.getInstance().deleteImage(this.imageKey);
        }
    }

    /**
     * Always null, like getAudioType.
     */
    public final String getAudioUrl() {
        return null;
    }

    public final String getAudioType() {
        return null;
    }

    public final String getViewCount() {
        return this.viewCount;
    }
}
