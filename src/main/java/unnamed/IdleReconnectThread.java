/*
 * Runs ReaderService.reconnect on its own thread, so eventAction does not wait for it.
 */
package unnamed;

final class IdleReconnectThread extends Thread {

    IdleReconnectThread(IdleScreenManager manager) {
    }

    public final void run() {
        ReaderService.getInstance().reconnect();
    }
}
