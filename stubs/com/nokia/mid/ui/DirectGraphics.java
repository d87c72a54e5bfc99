// Stand-in for the phone's platform API (Nokia UI DirectGraphics): only the ARGB colour is called.
package com.nokia.mid.ui;

public interface DirectGraphics {
    void setARGBColor(int argb);
}
