// Stand-in for the phone's platform API (Nokia LCDUI extensions); runs the app on MicroEmulator.
package com.nokia.mid.ui.lcdui;

public class ForegroundUnavailableException extends Exception {
}
