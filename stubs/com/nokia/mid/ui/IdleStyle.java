// Stand-in for the phone's platform API (Nokia home-screen style): an opaque black idle colour.
package com.nokia.mid.ui;

public class IdleStyle {
    public static int getIdleScreenColour(int type) {
        return 0xFF000000;
    }
}
