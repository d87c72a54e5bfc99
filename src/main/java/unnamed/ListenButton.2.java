package unnamed;

import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;

import javax.microedition.lcdui.Graphics;

/**
 * Button labelled "Listen". A tap opens the entry's category and summary on the current screen.
 */
final class ListenButton extends Label implements GestureTarget {
    private FeedEntry article = null;

    public ListenButton(FeedItemView owner, FeedEntry article, Theme theme) {
        super(theme.buttonWidth, theme.buttonHeight, "Listen", FeedItemView.getWidth(owner), Graphics.HCENTER | Graphics.VCENTER);
        this.article = article;
    }

    @Override
    public boolean handleGesture(int x, int y, GestureEvent gestureEvent) {
        ((DetailScreen) AppScreen.getCurrent()).open(this.article.getCategory(), null, this.article.getSummary());

        return true;
    }

    @Override
    public int getGestureMask() {
        return GestureInteractiveZone.GESTURE_TAP;
    }
}
