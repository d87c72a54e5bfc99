// Stand-in for the phone's platform API (Nokia JMS registry).
package com.nokia.mid.impl.jms.core;

import com.nokia.mid.impl.jms.file.File;
import com.nokia.mid.impl.jms.file.FileInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * The suites are the folders under the phone's two install roots, each holding a .jad and its
 * .jar.
 */
public class MIDletRegistry {
    private static final String[] ROOTS = {"C:/predefjava/predefcollections/", "C:/predefjava/predefappsgames/"};
    private static final MIDletRegistry instance = new MIDletRegistry();
    /** Jar paths of the suites seen so far; a suite's id is its index plus one. */
    private final Vector locations = new Vector();

    public static MIDletRegistry getMIDletRegistry() {
        return instance;
    }

    /** Returns null when no installed descriptor names this vendor and suite name. */
    public synchronized MIDletSuite findMIDletSuite(String vendor, String name) {
        for (int i = 0; i < ROOTS.length; i++) {
            Vector folders = list(ROOTS[i], "/");
            for (int j = 0; j < folders.size(); j++) {
                String folder = ROOTS[i] + folders.elementAt(j);
                Vector files = list(folder, ".jad");
                for (int k = 0; k < files.size(); k++) {
                    String jadPath = folder + files.elementAt(k);
                    JADFile jad = read(jadPath);
                    if (jad != null && vendor.equals(jad.getProperty("MIDlet-Vendor")) && name.equals(jad.getProperty("MIDlet-Name"))) {
                        return suite(jadPath.substring(0, jadPath.length() - 4) + ".jar");
                    }
                }
            }
        }
        return null;
    }

    public synchronized String getMIDletLocation(int id) {
        return id >= 1 && id <= locations.size() ? (String) locations.elementAt(id - 1) : null;
    }

    private MIDletSuite suite(String jarPath) {
        if (!locations.contains(jarPath)) {
            locations.addElement(jarPath);
        }
        return new MIDletSuite(jarPath, locations.indexOf(jarPath) + 1);
    }

    /** Names in the folder that end with the suffix ("/" for sub-folders); none if it is missing. */
    private static Vector list(String folder, String suffix) {
        Vector names = new Vector();
        try {
            FileConnection fc = (FileConnection) Connector.open("file:///" + folder, Connector.READ);
            try {
                if (fc.exists() && fc.isDirectory()) {
                    for (Enumeration e = fc.list(); e.hasMoreElements();) {
                        String entry = (String) e.nextElement();
                        if (entry.endsWith(suffix)) {
                            names.addElement(entry);
                        }
                    }
                }
            } finally {
                fc.close();
            }
        } catch (IOException e) {
        }
        return names;
    }

    static JADFile read(String path) {
        try {
            InputStream in = new FileInputStream(File.getFile(path));
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[512];
                for (int n; (n = in.read(buf, 0, buf.length)) > 0;) {
                    bytes.write(buf, 0, n);
                }
                return new JADFile(bytes.toByteArray(), path);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
