/*
 * Tappable thumbnail image in an article's title panel. A tap asks the current screen, cast to
 * BrowserScreen, to show the image named by url. From ArticlePage, title receives the thumbnail
 * URL and url receives the image key.
 */
package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;

import javax.microedition.lcdui.Image;

final class ThumbnailImage extends ImageWidget
    implements GestureHandler
{
    private String title;
    private String url;

    public ThumbnailImage(ArticlePage page, Image image, String title, String url)
    {
        super(image);
        this.title = null;
        this.url = null;
        this.title = title;
        this.url = url;
    }

    public final boolean handleGesture(int x, int y, GestureEvent event)
    {
        ((BrowserScreen)ScreenState.getCurrent()).showImage(url);
        return true;
    }

    public final int getGestureMask()
    {
        return GestureInteractiveZone.GESTURE_TAP;
    }
}
