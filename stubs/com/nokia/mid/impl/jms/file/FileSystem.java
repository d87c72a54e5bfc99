// Stand-in for the phone's platform API (Nokia JMS files): the phone's system folders.
package com.nokia.mid.impl.jms.file;

public class FileSystem {
    /** The temporary folder, the only one the app asks for. */
    private static final int TEMP = 7;
    private static final FileSystem instance = new FileSystem();

    public static FileSystem getFileSystem() {
        return instance;
    }

    public String getSystemFilePath(int id) {
        return id == TEMP ? "C:/predefjava/temp" : null;
    }
}
