// Stand-in for the phone's platform API (Nokia JMS installer): a downloaded application archive.
package com.nokia.mid.impl.jms.core;

import com.nokia.mid.impl.jms.file.File;

public class JARFile {
    final File file;

    public JARFile(File file) {
        this.file = file;
    }
}
