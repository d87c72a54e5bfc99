// Stand-in for the phone's platform API (Nokia home-screen items) and for the phone's home screen.
package com.nokia.mid.ui;

import com.nokia.mid.ui.lcdui.LCDUIUtils;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.microemu.MIDletBridge;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * A plain home screen. With a window (not headless) it is one small window beside the emulator's
 * with room for one item: registering the listener puts the item there (event 0), the current item
 * gets sizeChanged and showNotify, is painted with its own paint into a mutable image whenever it
 * calls repaint, and gets presses and releases while the app is in the background (the home screen
 * lies behind the app). Closing the window sends hideNotify and event 1. Headless there is no home
 * screen: the item and listeners are only kept.
 */
public abstract class IdleItem {
    private static final int WIDTH = 240;
    private static final int HEIGHT = 80;
    private static IdleEventListener eventListener;
    private static IdleItem current;
    private static boolean home;
    private static java.awt.Image shown;
    private static JPanel screen;
    private IdleItemCommandListener commandListener;

    public static void setIdleItemEventListener(IdleEventListener listener) {
        eventListener = listener;
        if (listener != null && !home && !GraphicsEnvironment.isHeadless()) {
            home = true;
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    open();
                }
            });
            listener.eventAction(0);
        }
    }

    public static boolean setCurrentIdleItem(IdleItem item) {
        current = item;
        if (home) {
            item.sizeChanged(WIDTH, HEIGHT);
            item.showNotify();
        }
        return true;
    }

    public final void setIdleItemCommandListener(IdleItemCommandListener listener) {
        this.commandListener = listener;
    }

    protected abstract void paint(Graphics g, int width, int height);

    protected final void repaint() {
        if (home && current == this) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    Image image = Image.createImage(WIDTH, HEIGHT);
                    paint(image.getGraphics(), WIDTH, HEIGHT);
                    shown = ((J2SEMutableImage) image).getImage();
                    screen.repaint();
                }
            });
        }
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }

    protected void sizeChanged(int width, int height) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    /** The window, placed right of the emulator's. */
    private static void open() {
        final JFrame window = new JFrame("Home screen");
        screen = new JPanel() {
            protected void paintComponent(java.awt.Graphics g) {
                super.paintComponent(g);
                g.drawImage(shown, 0, 0, null);
            }
        };
        screen.setPreferredSize(new Dimension(WIDTH, HEIGHT));
        screen.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (current != null && inBackground()) {
                    current.pointerPressed(e.getX(), e.getY());
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (current != null && inBackground()) {
                    current.pointerReleased(e.getX(), e.getY());
                }
            }
        });
        window.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                home = false;
                if (current != null) {
                    current.hideNotify();
                }
                eventListener.eventAction(1);
            }
        });
        window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        window.getContentPane().add(screen);
        window.pack();
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            if (frames[i] != window && frames[i].isVisible()) {
                window.setLocation(frames[i].getX() + frames[i].getWidth(), frames[i].getY());
            }
        }
        window.setVisible(true);
    }

    private static boolean inBackground() {
        return !LCDUIUtils.isDisplayActive(Display.getDisplay(MIDletBridge.getCurrentMIDlet()));
    }
}
