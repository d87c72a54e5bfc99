/*
 * Builds ArticlePages for feed entries on a background thread, starting at a given index and
 * appending each page to the screen's item list. Each page is built under the screen's items lock,
 * and its thumbnail fetch is started there. The loop ends at the array end, when the item list is
 * gone, or once stop is called or a later start replaces the worker.
 */
package unnamed;

final class FeedLoader
    implements Runnable
{
    private final BookshelfCanvas screen;
    private volatile Thread worker;
    private FeedEntry items[];
    private int index;
    private volatile boolean running;

    public FeedLoader(BookshelfCanvas screen)
    {
        worker = null;
        this.screen = screen;
    }

    public final void start(int readIndex, FeedEntry items[])
    {
        index = readIndex;
        this.items = items;
        running = true;
        worker = new Thread(this);
        worker.start();
    }

    public final void run()
    {
        Thread current = Thread.currentThread();
        int i = index;
        do
        {
            if(i >= items.length)
                break;
            synchronized(BookshelfCanvas.getItemsLock(screen))
            {
                if(BookshelfCanvas.getItems(screen) == null)
                    break;
                // A later start replaces worker, so the older thread sees it is no longer current
                // and exits at its next pass.
                if(worker != current || !running)
                    break;
                ArticlePage articlepage = new ArticlePage(screen, screen.getRoot().bounds.width, screen.getRoot().bounds.height, items[i]);
                // The listener must be set before appending, so the entry can reach its page as
                // soon as the list holds it.
                articlepage.getFeed().setListener(articlepage);
                articlepage.fetchThumbnail();
                BookshelfCanvas.getItems(screen).append(articlepage);
            }
            i++;
        } while(true);
    }

    public final void stop()
    {
        running = false;
    }
}
