// Stand-in for the phone's platform API (Nokia JMS files); the file is opened on the first read.
package com.nokia.mid.impl.jms.file;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.file.FileConnection;

public class FileInputStream extends InputStream {
    private final File file;
    private FileConnection fc;
    private InputStream in;

    public FileInputStream(File file) {
        this.file = file;
    }

    private InputStream in() throws IOException {
        if (in == null) {
            fc = file.open();
            in = fc.openInputStream();
        }
        return in;
    }

    public int read() throws IOException {
        return in().read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in().read(b, off, len);
    }

    public void close() throws IOException {
        if (in != null) {
            in.close();
            fc.close();
        }
    }
}
