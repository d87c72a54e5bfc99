// Stand-in for the phone's platform API (Nokia JMS launcher).
package com.nokia.mid.impl.jms.core;

public class LauncherException extends Exception {
}
