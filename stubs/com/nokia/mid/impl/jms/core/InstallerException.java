// Stand-in for the phone's platform API (Nokia JMS installer).
package com.nokia.mid.impl.jms.core;

public class InstallerException extends Exception {
    public InstallerException(String message) {
        super(message);
    }
}
