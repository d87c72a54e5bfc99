// Stand-in for the phone's platform API (Nokia JMS files).
package com.nokia.mid.impl.jms.file;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * A phone path such as C:\x\y, reached through JSR-75 FileConnection, so it is the folder that
 * MicroEmulator serves as file:///C:/x/y.
 */
public class File {
    private final String path;

    protected File(String path) {
        this.path = path;
    }

    public static File getFile(String path) {
        return new File(path);
    }

    public boolean exists() {
        try {
            FileConnection fc = open();
            try {
                return fc.exists();
            } finally {
                fc.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    public void delete() throws IOException {
        FileConnection fc = open();
        try {
            if (fc.exists()) {
                fc.delete();
            }
        } finally {
            fc.close();
        }
    }

    FileConnection open() throws IOException {
        String url = path.replace('\\', '/');
        if (!url.startsWith("file:")) {
            while (url.startsWith("/")) {
                url = url.substring(1);
            }
            url = "file:///" + url;
        }
        return (FileConnection) Connector.open(url, Connector.READ_WRITE);
    }
}
