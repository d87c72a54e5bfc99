// Stand-in for the phone's platform API (Nokia JMS registry): an installed suite is its .jar file.
package com.nokia.mid.impl.jms.core;

import com.nokia.mid.impl.jms.file.File;

public class MIDletSuite extends File {
    /** Status of a suite whose archive is in place. */
    private static final int INSTALLED = 3;
    private static final int NOT_INSTALLED = 0;
    private final int id;

    MIDletSuite(String jarPath, int id) {
        super(jarPath);
        this.id = id;
    }

    public int getMIDletId() {
        return id;
    }

    public int getMIDletStatus() {
        return exists() ? INSTALLED : NOT_INSTALLED;
    }

    /** Installing is done once the files are written; later stages have nothing to do here. */
    public void install(int stage) {
    }
}
