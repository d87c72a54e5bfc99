/*
 * Helpers for an installed MIDlet suite. readMidletVersion finds the suite's .jad next to its jar,
 * and readVersion pulls the MIDlet-Version value out of it. isVersionSupported tests a dotted
 * version against a fixed minimum. Other helpers read the Nokia-MIDlet-auto-start property and
 * open, recreate or delete files under a directory obtained from FileSystem. Methods that hit
 * checked exceptions pass them on unchanged through rethrow instead of declaring them.
 */
package unnamed;

import com.nokia.mid.impl.jms.core.MIDletRegistry;
import com.nokia.mid.impl.jms.file.File;
import com.nokia.mid.impl.jms.file.FileInputStream;
import com.nokia.mid.impl.jms.file.FileOutputStream;
import com.nokia.mid.impl.jms.file.FileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.midlet.MIDlet;

public final class AppUtil {
    /**
     * Scans every line and keeps the trimmed text after the first colon of the last MIDlet-Version
     * line seen, or null if there is none. A matching line with no colon, or whose value is under
     * four characters before trimming, ends the scan early and keeps the value found so far.
     */
    private static String readVersion(InputStream in) {
        try {
            LineReader reader = new LineReader(in, "UTF-8");
            String version = null;
            String line = reader.readLine();
            while (line != null) {
                if (line.startsWith("MIDlet-Version")) {
                    int idx = line.indexOf(':');
                    if (idx == -1) {
                        break;
                    }
                    String value = line.substring(idx + 1, line.length());
                    if (value.length() < 4) {
                        break;
                    }
                    version = value.trim();
                }
                line = reader.readLine();
            }
            reader.close();
            return version;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Needs exactly three dot-separated parts, else IllegalArgumentException; a non-numeric part
     * makes parseInt throw. Accepted are a major above 1, 1.x with x above 1, or 1.1.y with y of
     * at least 13. So 1.1.13 and 1.2.0 pass, while 1.1.12 and 0.9.9 fail.
     */
    public static boolean isVersionSupported(String version) {
        boolean supported;
        String[] parts = CanvasItemAdapter.splitString(version, '.');
        if (parts.length != 3) {
            throw new IllegalArgumentException(new StringBuffer().append("Bad format for version string: ").append(version).toString());
        }
        int major = Integer.parseInt(parts[0]);
        int minor = Integer.parseInt(parts[1]);
        int micro = Integer.parseInt(parts[2]);
        if (major > 1) {
            supported = true;
        } else if (major != 1 || minor <= 1) {
            supported = major == 1 && minor == 1 && micro >= 13;
        } else {
            supported = true;
        }
        return supported;
    }

    public static boolean isAutoStart(MIDlet midlet) {
        String value = midlet.getAppProperty("Nokia-MIDlet-auto-start");
        return NamedValue.stringsEqualIgnoreCase(value, "yes") || NamedValue.stringsEqualIgnoreCase(value, "once");
    }

    public static String readMidletVersion(int suiteId) throws IOException {
        String version = null;
        String jarPath = MIDletRegistry.getMIDletRegistry().getMIDletLocation(suiteId);
        if (jarPath != null) {
            int len = jarPath.length();
            // Drops the last four characters of the jar path and adds .jad, so /a/app.jar becomes
            // /a/app.jad.
            File jadFile = File.getFile(new StringBuffer().append(jarPath.substring(0, len - 4)).append(".jad").toString());
            if (jadFile.exists()) {
                version = readVersion(openInputStream(jadFile));
            }
        }
        return version;
    }

    /**
     * Deletes any existing file of that name and returns a handle to the now-absent path; nothing
     * is created here. Any failure becomes an IOException whose message starts with openFile
     * failed.
     */
    public static File openCleanFile(String filename) {
        try {
            File result = null;
            try {
                String fullPath = new StringBuffer().append(FileSystem.getFileSystem().getSystemFilePath(7)).append("\\").append(filename).toString();
                File file = null;
                file = File.getFile(fullPath);
                if (file.exists()) {
                    file.delete();
                }
                result = file;
            } catch (Exception e) {
                throw new IOException(new StringBuffer().append("openFile failed: ").append(e).toString());
            }
            return result;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static void deleteFile(String filename) {
        String fullPath = new StringBuffer().append(FileSystem.getFileSystem().getSystemFilePath(7)).append("\\").append(filename).toString();
        // Only the lookup and delete are guarded, and a failure there is ignored; building the
        // path above can still throw.
        try {
            File file = File.getFile(fullPath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    public static InputStream openInputStream(File file) {
        return new FileInputStream(file);
    }

    public static OutputStream openOutputStream(File file) {
        return new FileOutputStream(file, true, false);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Callers write throw rethrow(th) so the compiler sees their method end; this call itself
        // always throws, because the cast to T is erased.
        throw (T) thrown;
    }
}
