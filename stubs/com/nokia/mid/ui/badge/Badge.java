// Stand-in for the phone's platform API (Nokia menu badges): the emulator has no app menu.
package com.nokia.mid.ui.badge;

public class Badge {
    public static void setMenuBadge(String text, String appName) {
    }

    public static void removeMenuBadge(String appName) {
    }
}
