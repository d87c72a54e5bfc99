/*
 * Keeps one idle-screen item for the reader and reacts to idle-screen events. create builds the
 * instance, which registers itself as the event listener and creates a NotificationItem when the
 * midlet mode property reads "active"; destroy clears that item and drops the instance. In
 * eventAction, event 0 makes the item current and may switch ReaderService to mode 0 and reconnect
 * on a separate thread. Event 1 removes the item and shuts the service down in mode 0 or 1. Events
 * 2 to 4 recheck the mode, redraw or refresh the item. getInstance returns null before create and
 * after destroy.
 */
package unnamed;

import com.nokia.mid.appl.reader.ReaderMIDlet;
import com.nokia.mid.ui.IdleEventListener;
import com.nokia.mid.ui.IdleItem;
import com.nokia.mid.ui.IdleItemCommandListener;

import javax.microedition.lcdui.Command;

public final class IdleScreenManager implements IdleEventListener, IdleItemCommandListener {

    private static IdleScreenManager instance = null;
    /**
     * Set by events 0 and 1 and by every checkActiveMode call.
     */
    private boolean idleActive = false;
    private NotificationItem notificationItem = null;

    public static synchronized void create() {
        instance = new IdleScreenManager();
    }

    public static synchronized void destroy() {
        if (null != instance) {
            instance.removeNotificationItem();
            instance = null;
        }
    }

    public static IdleScreenManager getInstance() {
        return instance;
    }

    private IdleScreenManager() {
        IdleItem.setIdleItemEventListener(this);
        if (checkActiveMode()) {
            ensureNotificationItem();
        }
    }

    /**
     * Creates at most one item while the field is set, so repeated events reuse it.
     */
    private void ensureNotificationItem() {
        if (notificationItem == null) {
            notificationItem = new NotificationItem();
            notificationItem.setIdleItemCommandListener(this);
        }
    }

    private void removeNotificationItem() {
        if (null != notificationItem) {
            notificationItem.clear();
            notificationItem = null;
        }
    }

    public final boolean isActive() {
        return idleActive;
    }

    public final void commandAction(Command command, IdleItem item) {
    }

    public final void eventAction(int event) {
        switch (event) {
            case 0:
                idleActive = true;
                ensureNotificationItem();
                if (notificationItem != null) {
                    // The service is only touched when the item actually became the current idle
                    // item.
                    if (IdleItem.setCurrentIdleItem(notificationItem)) {
                        if (ReaderService.getInstance() != null) {
                            // A reconnect needs mode 2, a state other than 1, notifications not
                            // exited, the app not uninstalled and a last state code of 1 or 2. The
                            // mode is set to 0 before the thread starts, so an event arriving in
                            // the meantime fails the mode-2 test.
                            if ((ReaderService.getInstance().getMode() == 2) && (ReaderService.getInstance().getMode() != 0) && (ReaderService.getInstance().getState() != 1) && !ReaderMIDlet.getInstance().isNotificationsExited() && !ReaderMIDlet.getInstance().isUninstalled() && ((ReaderMIDlet.getInstance().getLastStateCode() == 1) || (ReaderMIDlet.getInstance().getLastStateCode() == 2))) {
                                ReaderService.getInstance().setMode(0);
                                new IdleReconnectThread(this).start();
                            }
                        }
                    }
                }
                break;
            case 1:
                idleActive = false;
                removeNotificationItem();
                if (ReaderService.getInstance() != null) {
                    // Shutdown happens only in mode 1 or mode 0.
                    if ((ReaderService.getInstance().getMode() == 1) || (ReaderService.getInstance().getMode() == 0)) {
                        ReaderService.getInstance().shutdown();
                    }
                }
                break;
            case 2:
                if (checkActiveMode()) {
                    ensureNotificationItem();
                }
                break;
            case 3:
                if (notificationItem != null) {
                    notificationItem.redraw();
                }
                break;
            case 4:
                LocaleState.getInstance().refresh();
                if (notificationItem != null) {
                    notificationItem.refresh();
                }
                break;
        }
    }

    /**
     * Also sets idleActive as a side effect, so the constructor and event 2 update it through this
     * call; the comparison ignores case.
     */
    private boolean checkActiveMode() {
        String mode = System.getProperty("com.nokia.mid.midlet.mode");
        if (mode != null && mode.equalsIgnoreCase("active")) {
            idleActive = true;
            return true;
        } else {
            idleActive = false;
            return false;
        }
    }
}
