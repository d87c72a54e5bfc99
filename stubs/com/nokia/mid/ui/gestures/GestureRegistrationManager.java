// Stand-in for the phone's platform API (Nokia gestures).
package com.nokia.mid.ui.gestures;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps zones and listeners per container; DisplayHook makes the gestures from MicroEmulator's
 * pointer input and delivers them here.
 */
public class GestureRegistrationManager {
    private static final Hashtable zones = new Hashtable();
    private static final Hashtable listeners = new Hashtable();

    public static boolean register(Object container, GestureInteractiveZone zone) {
        DisplayHook.install();
        synchronized (zones) {
            Vector list = (Vector) zones.get(container);
            if (list == null) {
                list = new Vector();
                zones.put(container, list);
            }
            if (!list.contains(zone)) {
                list.addElement(zone);
            }
        }
        // Always true in this stub; the real manager returns false when it cannot register the
        // zone.
        return true;
    }

    public static void setListener(Object container, GestureListener listener) {
        if (listener == null) {
            listeners.remove(container);
        } else {
            listeners.put(container, listener);
        }
    }

    public static void unregister(Object container, GestureInteractiveZone zone) {
        synchronized (zones) {
            Vector list = (Vector) zones.get(container);
            if (list != null) {
                list.removeElement(zone);
            }
        }
    }

    public static void unregisterAll(Object container) {
        zones.remove(container);
    }

    /** Gives the event to the listener of the container, for the first zone that takes it. */
    static void deliver(Object container, GestureEvent event) {
        GestureListener listener = (GestureListener) listeners.get(container);
        GestureInteractiveZone target = null;
        synchronized (zones) {
            Vector list = (Vector) zones.get(container);
            for (int i = 0; list != null && i < list.size() && target == null; i++) {
                GestureInteractiveZone zone = (GestureInteractiveZone) list.elementAt(i);
                if (zone.accepts(event.getStartX(), event.getStartY(), event.getType())) {
                    target = zone;
                }
            }
        }
        if (listener != null && target != null) {
            listener.gestureAction(container, target, event);
        }
    }
}
