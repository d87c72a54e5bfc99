/*
 * Wraps an input stream and counts the bytes that each read method delivers, so that another
 * thread can follow progress. startProgressReports starts such a thread running a
 * ProgressReporter, which it gives this stream, 500 and the callback. skip, mark and reset pass
 * straight through without changing the count, so bytes replayed after a reset are counted again.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class CountingInputStream extends InputStream {

    private InputStream stream;
    /**
     * Volatile so a progress thread sees the latest count and closed state.
     */
    private volatile int bytesRead;
    private volatile boolean closed;

    CountingInputStream(InputStream stream) {
        this.stream = stream;
    }

    public final void startProgressReports(ProgressListener callback) {
        new Thread(new ProgressReporter(this, 500, callback)).start();
    }

    public final int read() throws IOException {
        int result = stream.read();
        if (result != -1) {
            bytesRead++;
        }
        return result;
    }

    public final int available() throws IOException {
        return stream.available();
    }

    public final void close() throws IOException {
        // The flag is set before the close call, so it is true even if close throws.
        closed = true;
        stream.close();
    }

    public final synchronized void mark(int readLimit) {
        stream.mark(readLimit);
    }

    public final boolean markSupported() {
        return stream.markSupported();
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int result = stream.read(buffer, offset, length);
        // End of stream (-1) and empty reads add nothing.
        bytesRead += result > 0 ? result : 0;
        return result;
    }

    public final int read(byte[] buffer) throws IOException {
        int result = stream.read(buffer);
        bytesRead += result > 0 ? result : 0;
        return result;
    }

    public final synchronized void reset() throws IOException {
        stream.reset();
    }

    public final long skip(long count) throws IOException {
        return stream.skip(count);
    }

    static boolean isClosed(CountingInputStream stream) {
        return stream.closed;
    }

    static int getBytesRead(CountingInputStream stream) {
        return stream.bytesRead;
    }
}
