// Stand-in for the phone's platform API (Nokia LCDUI extensions); runs the app on MicroEmulator.
package com.nokia.mid.ui.lcdui;

import java.awt.GraphicsEnvironment;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

/**
 * A null displayable sends the app to the background. With a window the home screen (IdleItem)
 * lies behind the app: an empty screen takes the app's place, inactive, until
 * setCurrentNoWaitForForeground brings the app forward and the listener hears displayActive.
 * Headless nothing lies behind the app, so the display comes straight back and the listener hears
 * displayActive. A suite the Launcher stand-in starts also takes the foreground (displayInactive)
 * until setCurrentNoWaitForForeground.
 */
public class LCDUIUtils {
    private static final Hashtable listeners = new Hashtable();
    // set while the app is behind the home screen or another suite
    private static volatile boolean background;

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
            notify(display, true);
        }
    }

    public static void setCurrent(Display display, Displayable next, String prompt) {
        if (next != null) {
            display.setCurrent(next);
        } else if (GraphicsEnvironment.isHeadless()) {
            notify(display, true);
        } else {
            // MicroEmulator keeps showing a screen it is told to hide: an empty one takes its place.
            background = true;
            display.setCurrent(new Form(null));
        }
    }

    public static void setCurrent(Display display, Displayable next, String prompt, Image icon) {
        setCurrent(display, next, prompt);
    }

    /** Called by the Launcher stand-in: another suite has come to the foreground. */
    public static void suiteStarted() {
        background = true;
        for (Enumeration e = listeners.keys(); e.hasMoreElements();) {
            notify((Display) e.nextElement(), false);
        }
    }

    private static void notify(final Display display, final boolean active) {
        display.callSerially(new Runnable() {
            public void run() {
                DisplayStateListener listener = (DisplayStateListener) listeners.get(display);
                if (listener != null && !active) {
                    listener.displayInactive(display);
                } else if (listener != null && !background) {
                    listener.displayActive(display);
                }
            }
        });
    }
}
