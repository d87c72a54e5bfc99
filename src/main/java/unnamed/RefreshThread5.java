package unnamed;

/**
 * Runs ReaderService reconnect on a new thread. The manager argument is not kept.
 */
final class RefreshThread5 extends Thread {

    RefreshThread5(IdleScreenManager manager) {
    }

    public final void run() {
        ReaderService.getInstance().reconnect();
    }
}
