/*
 * Background task that downloads one thumbnail into ImageStore under its cache key, where
 * ArticlePage.onComplete later reads it. It does nothing once the screen has stopped, and it
 * ignores download errors.
 */
package unnamed;

final class ImageFetchTask extends ListenableTask
{
    private final ArticlePage owner;
    private String url;
    private String cacheKey;

    public ImageFetchTask(ArticlePage owner, String cacheKey, String url)
    {
        this.owner = owner;
        this.cacheKey = cacheKey;
        this.url = url;
    }

    public final void run()
    {
        if(!BookshelfCanvas.isRunning(ArticlePage.getScreen(owner)))
            return;
        try
        {
            ImageStore.getInstance().downloadImage(cacheKey, url);
        }
        catch(Exception ioe) { }
    }
}
