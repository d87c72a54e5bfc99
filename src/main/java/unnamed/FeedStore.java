/*
 * Keeps the list of feed URLs in feeds.txt under the private file directory, as a run of writeUTF
 * strings. appendFeed adds one string at the end, saveFeeds replaces the whole file through a
 * temporary file, and loadFeeds reads the strings back in order. The two writers are synchronized
 * on the single instance and pass exceptions on unchanged through rethrow.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FeedStore {
    private static FeedStore instance = null;

    private FeedStore() {
    }

    public static FeedStore getInstance() {
        if (instance == null) {
            instance = new FeedStore();
        }
        return instance;
    }

    private String getFilePath() {
        return new StringBuffer().append(System.getProperty("fileconn.dir.private")).append("feeds.txt").toString();
    }

    public final synchronized void appendFeed(String url) throws IOException {
        try {
            FileConnection fc = null;
            OutputStream os = null;
            DataOutputStream dos = null;
            try {
                fc = (FileConnection) Connector.open(getFilePath());
                if (!fc.exists()) {
                    fc.create();
                }
                // Opening the stream at the current size appends. Each record is a two-byte length
                // followed by the modified UTF-8 bytes, so a URL "ab" adds 4 bytes.
                os = fc.openOutputStream(fc.fileSize());
                dos = new DataOutputStream(os);
                dos.writeUTF(url);
                dos.flush();
                os.flush();
            } finally {
                GestureHandle.closeConnection(fc);
                GestureHandle.closeOutputStream(os);
                GestureHandle.closeOutputStream(dos);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public final synchronized void saveFeeds(Vector urls) throws IOException {
        try {
            FileConnection tmpConn = null;
            FileConnection fileConn = null;
            DataOutputStream dos = null;
            try {
                // The time-stamped name keeps each temporary file apart from feeds.txt, which
                // stays intact until every URL has been written.
                tmpConn = (FileConnection) Connector.open(new StringBuffer().append(System.getProperty("fileconn.dir.private")).append("feed_source_").append(System.currentTimeMillis()).append(".tmp").toString());
                if (tmpConn.exists()) {
                    tmpConn.delete();
                }
                tmpConn.create();
                dos = tmpConn.openDataOutputStream();
                // Every element must be a String, or the cast fails.
                for (int i = 0; i < urls.size(); i++) {
                    dos.writeUTF((String) urls.elementAt(i));
                }
                dos.flush();
                fileConn = (FileConnection) Connector.open(getFilePath());
                if (fileConn.exists()) {
                    fileConn.delete();
                }
                // FileConnection.rename fails if the new name already exists, which is why
                // feeds.txt is deleted just above.
                tmpConn.rename("feeds.txt");
            } finally {
                GestureHandle.closeConnection(fileConn);
                GestureHandle.closeOutputStream(dos);
                GestureHandle.closeConnection(tmpConn);
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public final Vector loadFeeds() {
        FileConnection fc = null;
        DataInputStream dis = null;
        Vector urls = new Vector();
        try {
            fc = (FileConnection) Connector.open(getFilePath());
            if (fc.exists()) {
                dis = fc.openDataInputStream();
                // The read ends when available() reaches zero. A missing file yields an empty
                // Vector, and an IOException returns the URLs read so far.
                while (dis.available() > 0) {
                    urls.addElement(dis.readUTF());
                }
            }
        } catch (IOException e) {
            return urls;
        } finally {
            GestureHandle.closeConnection(fc);
            GestureHandle.closeInputStream(dis);
        }
        return urls;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
