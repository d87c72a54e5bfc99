/*
 * Fetches HTTP resources for an install flow and reports failures to an InstallListener. open sets
 * a request header before getResponseCode sends the request, accepts only HTTP_OK and wraps the
 * body in a CountingInputStream. startDownload and startFileDownload each run a JadLoader or
 * JarLoader on a new thread, and those tasks reach the private state through the static accessors
 * at the bottom. close can run on another thread: it raises the volatile closed flag and closes
 * whatever stream, reader and connection are held.
 */
package unnamed;

import com.nokia.mid.impl.jms.file.File;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class Downloader {

    private HttpConnection connection;
    private InstallListener listener;
    private CountingInputStream reader;
    private InputStream stream;
    private volatile boolean closed;
    /**
     * -1 means no HTTP error status is recorded; open stores a non-OK status here and reportError
     * consumes it.
     */
    private int responseCode = -1;
    private File file;

    public final void open(String url) throws IOException {
        try {
            this.connection = (HttpConnection) Connector.open(url);
            this.connection.setRequestProperty("x-nnapi-version", "1.1.13");
            // Any status other than 200 is recorded and turned into an IOException, so callers
            // only get a reader for a successful response.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                responseCode = connection.getResponseCode();
                throw new IOException("Failed to download file: " + connection.getResponseCode() + " - " + connection.getResponseMessage());
            }
            reader = new CountingInputStream(connection.openInputStream());
        } catch (Throwable e) {
            // only close on failure; on success the stream is read by the caller
            FileUtil.closeQuietly(reader);
            FileUtil.closeQuietly(connection);
            throw e;
        }
    }

    public Downloader(InstallListener listener) {
        this.listener = listener;
    }

    public final void startDownload(String url) {
        new Thread(new JadLoader(this, url)).start();
    }

    public final void startFileDownload(String url) {
        new Thread(new JarLoader(this, url)).start();
    }

    /**
     * Reads the whole body into memory with reads of up to 1024 bytes, e.g. a 2500-byte body read
     * in full chunks takes 1024, 1024 and 452; the finally block closes buffer, reader and
     * connection whether reading succeeds or open throws.
     */
    private byte[] readBytes(String url) throws IOException {
        ByteArrayOutputStream buffer = null;
        try {
            open(url);
            buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int read;
            while ((read = reader.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return buffer.toByteArray();
        } finally {
            FileUtil.closeQuietly(buffer);
            FileUtil.closeQuietly(reader);
            FileUtil.closeQuietly(connection);
        }
    }

    public final void close() {
        closed = true;
        if (stream != null) {
            FileUtil.closeQuietly(stream);
        }
        if (reader != null) {
            FileUtil.closeQuietly(reader);
        }
        if (connection != null) {
            FileUtil.closeQuietly(connection);
        }
    }

    // Accessors used by the download tasks.

    static boolean isClosed(Downloader downloader) {
        return downloader.closed;
    }

    static byte[] fetchBytes(Downloader downloader, String url) throws IOException {
        return downloader.readBytes(url);
    }

    // Reports the last HTTP error code, or 1 when there was none.
    static void reportError(Downloader downloader) {
        if (downloader.responseCode != -1) {
            downloader.listener.onError(downloader.responseCode);
            // Reset so a later failure without an HTTP status reports 1 instead of repeating this
            // code.
            downloader.responseCode = -1;
            return;
        }
        downloader.listener.onError(1);
    }

    static InstallListener getListener(Downloader downloader) {
        return downloader.listener;
    }

    static CountingInputStream getReader(Downloader downloader) {
        return downloader.reader;
    }

    static File setFile(Downloader downloader, File file) {
        downloader.file = file;
        return file;
    }

    static File getFile(Downloader downloader) {
        return downloader.file;
    }

    static HttpConnection getConnection(Downloader downloader) {
        return downloader.connection;
    }

    static InputStream setStream(Downloader downloader, InputStream stream) {
        downloader.stream = stream;
        return stream;
    }

    static InputStream getStream(Downloader downloader) {
        return downloader.stream;
    }
}
