package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Brings the hosting application's screen back after another suite was launched over it.
 */
final class DisplayRestorer {

    static void restore(Display display, Displayable screen) {
        display.setCurrent(screen);
    }
}
