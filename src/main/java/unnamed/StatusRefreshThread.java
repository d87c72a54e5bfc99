/*
 * Background loop that turns ReaderService state and the recent feed entries into a status text.
 * It publishes the text as a FeedStatus on its manager, tells the listener, and then waits up to
 * 10 s on the manager's lock. It stops when the manager's running flag is false at the top of a
 * pass. With several feeds it rotates through them across passes, and a refresh request restarts
 * the rotation.
 */
package unnamed;

import java.util.Vector;

final class StatusRefreshThread extends Thread {
    private final FeedStatusManager manager;

    StatusRefreshThread(FeedStatusManager manager) {
        this.manager = manager;
    }

    public final void run() {
        // Rotation index carried across passes; it only takes the values 0, 1 or 2.
        int i = 0;
        while (true) {
            String feedTitle = null;
            String icon = null;
            String itemId = null;
            // These stay -1 unless the status comes from a feed entry.
            long timestamp = -1;
            long sequence = -1;
            synchronized (FeedStatusManager.getLock(this.manager)) {
                if (!FeedStatusManager.isRunning(this.manager)) {
                    return;
                }
            }
            String status;
            // Checks run in order: getState() of 1, then getMode() of 0, -1 and 2, then whether
            // the repository's notice has been shown. The first match picks the text, and the
            // fallback is Connecting.
            if (ReaderService.getInstance().getState() == 1) {
                status = "Please update the app";
            } else if (ReaderService.getInstance().getMode() != 0) {
                if (ReaderService.getInstance().getMode() == -1) {
                    status = "Registration failed";
                } else if (ReaderService.getInstance().getMode() == 2) {
                    status = "Offline";
                } else if (FeedStatusManager.getRepository(this.manager).isNoticeShown()) {
                    Vector subscribed = FeedManager.getInstance().getRecentEntries();
                    if (subscribed == null || subscribed.size() == 0) {
                        status = "No feeds subscribed";
                    } else if (subscribed.size() == 1) {
                        FeedEntry entry = (FeedEntry) subscribed.elementAt(0);
                        status = entry.getTitle();
                        FeedSource feed = (FeedSource) FeedManager.getInstance().getMessages().get(entry.getFeedName());
                        feedTitle = feed.title;
                        icon = feed.data;
                        timestamp = entry.getDate();
                        sequence = entry.getArrivedTime();
                        itemId = entry.getId();
                    } else {
                        // A pending refresh request, or a list that shrank below the index,
                        // restarts the rotation at the first subscribed feed.
                        if (FeedStatusManager.isRefreshRequested(this.manager) || i >= subscribed.size()) {
                            i = 0;
                            FeedStatusManager.clearRefreshRequest(this.manager, false);
                        }
                        FeedEntry entry2 = (FeedEntry) subscribed.elementAt(i);
                        status = entry2.getTitle();
                        FeedSource feed2 = (FeedSource) FeedManager.getInstance().getMessages().get(entry2.getFeedName());
                        feedTitle = feed2.title;
                        icon = feed2.data;
                        timestamp = entry2.getDate();
                        sequence = entry2.getArrivedTime();
                        itemId = entry2.getId();
                        // Rotates through at most the first three subscribed feeds.
                        if (subscribed.size() == 2) {
                            i = (i + 1) % 2;
                        } else {
                            i = (i + 1) % 3;
                        }
                    }
                } else {
                    status = "Connecting";
                }
            } else {
                status = "Connecting";
            }
            FeedStatusManager.setStatus(this.manager, new FeedStatus(this.manager, status, feedTitle, icon, itemId, timestamp, sequence));
            FeedStatusManager.notifyListener(this.manager);
            synchronized (FeedStatusManager.getLock(this.manager)) {
                try {
                    // requestRefresh and destroy notify this lock and end the wait early;
                    // otherwise a new pass starts after 10000 ms.
                    FeedStatusManager.getLock(this.manager).wait(10000);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}
