/*
 * Clears a Display. If the current screen implements Refreshable it is refreshed first, and any
 * exception from that is ignored. LCDUIUtils is then asked to set no current displayable.
 */
package unnamed;

import com.nokia.mid.ui.lcdui.LCDUIUtils;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class DisplayUtils {
    public static final void clearDisplay(Display display) {
        Displayable current = display.getCurrent();
        if (current != null && current instanceof Refreshable)
            try {
                ((Refreshable)current).refresh();
            } catch (Exception exception) {}
        LCDUIUtils.setCurrent(display, (Displayable)null, null);
    }
}
