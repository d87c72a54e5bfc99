/*
 * A tappable thumbnail inside a FeedItemView. A tap casts the current screen to FeedArticlesScreen
 * and asks it to show the image named by title, which FeedItemView fills with the item's image
 * key. The gesture mask requests tap gestures only.
 */
package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;

import javax.microedition.lcdui.Image;

final class ThumbnailView extends ImageWidget implements GestureHandler {
    private String url = null;
    private String title = null;

    public ThumbnailView(FeedItemView owner, Image thumbnail, String url, String title) {
        super(thumbnail);
        this.url = url;
        this.title = title;
    }

    @Override
    public boolean handleGesture(int x, int y, GestureEvent gestureEvent) {
        ((FeedArticlesScreen) ScreenState.getCurrent()).showImage(this.title);

        return true;
    }

    @Override
    public int getGestureMask() {
        return GestureInteractiveZone.GESTURE_TAP;
    }
}
