// Stand-in for the phone's platform API (Nokia JMS installer).
package com.nokia.mid.impl.jms.core;

import com.nokia.mid.impl.jms.file.File;
import com.nokia.mid.impl.jms.file.FileInputStream;
import com.nokia.mid.impl.jms.file.FileOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Writes a suite's .jad and .jar into <destDir>/<MIDlet-Name>/, where MIDletRegistry finds it.
 */
public class Installer {
    private static final Installer instance = new Installer();

    public static Installer getInstaller() {
        return instance;
    }

    public boolean uninstall(int id) {
        String jar = MIDletRegistry.getMIDletRegistry().getMIDletLocation(id);
        if (jar == null) {
            return false;
        }
        try {
            File.getFile(jar).delete();
            File.getFile(jar.substring(0, jar.length() - 4) + ".jad").delete();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public MIDletSuite install(String destDir, JADFile jad, JARFile jar, boolean keepRms) throws InstallerException {
        String name = jad.getProperty("MIDlet-Name");
        String vendor = jad.getProperty("MIDlet-Vendor");
        if (name == null || vendor == null) {
            throw new InstallerException("Descriptor lacks MIDlet-Name or MIDlet-Vendor");
        }
        String base = destDir + "/" + name + "/" + name;
        try {
            FileConnection dir = (FileConnection) Connector.open("file:///" + destDir + "/" + name + "/");
            try {
                if (!dir.exists()) {
                    dir.mkdir();
                }
            } finally {
                dir.close();
            }
            copy(jar.file, File.getFile(base + ".jar"));
            OutputStream out = new FileOutputStream(File.getFile(base + ".jad"), true, false);
            try {
                out.write(jad.data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new InstallerException(e.toString());
        }
        MIDletSuite suite = MIDletRegistry.getMIDletRegistry().findMIDletSuite(vendor, name);
        if (suite == null) {
            throw new InstallerException("Installed suite not found in " + destDir);
        }
        return suite;
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to, true, false);
        try {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf, 0, buf.length)) > 0;) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
