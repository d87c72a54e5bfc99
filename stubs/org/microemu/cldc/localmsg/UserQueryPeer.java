/*
 * Stand-in for the phone's nokia.user-query service: shows each note as an Alert on the emulator's
 * screen. A note closes after about 2 s (on this peer's own timer, the app may hold the UI thread
 * while it waits; a note asked for on that thread is then answered unseen, as the emulator changes
 * the screen only on it) or when its command is used, and is then answered with ResponseNotify "Ok".
 * A wait note stays until Cancel, answered "Cancel", or until RemoveWaitNote, which is not
 * answered. It has no activity indicator: MicroEmulator 2.0.4's Alert refuses every Gauge. A
 * closed note gives the screen back to whatever the app set last, as a note drawn over the app
 * by the phone never changes the app's screen.
 */
package org.microemu.cldc.localmsg;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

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
    // Alert of a note still shown → the screen under it; notes do not stack on notes
    private static final Hashtable under = new Hashtable();

    private final Display display;
    // object_id → Note, the notes of this connection still shown
    private final Hashtable notes = new Hashtable();

    UserQueryPeer(Connection app) {
        super(app, "nokia.user-query");
        display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    private final class Note extends TimerTask implements CommandListener {
        final long id;
        final Alert alert;
        final boolean wait;
        Displayable previous;

        Note(long id, Alert alert, boolean wait) {
            this.id = id;
            this.alert = alert;
            this.wait = wait;
            alert.setCommandListener(this);
        }

        public void run() {
            close("Ok");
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
            cancel();
            display.callSerially(new Runnable() {
                public void run() {
                    under.remove(alert);
                    if (display.getCurrent() == alert && previous != null)
                        setCurrentNow(previous);
                }
            });
            if (status != null) {
                log("-> ResponseNotify " + id + " " + status);
                DataEncoder e = event("ResponseNotify");
                e.put(7, "object_id", id);
                e.put(10, "status", status);
                send(e);
            }
        }
    }

    // Display.setCurrent only queues the change, and a screen the app queued meanwhile would be
    // covered by it. On the event thread MicroEmulator's own change (its Display$1) runs here at
    // once instead, so what the app queued comes after it and stays.
    private void setCurrentNow(Displayable d) {
        try {
            Constructor c = Class.forName("javax.microedition.lcdui.Display$1").getDeclaredConstructor(new Class[] { Display.class, Displayable.class });
            c.setAccessible(true);
            ((Runnable) c.newInstance(new Object[] { display, d })).run();
        } catch (Exception e) {
            throw new RuntimeException(e);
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
            Alert alert = new Alert(null, text, null, null);
            Note note = new Note(id, alert, "ShowWaitNote".equals(name));
            notes.put(new Long(id), note);
            if ("ShowNote".equals(name)) {
                String[] types = { "UserQueryNoteError", "UserQueryNoteWarning", "UserQueryNoteInformation", "UserQueryNoteConfirmation" };
                AlertType[] alertTypes = { AlertType.ERROR, AlertType.WARNING, AlertType.INFO, AlertType.CONFIRMATION };
                for (int i = 0; i < types.length; i++) {
                    if (types[i].equals(fields.get("note_type")))
                        alert.setType(alertTypes[i]);
                }
                alert.setTimeout(2000);
                timer.schedule(note, 2000);
            } else {
                alert.setTimeout(Alert.FOREVER);
                String cancel = (String) fields.get("cancel_key_text");
                if (cancel != null)
                    alert.addCommand(new Command(cancel, Command.CANCEL, 1));
            }
            final Note shown = note;
            display.callSerially(new Runnable() {
                public void run() {
                    if (!notes.containsKey(new Long(shown.id)))
                        return;
                    Displayable current = display.getCurrent();
                    shown.previous = current != null && under.containsKey(current) ? (Displayable) under.get(current) : current;
                    if (shown.previous != null)
                        under.put(shown.alert, shown.previous);
                    setCurrentNow(shown.alert);
                }
            });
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
