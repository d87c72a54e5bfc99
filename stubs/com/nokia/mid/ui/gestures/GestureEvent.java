// Stand-in for the phone's platform API (Nokia gestures).
package com.nokia.mid.ui.gestures;

public interface GestureEvent {
    int getType();

    int getStartX();

    int getStartY();

    int getDragDistanceX();

    int getDragDistanceY();

    int getFlickSpeedX();

    int getFlickSpeedY();
}
