/*
 * Reads and writes small text files in the device's private file directory through FileConnection,
 * and passes their contents to ReaderService. A startup marker file decides the fresh-install
 * flag, a user-id file holds a 32-character random hex id, and a daily-report file holds a single
 * long value. Writes go to a time-stamped temporary file, the old target is deleted, and the
 * temporary file is renamed in its place. Reads skip any text from '#' to the end of the line and
 * trim what is left. Most failures are swallowed, leaving ReaderService unchanged or falling back
 * to -1.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class LocalFileStore {

    /**
     * Created lazily by getInstance() without locking.
     */
    private static LocalFileStore instance = null;
    private final String separator = System.getProperty("file.separator");
    /**
     * Lookup table for randomString: indexes 0 to 9 hold the characters '0' to '9' and 10 to 15
     * hold 'a' to 'f'.
     */
    private static final char[] HEX_DIGITS = new char[16];
    static {
        for (int i = 0; i < 10; ++i) {
            HEX_DIGITS[i] = (char) (i + 48);
        }

        for (int i = 10; i < 16; ++i) {
            HEX_DIGITS[i] = (char) (i + 97 - 10);
        }
    }

    private LocalFileStore() {
        ;
    }

    public static LocalFileStore getInstance() {
        if (instance == null) {
            instance = new LocalFileStore();
        }
        return instance;
    }

    /**
     * Appends the platform separator when the private-directory property lacks a trailing one.
     */
    private String getPrivateDir() {
        String rootBase = System.getProperty("fileconn.dir.private");
        if (!rootBase.endsWith(separator)) {
            rootBase += separator;
        }
        return rootBase;
    }

    /**
     * Checks for ReaderStartup.txt. If it is missing, offline mode is turned on; otherwise
     * offline mode is turned off and the service is marked as dismissed.
     */
    public final void readStartupFlags() {
        // The marker file is only tested, never created, so every start reports a fresh install
        // until createStartupFile() has run; any Throwable leaves both flags unchanged.
        String startupPath;
        FileConnection fc = null;
        try {
            startupPath = getPrivateDir() + "ReaderStartup.txt";
            fc = (FileConnection)Connector.open(startupPath, Connector.READ_WRITE, true);
            if (fc != null && !fc.exists()) {
                ReaderService.getInstance().setFreshInstall(true);
            } else if (fc != null && fc.exists()) {
                ReaderService.getInstance().setFreshInstall(false);
                ReaderService.getInstance().dismiss(true);
            }
        } catch (Throwable t) {
            return;
        } finally {
            GestureHandle.closeInputStream(null);
            GestureHandle.closeConnection(fc);
        }
    }

    /**
     * Creates the marker only when it is absent and then clears the fresh-install flag, so the
     * next readStartupFlags() also calls dismiss(true).
     */
    public final void createStartupFile() {
        String startupPath;
        FileConnection fc = null;
        try {
            startupPath = getPrivateDir() + "ReaderStartup.txt";
            fc = (FileConnection)Connector.open(startupPath, Connector.READ_WRITE, true);
            if (fc != null && !fc.exists()) {
                fc.create();
                ReaderService.getInstance().setFreshInstall(false);
            }
        } catch (Throwable t) {
            return;
        } finally {
            GestureHandle.closeConnection(fc);
        }
    }

    // Builds a 32-character random hex string; the length argument is not used.
    private static String randomString(Random random, int length) {
        char ret[] = new char[32];
        for(int i = 0; i < ret.length; i++)
            ret[i] = HEX_DIGITS[random.nextInt(HEX_DIGITS.length)];

        return new String(ret);
    }

    /**
     * The new id is handed to ReaderService before any file work, so if writing fails the id stays
     * in memory but is not on disk.
     */
    public final void writeUserId() {
        Random ran = new Random();
        ran.setSeed(System.currentTimeMillis());
        String randomKey = randomString(ran, 32);
        ReaderService.getInstance().setUserId(randomKey);

        FileConnection fc = null;
        FileConnection tmpFile = null;
        String tmpPath;
        String path;
        OutputStream out = null;

        final long time = System.currentTimeMillis();
        // A name such as "UserId_12345.tmp", from the current time, keeps the temporary file apart
        // from the target.
        StringBuffer tempFileName = new StringBuffer("UserId_");
        tempFileName.append(time).append(".tmp");
        try {
            tmpPath = getPrivateDir() + tempFileName.toString();
            tmpFile = (FileConnection)Connector.open(tmpPath, Connector.READ_WRITE, true);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            tmpFile.create();
            out = tmpFile.openOutputStream();
            out.write(ReaderService.getInstance().getUserId().getBytes());
            out.flush();
            // The stream is closed before the rename; the existing target is deleted first because
            // FileConnection.rename fails when the new name already exists.
            GestureHandle.closeOutputStream(out);
            path = getPrivateDir() + "UserId.txt";
            fc = (FileConnection)Connector.open(path, Connector.READ_WRITE, true);
            if (fc.exists()) {
                fc.delete();
            }
            GestureHandle.closeConnection(fc);
            tmpFile.rename("UserId.txt");
        } catch (Throwable t) {
            return;
        } finally {
            GestureHandle.closeOutputStream(out);
            GestureHandle.closeConnection(fc);
            GestureHandle.closeConnection(tmpFile);
        }
    }

    /**
     * Reads every character, drops '#' comments up to and including the line end, and trims; e.g.
     * "# id\nabc\n" collects "abc\n" and sets "abc".
     */
    public final void readUserId() {
        FileConnection fc = null;
        InputStream in = null;
        InputStreamReader reader = null;
        boolean unreadable = false;
        try {
            final String path = getPrivateDir() + "UserId.txt";
            fc = (FileConnection)Connector.open(path, Connector.READ_WRITE, true);
            if (fc.exists()) {
                int value;
                in = fc.openInputStream();
                reader = new InputStreamReader(in);
                StringBuffer buff = new StringBuffer();
                while ((value = reader.read()) != -1) {
                    if (value == '#') {
                        while (((value = reader.read()) != -1)
                               && value != '\n'
                               && value != '\r') {
                            continue;
                        }
                    } else {
                        buff.append((char)value);
                    }
                }
                // An empty or missing file leaves the current id as it is; the check below then
                // writes a new one if that id is null or "-1".
                if (buff.length() > 0) {
                    ReaderService.getInstance().setUserId(buff.toString().trim());
                }
            }
        } catch (IOException ie) {
            // the user id could not be read, so a new one is generated once the file is closed
            unreadable = true;
        } finally {
            GestureHandle.closeReader(reader);
            GestureHandle.closeInputStream(in);
            GestureHandle.closeConnection(fc);
        }
        // An unreadable file, a missing key or the value "-1" causes a fresh ID to be generated and
        // written.
        if (unreadable || ReaderService.getInstance().getUserId() == null
            || ReaderService.getInstance().getUserId().equalsIgnoreCase("-1")) {
            writeUserId();
        }
    }

    /**
     * Uses the same comment-skipping read as readUserId and parses the rest as a long; e.g. "#
     * due\n12345\n" sets 12345, while a missing file or an IOException sets -1.
     */
    public final void readDailyReport() {
        FileConnection fc = null;
        InputStream in = null;
        InputStreamReader reader = null;
        try {
            final String path = getPrivateDir() + "DailyReport.txt";
            fc = (FileConnection)Connector.open(path, Connector.READ_WRITE, true);
            if (fc.exists()) {
                int value;
                in = fc.openInputStream();
                reader = new InputStreamReader(in);
                StringBuffer buff = new StringBuffer();
                while ((value = reader.read()) != -1) {
                    if (value == '#') {
                        while (((value = reader.read()) != -1)
                               && value != '\n'
                               && value != '\r') {
                            continue;
                        }
                    } else {
                        buff.append((char)value);
                    }
                }
                if (buff.length() > 0) {
                    ReaderService.getInstance().setDailyReportDue(Long.parseLong(buff.toString().trim()));
                }
            } else {
                ReaderService.getInstance().setDailyReportDue(-1);
            }
        } catch (IOException ie) {
            ReaderService.getInstance().setDailyReportDue(-1);
        } finally {
            GestureHandle.closeReader(reader);
            GestureHandle.closeInputStream(in);
            GestureHandle.closeConnection(fc);
        }
    }

    /**
     * Writes the due value as decimal text with no comment lines, e.g. -1 becomes "-1", in the
     * form readDailyReport reads back, using the same temporary-file-and-rename steps as
     * writeUserId.
     */
    public final void writeDailyReport() {
        FileConnection fc = null;
        FileConnection tmpFile = null;
        String tmpPath;
        String path;
        OutputStream out = null;

        final long time = System.currentTimeMillis();
        StringBuffer tempFileName = new StringBuffer("Report_");
        tempFileName.append(time).append(".tmp");
        try {
            tmpPath = getPrivateDir() + tempFileName.toString();
            tmpFile = (FileConnection)Connector.open(tmpPath, Connector.READ_WRITE, true);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            tmpFile.create();
            out = tmpFile.openOutputStream();
            out.write(String.valueOf(ReaderService.getInstance().getDailyReportDue()).getBytes());
            out.flush();
            GestureHandle.closeOutputStream(out);
            path = getPrivateDir() + "DailyReport.txt";
            fc = (FileConnection)Connector.open(path, Connector.READ_WRITE, true);
            if (fc.exists()) {
                fc.delete();
            }
            GestureHandle.closeConnection(fc);
            tmpFile.rename("DailyReport.txt");
        } catch (Throwable t) {
            return;
        } finally {
            GestureHandle.closeOutputStream(out);
            GestureHandle.closeConnection(tmpFile);
            GestureHandle.closeConnection(fc);
        }
    }
}
