package unnamed;

/**
 * In mode 1 it sends a due daily report, then waits on the service lock for up to 3600000 ms (one
 * hour) or until notified. Exits once isWaiting is false.
 */
final class DailyReportScheduler extends Thread {

    public final void run() {
        while (true) {
            synchronized (ReaderService.lockOf(service)) {
                if (!ReaderService.isWaiting(service)) {
                    return;
                }
            }

            if ((service.getMode() == 1) && (service.isDailyReportDue())) {
                service.sendDailyReport();
            }

            // waiting is checked again under the lock, so a release during refresh is not missed.
            synchronized (ReaderService.lockOf(service)) {
                try {
                    if (ReaderService.isWaiting(service)) {
                        ReaderService.lockOf(service).wait(3600000L);
                    }
                } catch (InterruptedException ie) {
                }
            }
        }
    }
    private final ReaderService service;

    DailyReportScheduler(ReaderService s) {
        this.service = s;
    }
}
