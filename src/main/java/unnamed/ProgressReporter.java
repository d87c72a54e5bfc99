/*
 * Polls a CountingInputStream on its own thread and hands the running byte count to a
 * ProgressListener until the stream reports closed or the thread is interrupted.
 */
package unnamed;

/**
 * Reports the bytes read from a CountingInputStream every period until the stream is closed.
 */
final class ProgressReporter implements Runnable {

    private final CountingInputStream stream;
    private final int period;
    private final ProgressListener callback;

    ProgressReporter(CountingInputStream stream, int period, ProgressListener callback) {
        this.stream = stream;
        this.period = period;
        this.callback = callback;
    }

    public final void run() {
        while (!CountingInputStream.isClosed(stream)) {
            try {
                // Sleeping first means the first report comes one period after start, and a close
                // during the sleep still gets one last report.
                Thread.sleep(period);
            } catch (InterruptedException e) {
                // An interrupt ends reporting without a final callback.
                return;
            }
            callback.onProgress(CountingInputStream.getBytesRead(stream));
        }
    }
}
