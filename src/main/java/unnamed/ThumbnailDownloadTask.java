/*
 * Background job, queued by FeedItemView.fetchThumbnail, that downloads one image into ImageStore
 * under the given file name. It skips the download once the owner's screen is inactive and
 * silently drops any download exception.
 */
package unnamed;

final class ThumbnailDownloadTask extends ListenableTask {
    private final FeedItemView owner;
    private String sourceUrl;
    private String fileName;

    public ThumbnailDownloadTask(FeedItemView owner, String sourceUrl, String fileName) {
        this.owner = owner;
        this.sourceUrl = sourceUrl;
        this.fileName = fileName;
    }

    public void run() {
        if (ChannelListScreen.isActive(FeedItemView.getOwner(this.owner))) {
            try {
                ImageStore.getInstance().downloadImage(this.sourceUrl, this.fileName);
            } catch (Exception e) {
                return;
            }
        }
    }
}
