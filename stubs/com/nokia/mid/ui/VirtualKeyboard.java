// Stand-in for the phone's platform API (Nokia UI extensions); the emulator has no on-screen keypad.
package com.nokia.mid.ui;

public class VirtualKeyboard {
    public static void hideOpenKeypadCommand(boolean hide) {
    }
}
