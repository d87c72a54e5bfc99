// Stand-in for the phone's platform API (Nokia JMS files); the file is opened on the first write.
package com.nokia.mid.impl.jms.file;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;

public class FileOutputStream extends OutputStream {
    private final File file;
    private final boolean create;
    private final boolean append;
    private FileConnection fc;
    private OutputStream out;

    public FileOutputStream(File file, boolean create, boolean append) {
        this.file = file;
        this.create = create;
        this.append = append;
    }

    private OutputStream out() throws IOException {
        if (out == null) {
            fc = file.open();
            if (!fc.exists() && create) {
                fc.create();
            }
            if (append) {
                out = fc.openOutputStream(fc.fileSize());
            } else {
                fc.truncate(0);
                out = fc.openOutputStream();
            }
        }
        return out;
    }

    public void write(int b) throws IOException {
        out().write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out().write(b, off, len);
    }

    public void flush() throws IOException {
        if (out != null) {
            out.flush();
        }
    }

    public void close() throws IOException {
        if (out != null) {
            out.close();
            fc.close();
        }
    }
}
