package unnamed;

/**
 * Represents a single feed item with metadata and content.
 * 
 * This class holds information about a feed entry, including:
 * - Basic metadata (id, title, date, link)
 * - Thumbnail: URL and reference key for image storage
 * - Arrival time
 * - Audio enclosure URL and type
 * - Cancellation and viewed flags
 * 
 * The description is stored through {@link DescriptionStore} and the thumbnail
 * through {@link ImageStore}, both referenced by keys built from a key prefix.
 */
public final class FeedEntry {
	
    /**
     * Looked up by name in the manager's feeds table. It is null when the name is unknown.
     */
    private FeedSource feed;
	private String id;
    private String keyPrefix;
    private long date;
    private String title;
    private String link;
    private long arrivedTime;
    private String thumbnailUrl = null;
    private String imageKey = null;
    private String descriptionKey = null;
    private String audioUrl = null;
    private String audioType = null;
    private boolean cancelled = false;
    private ArticlePage listener = null;
    private boolean viewed = false;

    /**
     * Creates a new FeedEntry with the specified parameters.
     * 
     * Obtains a key prefix from the feed manager for storage keys.
     * 
     * @param feed Feed identifier, must not be null
     * @param id Article id, must not be null
     * @param date Publication timestamp
     * @param title Article title, must not be null
     * @param rawDescription Raw description, must not be null
     * @param link Article link, must not be null
     * @param arrivedTime Time the article arrived
     * @throws IllegalArgumentException if feed, id, title, description or link is null
     */
    public FeedEntry(String feed, String id, long date, String title,
                     String rawDescription, String link, long arrivedTime) {
        
        // Strict parameter validation - these fields are required for all feed items
        if (feed == null || id == null || title == null || rawDescription == null
                || link == null) {
            // An empty description passes this check and is simply not stored.
            throw new IllegalArgumentException();
        }

        // Obtain the prefix used for storage keys
        keyPrefix = FeedManager.getInstance().nextFeedId();

        this.feed = 
        	(FeedSource)FeedManager.getInstance().getMessages().get(feed);
        this.id = id;
        this.title = title;
        this.date = date;

        // Description - store and create reference key for later retrieval
        if (rawDescription != null && rawDescription.length() > 0) {
            descriptionKey = keyPrefix + "_description";
            // The text is written to storage during construction, and only the key stays in
            // memory.
            DescriptionStore.getInstance().saveText(descriptionKey, rawDescription);
        }

        this.link = link;
        this.arrivedTime = arrivedTime;
    }

    /**
     * Returns the name of the feed this article belongs to.
     * 
     * @return feed name
     */
    public final String getFeedName() {
        // Requires the feed to have been found. getFeed may return null.
        return feed.id;
    }
    
    /**
     * Returns the feed this article belongs to.
     * 
     * @return feed, may be null if the feed was not found
     */
    public final FeedSource getFeed() {
        return feed;
    }

    /**
     * Returns the article id.
     * 
     * @return article id, never null
     */
    public final String getId() {
        return id;
    }

    /**
     * Returns the publication timestamp.
     * 
     * @return timestamp
     */
    public final long getDate() {
        return date;
    }

    /**
     * Returns the article title.
     * 
     * @return article title, never null
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Retrieves the description from persistent storage
     * using {@link DescriptionStore#loadText(String)}.
     * 
     * @return description, or null if unavailable
     */
    public final String getDescription() {
        // Each call reads the file again. It returns null if nothing was stored or reading fails.
        if (descriptionKey != null) {
            return DescriptionStore.getInstance().loadText(descriptionKey);
        }
        return null;
    }

    /**
     * Returns the article link.
     * 
     * @return article link, never null
     */
    public final String getLink() {
        return link;
    }

    /**
     * Returns the time the article arrived.
     * 
     * @return arrival time
     */
    public final long getArrivedTime() {
        return arrivedTime;
    }

    /**
     * Returns the URL of the article's thumbnail image.
     * 
     * @return thumbnail URL, may be null if no image available
     * @see #setThumbnailUrl(String)
     */
    public final String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /**
     * Sets or updates the thumbnail URL.
     * 
     * When a thumbnail URL is set, a storage key for the thumbnail is
     * built from the key prefix.
     * 
     * @param thumbnailUrl The thumbnail image URL
     */
    public final void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
        // The key is set even when thumbnailUrl is null. It depends only on the prefix, so
        // repeated calls give the same key.
        this.imageKey = keyPrefix + "_img";
    }

    /**
     * Returns the storage key for the thumbnail image.
     * 
     * This key can be used with {@link ImageStore} to retrieve
     * the thumbnail image from storage.
     * 
     * @return thumbnail storage key, may be null
     */
    public final String getImageKey() {
        return imageKey;
    }

    /**
     * Removes the thumbnail reference from this entry.
     * 
     * Note: This only clears the key reference
     * 
     * @param imageKey Ignored; the current thumbnail key is always cleared
     */
    public final void clearImageKey(String imageKey) {
        this.imageKey = null;
    }

    /**
     * Deletes the associated thumbnail from persistent storage.
     * 
     * If no thumbnail key exists, this method does nothing.
     * After deletion, the thumbnail key reference remains but the
     * file no longer exists in storage.
     */
    public final void deleteImage() {
        // The key is kept after deletion, so a later delete is harmless and a load returns null.
        if (imageKey != null) {
            ImageStore.getInstance().deleteImage(imageKey);
        }
    }

    /**
     * Deletes the associated description from persistent storage.
     * 
     * If no description key exists, this method does nothing.
     * After deletion, the description key reference remains but the
     * file no longer exists in storage.
     */
    public final void deleteDescription() {
        if (descriptionKey != null) {
            DescriptionStore.getInstance().deleteFile(descriptionKey);
        }
    }

    /**
     * Sets the listener attached to this entry.
     * 
     * @param listener The listener, can be null to remove listener
     */
    public synchronized final void setListener(ArticlePage listener) {
        // listener and cancelled are guarded by this object's lock. The other fields are not.
        this.listener = listener;
    }

    /**
     * Returns the current listener.
     * 
     * @return The current listener, may be null
     */
    public final synchronized ArticlePage getListener() {
        return listener;
    }

    /**
     * Marks this object as cancelled.
     */
    public synchronized final void markCancelled() {
        cancelled = true;
    }

    /**
     * Checks whether this object has been marked as cancelled.
     * 
     * @return true if marked as cancelled, false otherwise
     */
    public synchronized final boolean isCancelled() {
        return cancelled;
    }

    public final void setAudioUrl(String value) {
		audioUrl = value;
	}
    
    public final String getAudioUrl() {
		return audioUrl;
	}
    
    public final void setAudioType(String value) {
		audioType = value;
	}
    
    public final String getAudioType() {
		return audioType;
	}
    
    public final void markViewed(boolean viewed) {
        this.viewed = true;
    }
    
    /**
     * False until markViewed has been called.
     */
    public final boolean isViewed() {
    	return viewed;
    }
}
