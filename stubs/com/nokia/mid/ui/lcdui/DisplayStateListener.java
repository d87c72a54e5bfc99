// Stand-in for the phone's platform API (Nokia LCDUI extensions); runs the app on MicroEmulator.
package com.nokia.mid.ui.lcdui;

import javax.microedition.lcdui.Display;

public interface DisplayStateListener {
    void displayActive(Display display);

    void displayInactive(Display display);
}
