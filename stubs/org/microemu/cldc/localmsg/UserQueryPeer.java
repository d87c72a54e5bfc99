/*
 * Stand-in for the phone's nokia.user-query service: shows each note as an Alert on the emulator's
 * screen, drawn over the app as the phone draws it: the newest open note stays on top whatever
 * screen the app sets meanwhile (within 0.1 s it is put back over it), and when the notes close the
 * screen the app set last shows. A note closes after about 2 s (on this peer's own timer, the app
 * may hold the UI thread while it waits; a note asked for on that thread is then answered unseen,
 * as the emulator changes the screen only on it) or when its command is used, and is then answered
 * with ResponseNotify "Ok". A wait note stays until Cancel, answered "Cancel", or until
 * RemoveWaitNote, which is not answered. A closing is answered once the screen under the note
 * shows, so a screen the app sets after the answer stays. It has no activity indicator:
 * MicroEmulator 2.0.4's Alert refuses every Gauge.
 */
package org.microemu.cldc.localmsg;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import com.nokia.mid.s40.codec.DataEncoder;

import org.microemu.MIDletBridge;

final class UserQueryPeer extends Peer {
    private static final Timer timer = new Timer(true);
    private static long lastId;
    // the open notes of all connections, the newest last and on top
    private static final Vector shown = new Vector();
    // on the event thread: the screen the app set last, and the screen changes asked for here
    // that the emulator has not made yet
    private static Displayable appScreen;
    private static int changing;
    private static Thread eventThread;
    private static final Runnable changed = new Runnable() {
        public void run() {
            changing--;
        }
    };

    private final Display display;
    // object_id → Note, the notes of this connection still open
    private final Hashtable notes = new Hashtable();
    // whether the request being answered came from the event thread, which then waits for the answer
    private volatile boolean fromEventThread;

    UserQueryPeer(Connection app) {
        super(app, "nokia.user-query");
        display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    void receive(byte[] message) {
        fromEventThread = Thread.currentThread() == eventThread;
        super.receive(message);
    }

    private final class Note extends Alert implements CommandListener {
        final long id;
        final boolean wait;
        final long closesAt = System.currentTimeMillis() + 2000;
        // every 0.1 s while open: the note goes back over a screen the app set; a note that is
        // not a wait note closes after 2 s
        final TimerTask ticker = new TimerTask() {
            public void run() {
                if (!wait && System.currentTimeMillis() >= closesAt)
                    close("Ok");
                else
                    update(false);
            }
        };

        Note(long id, String text, boolean wait) {
            super(null, text, null, null);
            this.id = id;
            this.wait = wait;
            setTimeout(Alert.FOREVER);
            setCommandListener(this);
        }

        public void commandAction(Command c, Displayable d) {
            if (c.getCommandType() == Command.CANCEL)
                close("Cancel");
            else if (!wait)
                close("Ok");
        }

        /** Takes the note off the screen; with a status, answers the app with ResponseNotify. */
        void close(String status) {
            if (notes.remove(new Long(id)) == null)
                return;
            ticker.cancel();
            shown.removeElement(this);
            update(true);
            if (status != null) {
                log("-> ResponseNotify " + id + " " + status);
                DataEncoder e = event("ResponseNotify");
                e.put(7, "object_id", id);
                e.put(10, "status", status);
                send(e);
            }
        }
    }

    /**
     * Puts the newest open note over the app's screen, or with none open the app's screen back,
     * on the event thread. With wait, returns once that screen shows (at most after a second),
     * unless the event thread itself waits for this peer.
     */
    private void update(boolean wait) {
        final Object done = new Object();
        synchronized (done) {
            display.callSerially(new Runnable() {
                public void run() {
                    eventThread = Thread.currentThread();
                    if (changing > 0) {
                        // a change asked for here comes first
                        display.callSerially(this);
                        return;
                    }
                    Displayable current = display.getCurrent();
                    if (current != null && !(current instanceof Note))
                        appScreen = current;
                    Displayable top;
                    synchronized (shown) {
                        top = shown.isEmpty() ? appScreen : (Displayable) shown.lastElement();
                    }
                    if (top instanceof Note && top != current) {
                        // at once, so that no screen the app sets meanwhile goes unseen here
                        display.setCurrent((Alert) top, appScreen);
                    } else if (top != null && top != current) {
                        changing++;
                        display.setCurrent(top);
                        display.callSerially(changed);
                        display.callSerially(this);
                        return;
                    }
                    synchronized (done) {
                        done.notifyAll();
                    }
                }
            });
            if (wait && !fromEventThread && Thread.currentThread() != eventThread) {
                try {
                    done.wait(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    void request(String name, long transId, int idType, Hashtable fields) {
        DataEncoder reply = reply(name, transId, idType);
        String text = (String) fields.get("text_display1");
        if ("ShowNote".equals(name) || "ShowWaitNote".equals(name)) {
            long id;
            synchronized (UserQueryPeer.class) {
                id = ++lastId;
            }
            Note note = new Note(id, text, "ShowWaitNote".equals(name));
            notes.put(new Long(id), note);
            if ("ShowNote".equals(name)) {
                String[] types = { "UserQueryNoteError", "UserQueryNoteWarning", "UserQueryNoteInformation", "UserQueryNoteConfirmation" };
                AlertType[] alertTypes = { AlertType.ERROR, AlertType.WARNING, AlertType.INFO, AlertType.CONFIRMATION };
                for (int i = 0; i < types.length; i++) {
                    if (types[i].equals(fields.get("note_type")))
                        note.setType(alertTypes[i]);
                }
            } else {
                String cancel = (String) fields.get("cancel_key_text");
                if (cancel != null)
                    note.addCommand(new Command(cancel, Command.CANCEL, 1));
            }
            shown.addElement(note);
            update(false);
            timer.schedule(note.ticker, 100, 100);
            reply.put(10, "status", "Ok");
            reply.put(7, "object_id", id);
            send(reply);
            log("-> " + name + " " + id + " Ok");
        } else {
            Long id = (Long) fields.get("object_id");
            Note note = id == null ? null : (Note) notes.get(id);
            if (note != null)
                note.close(null);
            reply.put(10, "status", note == null ? "Error" : "Ok");
            send(reply);
            log("-> " + name + " " + id + (note == null ? " Error" : " Ok"));
        }
    }

    // The notes of a closed connection go without an answer.
    void ended() {
        Object[] all = notes.values().toArray();
        for (int i = 0; i < all.length; i++)
            ((Note) all[i]).close(null);
    }
}
