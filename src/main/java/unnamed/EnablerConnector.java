package unnamed;

import java.io.IOException;

/**
 * Gets a connection to the push enabler, which proves it is running. The caller closes it.
 */
public final class EnablerConnector {
    private EnablerConnector() {
    }

    public static Object acquire() throws MbException {
        return acquire(0L, 0L);
    }

    /**
     * Tries again every retryMs until timeoutMs have passed, then throws MbException(10).
     */
    public static Object acquire(long timeoutMs, long retryMs) throws MbException {
        long start = System.currentTimeMillis();
        while (true) {
            OmbClient client = new OmbClient();
            try {
                client.initVersion();
                return client;
            } catch (IOException e) {
                client.close();
            }
            if (System.currentTimeMillis() - start + retryMs >= timeoutMs)
                throw new MbException(10);
            try {
                Thread.sleep(retryMs);
            } catch (InterruptedException e) {
                throw new MbException(10);
            }
        }
    }
}
