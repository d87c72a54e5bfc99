// Stand-in for the phone's platform API (Nokia home-screen items).
package com.nokia.mid.ui;

public interface IdleEventListener {
    void eventAction(int event);
}
