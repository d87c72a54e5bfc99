package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;

import javax.microedition.lcdui.Graphics;

/**
 * Half-width button beside Read more, created only for entries with a category. A tap shows a hint
 * with the category and subtitle. Built by a FeedItemView, a tap opens the entry's category and
 * summary on the current screen.
 */
final class ListenButton extends TextElement
    implements GestureHandler
{
    private final ArticlePage owner;
    private FeedEntry feed;
    private FeedItem article = null;

    public ListenButton(ArticlePage owner, FeedEntry feed, Theme theme)
    {
        super(theme.highlightColor, theme.captionFont, "Listen", ArticlePage.getContentWidth(owner), 3);
        this.owner = owner;
        this.feed = null;
        this.feed = feed;
    }

    public ListenButton(FeedItemView owner, FeedItem article, Theme theme) {
        super(theme.highlightColor, theme.captionFont, "Listen", FeedItemView.getWidth(owner), Graphics.HCENTER | Graphics.VCENTER);
        this.owner = null;
        this.article = article;
    }

    @Override
    public final boolean handleGesture(int x, int y, GestureEvent event)
    {
        if (owner == null) {
            ((FeedArticlesScreen) ScreenState.getCurrent()).openAudio(this.article.getAudioUrl(), null, this.article.getAudioType());

            return true;
        }
        ArticlePage.getScreen(owner).showHint(feed.getAudioUrl(), feed.getAudioType());
        return true;
    }

    @Override
    public final int getGestureMask()
    {
        return GestureInteractiveZone.GESTURE_TAP;
    }
}
