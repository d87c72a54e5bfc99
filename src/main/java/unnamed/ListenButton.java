package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;

/**
 * Half-width button beside Read more, created only for entries with a category. A tap shows a hint
 * with the category and subtitle.
 */
final class ListenButton extends TextElement
    implements GestureHandler
{
    private final ArticlePage owner;
    private FeedEntry feed;

    public ListenButton(ArticlePage owner, FeedEntry feed, Theme theme)
    {
        super(theme.buttonLineHeight, theme.buttonFont, "Listen", ArticlePage.getContentWidth(owner), 3);
        this.owner = owner;
        this.feed = null;
        this.feed = feed;
    }

    public final boolean handleGesture(int x, int y, GestureEvent event)
    {
        ArticlePage.getScreen(owner).showHint(feed.getCategory(), feed.getSubtitle());
        return true;
    }

    public final int getGestureMask()
    {
        return 1;
    }
}
