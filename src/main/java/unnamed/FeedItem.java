package unnamed;

public final class FeedItem {
    private String feedId;
    private String icon = null;
    private String locale;
    private long timestamp;
    private String title;
    private String link;
    private String description;
    private String imagePath = null;
    private String imageKey = null;
    private String summary = null;
    private String subtitle = null;
    private String tag = null;

    /**
     * feedKey, kind, title, link and description must be non-null, else IllegalArgumentException.
     * Kind and updateTime are otherwise unused.
     */
    public FeedItem(String feedKey, String feedId, String kind, long timestamp, String title, String link, String description, long updateTime, String languageTag) {
        if (feedKey == null || kind == null || title == null || link == null || description == null) {
            throw new IllegalArgumentException();
        }
        // A unique "feed_N" captured at construction later drives the image key.
        this.locale = FeedManager.getInstance().nextFeedId();
        this.feedId = feedId;
        this.title = title;
        this.timestamp = timestamp;
        this.link = link;
        this.description = description;
        this.tag = languageTag;
        // The icon comes from the feed's CommonMessage data. An unknown feed key falls back to
        // "feed16".
        CommonMessage common = (CommonMessage) FeedManager.getInstance().getMessages().get(feedKey);
        if (common != null) {
            this.feedId = feedId;
            this.icon = common.data;
        } else {
            this.icon = "feed16";
        }
    }

    public final String getFeedId() {
        return this.feedId;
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

    public final String getLink() {
        return this.link;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getImagePath() {
        return this.imagePath;
    }

    public final void setImagePath(String path) {
        this.imagePath = path;
        // The key comes from the item's own "feed_N", for example "feed_3_img".
        this.imageKey = new StringBuffer().append(this.locale).append("_img").toString();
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
     * Always null, like getSummary.
     */
    public final String getCategory() {
        return null;
    }

    public final String getSummary() {
        return null;
    }

    public final String getTag() {
        return this.tag;
    }
}
