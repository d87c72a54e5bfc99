// Stand-in for the phone's platform API (Nokia LCDUI extensions); runs the app on MicroEmulator.
package com.nokia.mid.ui.lcdui;

import java.awt.GraphicsEnvironment;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * A null displayable sends the app to the background. With a window the home screen (IdleItem)
 * lies behind the app: it stays there, inactive, until setCurrentNoWaitForForeground brings it
 * forward and the listener hears displayActive. Headless nothing lies behind the app, so the
 * display comes straight back and the listener hears displayActive.
 */
public class LCDUIUtils {
    private static final Hashtable listeners = new Hashtable();
    private static boolean background;

    public static void setDisplayStateListener(Display display, DisplayStateListener listener) {
        if (listener == null) {
            listeners.remove(display);
        } else {
            listeners.put(display, listener);
        }
    }

    public static boolean isDisplayActive(Display display) {
        return !background;
    }

    public static void setCurrentNoWaitForForeground(Display display, Displayable next) throws ForegroundUnavailableException {
        display.setCurrent(next);
        if (background) {
            background = false;
            activate(display);
        }
    }

    public static void setCurrent(Display display, Displayable next, String prompt) {
        if (next != null) {
            display.setCurrent(next);
        } else if (GraphicsEnvironment.isHeadless()) {
            activate(display);
        } else {
            background = true;
        }
    }

    private static void activate(final Display display) {
        display.callSerially(new Runnable() {
            public void run() {
                DisplayStateListener listener = (DisplayStateListener) listeners.get(display);
                if (listener != null) {
                    listener.displayActive(display);
                }
            }
        });
    }

    public static void setCurrent(Display display, Displayable next, String prompt, Image icon) {
        setCurrent(display, next, prompt);
    }
}
