// Stand-in for the phone's platform API (Nokia UI TextEditor).
package com.nokia.mid.ui;

import com.nokia.mid.ui.gestures.DisplayHook;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;

/**
 * The phone edits in place; here a focused editor opens an LCDUI TextBox for typing, and
 * DisplayHook draws the editor on its canvas.
 */
public class TextEditor extends CanvasItem {
    /** inputAction flag: the content changed. */
    private static final int ACTION_CONTENT_CHANGE = 1;
    private static final int MARGIN = 2;
    private static final Vector editors = new Vector();

    private final int maxSize;
    private final int constraints;
    private String content = "";
    private int caret;
    private boolean focused;
    private int background = 0xFFFFFFFF;
    private int foreground = 0xFF000000;
    private TextEditorListener listener;

    private TextEditor(int maxSize, int constraints) {
        this.maxSize = maxSize;
        this.constraints = constraints;
    }

    public static TextEditor createTextEditor(int maxSize, int constraints, int width, int rows) {
        TextEditor editor = new TextEditor(maxSize, constraints);
        editor.setSize(width, rows * editor.getFont().getHeight() + 2 * MARGIN);
        return editor;
    }

    public void setParent(Object parent) {
        super.setParent(parent);
        editors.removeElement(this);
        if (parent != null) {
            editors.addElement(this);
            DisplayHook.install();
        }
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        changed();
    }

    /** Focus stays on after typing; each setFocus(true) opens the typing screen. */
    public void setFocus(boolean focus) {
        this.focused = focus;
        changed();
        if (focus && parent instanceof Displayable) {
            final Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
            display.callSerially(new Runnable() {
                public void run() {
                    edit(display);
                }
            });
        }
    }

    public boolean hasFocus() {
        return this.focused;
    }

    public void setContent(String content) {
        // Unlike the real TextEditor, which throws IllegalArgumentException when the text is
        // longer than the maximum size, this stub stores content of any length; edit later cuts it
        // to maxSize for the TextBox.
        this.content = content == null ? "" : content;
        this.caret = this.content.length();
        changed();
    }

    public String getContent() {
        return this.content;
    }

    public int size() {
        return this.content.length();
    }

    public void delete(int offset, int length) {
        this.content = this.content.substring(0, offset) + this.content.substring(offset + length);
        this.caret = offset;
        changed();
    }

    public void setCaret(int index) {
        // No range check here: the real editor throws StringIndexOutOfBoundsException for an index
        // outside 0..size(), while this stub stores any value and paint clamps it to the content
        // length.
        this.caret = index;
        changed();
    }

    public void setBackgroundColor(int argb) {
        this.background = argb;
    }

    public void setForegroundColor(int argb) {
        this.foreground = argb;
    }

    public void setTextEditorListener(TextEditorListener listener) {
        this.listener = listener;
    }

    public Font getFont() {
        // Always the default font in this stub, whereas the real editor returns the font chosen
        // with setFont.
        return Font.getDefaultFont();
    }

    private void changed() {
        if (parent instanceof Canvas) {
            ((Canvas) parent).repaint();
        }
    }

    private void edit(final Display display) {
        final Displayable back = (Displayable) parent;
        if (back == null) {
            return;
        }
        String text = content.length() > maxSize ? content.substring(0, maxSize) : content;
        final TextBox box = new TextBox(null, text, maxSize, TextField.ANY | constraints);
        final Command ok = new Command("OK", Command.OK, 1);
        box.addCommand(ok);
        box.addCommand(new Command("Back", Command.BACK, 2));
        box.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                display.setCurrent(back);
                if (c == ok) {
                    setContent(box.getString());
                    if (listener != null) {
                        listener.inputAction(TextEditor.this, ACTION_CONTENT_CHANGE);
                    }
                }
            }
        });
        display.setCurrent(box);
    }

    /** Called by DisplayHook after the current displayable has painted. */
    public static void paintEditors(Graphics g, Displayable current) {
        Object[] all;
        synchronized (editors) {
            all = new Object[editors.size()];
            editors.copyInto(all);
        }
        for (int i = 0; i < all.length; i++) {
            TextEditor editor = (TextEditor) all[i];
            if (editor.visible && editor.parent == current) {
                editor.paint(g);
            }
        }
    }

    private void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, width, height);
        if ((background >>> 24) != 0) {
            g.setColor(background & 0xFFFFFF);
            g.fillRect(x, y, width, height);
        }
        Font font = getFont();
        int top = y + (height - font.getHeight()) / 2;
        g.setFont(font);
        g.setColor(foreground & 0xFFFFFF);
        g.drawString(content, x + MARGIN, top, Graphics.LEFT | Graphics.TOP);
        if (focused) {
            int at = x + MARGIN + font.substringWidth(content, 0, Math.min(caret, content.length()));
            g.drawLine(at, top, at, top + font.getHeight() - 1);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
